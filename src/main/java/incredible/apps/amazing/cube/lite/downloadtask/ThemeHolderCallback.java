/*
 * Holds the theme load task so ThemeApplyTask can reach the themes activity through
 * loadTask.themesActivity.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import app.themes.ThemeRefListener;

public final class ThemeHolderCallback implements ThemeRefListener {

	public final ThemesAcitvity.ThemeLoadTask loadTask;

	public ThemeHolderCallback(ThemesAcitvity.ThemeLoadTask loadTask) {
		super();
		this.loadTask = loadTask;
	}
}
