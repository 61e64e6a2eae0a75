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
	public final ThemeHolderCallback holder;

	public ThemeApplyTask(ThemeHolderCallback holder, ThemePreview item) {
		super();
		this.holder = holder;
		this.item = item;
	}

	@Override
	public final void onApply() {
		item.statusText = holder.themeRef.themesActivity.getString(R.string.applied_text);
		int length = holder.themeRef.themesActivity.downloadedThemes.size();
		// Every other downloaded theme goes back to the "apply" state
		for (int index = 0; index < length; index++) {
			// Folder names compare ignoring case, so matching entries keep their current text.
			if (!item.folderName
					.equalsIgnoreCase(holder.themeRef.themesActivity.downloadedThemes
							.get(index).folderName)) {
				holder.themeRef.themesActivity.downloadedThemes.get(index).statusText = holder.themeRef.themesActivity
						.getString(R.string.apply_text);
			}
		}
		holder.themeRef.themesActivity.downloadedAdapter.notifyDataSetChanged();
		for (ThemeItem theme : holder.themeRef.themesActivity.themes) {
			theme.applied = item.folderName.equalsIgnoreCase(theme.folderName);
		}
		if (holder.themeRef.themesActivity.themeAdapter != null) {
			holder.themeRef.themesActivity.themeAdapter.notifyDataSetChanged();
		}

	}
}
