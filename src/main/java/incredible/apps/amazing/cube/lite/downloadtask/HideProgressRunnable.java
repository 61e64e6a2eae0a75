/*
 * Hides the theme-list spinner. It is posted to the main thread when the list server answers with
 * a status outside 200 to 299.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import android.view.View;

public final class HideProgressRunnable implements Runnable {
    public final ThemeListCallback callback;

    public HideProgressRunnable(ThemeListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.activity.progressBar.setVisibility(View.GONE);
    }
}
