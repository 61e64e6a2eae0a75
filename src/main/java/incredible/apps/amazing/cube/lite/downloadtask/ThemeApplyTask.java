package incredible.apps.amazing.cube.lite.downloadtask;

import app.themes.ApplyListener;
import app.themes.ThemeItem;
import app.themes.ThemePreview;

import incredible.apps.amazing.cube.lite.R;

/**
 * Marks this theme as applied and resets every other downloaded theme's status text, then redraws
 * the list; the download tab marks only this theme as applied.
 */
public final class ThemeApplyTask implements ApplyListener {

	public final ThemePreview item;
	public final ThemeHolderCallback callback;

	public ThemeApplyTask(ThemeHolderCallback callback, ThemePreview item) {
		super();
		this.callback = callback;
		this.item = item;
	}

	@Override
	public final void onApply() {
		item.statusText = callback.loadTask.themesActivity.getString(R.string.applied_text);
		int length = callback.loadTask.themesActivity.downloadedThemes.size();
		// Every other downloaded theme goes back to the "apply" state
		for (int index = 0; index < length; index++) {
			// Folder names compare ignoring case, so matching entries keep their current text.
			if (!item.folderName
					.equalsIgnoreCase(callback.loadTask.themesActivity.downloadedThemes
							.get(index).folderName)) {
				callback.loadTask.themesActivity.downloadedThemes.get(index).statusText = callback.loadTask.themesActivity
						.getString(R.string.apply_text);
			}
		}
		callback.loadTask.themesActivity.downloadedAdapter.notifyDataSetChanged();
		for (ThemeItem theme : callback.loadTask.themesActivity.themes) {
			theme.applied = item.folderName.equalsIgnoreCase(theme.folderName);
		}
		if (callback.loadTask.themesActivity.themeAdapter != null) {
			callback.loadTask.themesActivity.themeAdapter.notifyDataSetChanged();
		}

	}
}
