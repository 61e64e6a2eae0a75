/*
 * Marks one theme as the applied one and brings both theme lists in line with it. It reaches the
 * activity through listener.owner.callback.activity, so it can only work after
 * ThemeListSetupRunnable has created that listener. Downloaded previews whose folder matches get
 * the applied label and all others get the apply label, while remote entries with a different
 * folder lose their applied flag. Both grid adapters are then told to redraw.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import app.themes.ApplyListener;
import app.themes.ThemeItem;
import incredible.apps.amazing.cube.lite.R;

public final class ThemeAppliedUpdater implements ApplyListener {

    public final ThemeItem theme;
    public final ThemeItemListener listener;

    public ThemeAppliedUpdater(ThemeItemListener itemListener, ThemeItem item) {
        listener = itemListener;
        theme = item;
    }

    @Override
    public final void onApply() {
        // The remote loop below only clears the flags of other folders, so the chosen theme's
        // applied flag is set by this line alone.
        theme.applied = true;

        int downloadedLength= listener.owner.callback.activity.downloadedThemes.size();
        int length=listener.owner.callback.activity.themes.size();
        for (int i = 0; i <downloadedLength ; i++) {
            // Folder names are compared without case. For example, theme folder "ocean" matches a
            // preview folder "Ocean", which gets applied_text, while every other preview, Default
            // included, gets apply_text.
            if (!theme.folderName.equalsIgnoreCase( listener.owner.callback.activity.downloadedThemes.get(i)
                    .folderName)) {


                listener.owner.callback.activity.downloadedThemes.get(i).statusText = listener.owner.callback.activity
                        .getString(
                                R.string.apply_text);
            }
            else{
                listener.owner.callback.activity.downloadedThemes.get(i).statusText =listener.owner.callback.activity
                        .getString(
                                R.string.applied_text);
            }
        }
        for (int i = 0; i <length ; i++) {
            if (!theme.folderName.equalsIgnoreCase( listener.owner.callback.activity.themes.get(i)
                    .folderName)) {
                listener.owner. callback.activity.themes.get(i).applied=false;
            }
        }
        // Redraws both grids so the new labels and flags appear at once.
        listener.owner.callback.activity.downloadedAdapter.notifyDataSetChanged();
        listener.owner.callback.activity.themeAdapter.notifyDataSetChanged();
    }

}
