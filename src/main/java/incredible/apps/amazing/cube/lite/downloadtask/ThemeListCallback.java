/*
 * Receives the theme-list HTTP response on an OkHttp worker thread and turns its "themes" JSON
 * array into ThemeItem entries on the activity's themes list. All UI work goes to the main thread
 * through a Handler on the main looper. On success it posts ThemeListSetupRunnable, which builds
 * the grid adapter over the filled list. A network failure, a bad status or bad JSON instead posts
 * a runnable that only hides the spinner.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.StorageUtils;
import app.themes.ThemeItem;

public final class ThemeListCallback implements Callback {

    public final ThemesAcitvity activity;
    public final Handler mainHandler;

    public ThemeListCallback(ThemesAcitvity activity) {
        this.activity = activity;
        // The handler is bound to the main looper because OkHttp calls back on its own threads,
        // where views must not be touched.
        mainHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        activity.downloading = false;
        mainHandler.post(new HideProgressOnFailureRunnable(this));
        // cancel the call and close its connection
        call.cancel();
    }


    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        // This is the same test as Response.isSuccessful: 200 through 299 pass, while 304 or 404
        // fail.
        boolean responseSuccessful = code >= 200 && code < 300;
        // The spinner is hidden and the response closed before the throw, because nothing after
        // the throw runs.
        if (!responseSuccessful) {
            mainHandler.post(new HideProgressRunnable(this));
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        try {
            // A missing preference reads as "Default", the built-in theme.
            String appliedFolderName =activity.preferences.getString("themefolder", "Default");

            String responseString = response.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            JSONArray themesArray = jsonObject.getJSONArray("themes");
            int size = themesArray.length();

            for (int i = 0; i < size; i++) {
                boolean downloaded = false;
                boolean isApplied = false;
                ThemeItem theme = new ThemeItem();
                // optString and optBoolean give "" and false for missing keys, so an incomplete
                // entry is still added and does not fail the whole list.
                String name = themesArray.getJSONObject(i).optString(
                        "name");
                String urlThumb = themesArray.getJSONObject(i).optString(
                        "urlThumb");
                String downloadWallpaper = themesArray.getJSONObject(i)
                        .optString("downloadwallpaper");
                String folder = themesArray.getJSONObject(i).optString("folder");
                boolean premium = themesArray.getJSONObject(i).optBoolean("ispro");
                theme.name = name;
                theme.downloadUrl=downloadWallpaper;
                theme.previewUrl=urlThumb;

                theme.premium=premium;
                theme.folderName=folder;
                theme.downloaded=downloaded;
                // An entry counts as applied only when its folder equals the stored folder name,
                // ignoring case, and StorageUtils.isDataReady also passes for that name. For
                // example, stored "ocean" and remote "Ocean" count only if the data check
                // succeeds.
                if (appliedFolderName.equalsIgnoreCase(folder)
                        && StorageUtils.isDataReady(activity.getApplicationContext(),appliedFolderName)) {
                    isApplied = true;
                } else {
                    isApplied = false;
                }
                theme.applied=isApplied;
                // Entries are added on this worker thread before any adapter wraps the list. The
                // adapter is built only in the runnable posted after the loop.
                activity.themes.add(theme);
            }
            mainHandler.post(new ThemeListSetupRunnable(this));
        } catch (JSONException e) {
            e.printStackTrace();
            // Entries parsed before the error stay in themes, but the grid is not built and only
            // the spinner is hidden.
            mainHandler.post(new HideProgressOnFailureRunnable(this));
        }

    }
}
