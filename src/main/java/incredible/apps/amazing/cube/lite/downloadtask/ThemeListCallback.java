package incredible.apps.amazing.cube.lite.downloadtask;

import a2.i_2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.StorageUtils;
import app.themes.ThemeItem;
import w1.d_2;
import w1.q_2;
import w1.t_2;
import w1.w_2;
import w1.y_2;

public final class ThemeListCallback implements d_2 {

    public final ThemesAcitvity activity;
    public final Handler mainHandler;

    public ThemeListCallback(ThemesAcitvity ta) {
        activity = ta;
        mainHandler = new Handler(ta.getMainLooper());
    }

    public final void a(t_2 call) {
        activity.downloading = false;
        activity.progressBar.setVisibility(View.GONE);
        // cancel the call and close its connection
        i_2 streamAllocation = call.c;
        streamAllocation.e = true;
        z1.f_2 exchange = streamAllocation.c;
        if (exchange != null) {
            a2.c_2 exchangeCodec;
            z1.c_2 connection;
            synchronized (exchange.c) {
                exchange.i = true;
                exchangeCodec = exchange.j;
                connection = exchange.g;
            }
            if (exchangeCodec != null) {
                exchangeCodec.cancel();
            } else if (connection != null) {
                x1.c_2.c(connection.d);
            }
        }
    }


    public final void b(w_2 response) throws IOException {
        int code = response.d;
        boolean responseSuccessful = code >= 200 && code < 300;
        if (!responseSuccessful) {
            mainHandler.post(new HideProgressRunnable(this));
            throw new IOException("Unexpected code " + response);
        }

        try {
            SharedPreferences preference = activity.preferences;


            String themefolderName =preference.getString("themefolder", "Default");

            y_2 data = response.h;
            BufferedSource source = data.c();
            String responseString;
            try {
                q_2 contentType = data.b();
                Charset charset = x1.c_2.i;
                if (contentType != null) {
                    try {
                        String charsetName = contentType.b;
                        if (charsetName != null) {
                            charset = Charset.forName(charsetName);
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                responseString = source.readString(x1.c_2.a(source, charset));
            } finally {
                x1.c_2.b(source);
            }
            JSONObject jsonObject = new JSONObject(responseString);
            JSONArray themesArray = jsonObject.getJSONArray("themes");
            int size = themesArray.length();

            for (int i = 0; i < size; i++) {
                boolean downloaded = false;
                boolean isApplied = false;
                ThemeItem theme = new ThemeItem();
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
                if (themefolderName.equalsIgnoreCase(folder)
                        && StorageUtils.isDataReady(activity.getApplicationContext(),themefolderName)) {
                    isApplied = true;
                } else {
                    isApplied = false;
                }
                theme.applied=isApplied;
                activity.themes.add(theme);
            }
            mainHandler.post(new ThemeListSetupRunnable(this));
        } catch (JSONException e) {
            e.printStackTrace();
            mainHandler.post(new HideProgressOnFailureRunnable(this));
        }

    }
}
