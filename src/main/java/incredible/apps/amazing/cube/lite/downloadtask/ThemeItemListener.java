package incredible.apps.amazing.cube.lite.downloadtask;

import themes.ThemeItemCallback;

public final class ThemeItemListener implements ThemeItemCallback {

    public final ThemeListSetupRunnable owner;


    public ThemeItemListener(ThemeListSetupRunnable tlsr) {
        owner = tlsr;
    }




}
