/*
 * Runs on the main thread once the theme list is parsed. It hides the spinner, wraps
 * activity.themes in a DownloadThemeAdapter, shows that adapter in the grid and attaches a
 * ThemeItemListener that points back to this runnable.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import android.view.View;

import app.themes.DownloadThemeAdapter;

public final class ThemeListSetupRunnable implements Runnable {
    public final ThemeListCallback callback;

    public ThemeListSetupRunnable(ThemeListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.activity.progressBar.setVisibility(View.GONE);
        callback.activity.themeAdapter =new DownloadThemeAdapter(callback.activity,callback.activity.themes);
            callback.activity.themeGrid.setAdapter(callback.activity.themeAdapter);

        callback.activity.themeAdapter.owner =new ThemeItemListener(this);
    }


}
