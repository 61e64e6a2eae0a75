/*
 * Keeps the setup runnable as its owner so that ThemeAppliedUpdater can reach the activity through
 * owner.callback.activity.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import app.themes.ThemeActionListener;

public final class ThemeItemListener implements ThemeActionListener {

    public final ThemeListSetupRunnable owner;


    public ThemeItemListener(ThemeListSetupRunnable owner) {
        this.owner = owner;
    }




}
