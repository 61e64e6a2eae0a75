/*
 * Fills grid rows for themes already on the device, reusing rows through a ViewHolder kept as the
 * tag. Each row shows the name, status text and bitmap, plus a selected icon when the status
 * matches the applied string. Tapping the status opens ThemePreviewDialog for that theme's folder.
 * The dialog's apply listener is a ThemeApplyTask built from owner, cast to ThemeHolderCallback,
 * whose loadTask supplies the activity's fragment manager.
 */
package app.themes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import incredible.apps.amazing.cube.lite.R;
import incredible.apps.amazing.cube.lite.downloadtask.ThemeApplyTask;
import incredible.apps.amazing.cube.lite.downloadtask.ThemeHolderCallback;
import incredible.apps.amazing.cube.lite.downloadtask.ThemesAcitvity;

import java.util.ArrayList;

public final class ThemeGridAdapter extends ArrayAdapter<ThemePreview> {

    public ArrayList<ThemePreview> items = new ArrayList<ThemePreview>();
    public final Context context;
    public final int layoutResId;

    /**
     * Read only inside click handlers, so it may be set any time before the first tap.
     */
    public ThemeRefListener owner;

    public ThemeGridAdapter(ThemesAcitvity activity, ArrayList<ThemePreview> items) {
        super(activity, R.layout.grid_item_theme_downloaded, items);
        this.layoutResId = R.layout.grid_item_theme_downloaded;
        this.context = activity;
        this.items = items;
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        // Inflation and view lookups happen only when no recycled row is passed in.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.titleView = row.findViewById(R.id.text_wallpapername);
            holder.thumbnailView = row.findViewById(R.id.image);
            holder.statusView = row.findViewById(R.id.tvapply);
            holder.selectedIcon = row.findViewById(R.id.imageselected);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final ThemePreview preview = items.get(position);
        holder.titleView.setText(preview.themeName);
        holder.statusView.setText(preview.statusText);

        // Set on every bind, so a recycled row never keeps the previous theme's bitmap.
        holder.thumbnailView.setImageBitmap(preview.thumbnail);

        // Compares against the localized applied text, ignoring case, so a status of that text in
        // any case shows the selected icon.
        if (preview.statusText.equalsIgnoreCase(getContext().getString(R.string.applied_text))) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // Built on each bind and captures this row's preview, so a recycled row opens the dialog
        // for the theme it now shows.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // owner must be a ThemeHolderCallback. Otherwise the click throws a
                // ClassCastException, and a null owner fails when loadTask is read.
                ThemeHolderCallback handler = (ThemeHolderCallback) owner;
                ThemePreviewDialog dialog = new ThemePreviewDialog();
                Bundle bundle = new Bundle();
                bundle.putString("themename", preview.themeName);
                bundle.putString("themefolder", preview.folderName);
                dialog.setArguments(bundle);
                dialog.show(handler.loadTask.themesActivity.getSupportFragmentManager(), preview.themeName);
                dialog.applyListener = new ThemeApplyTask(handler, preview);
            }
        };
        // Only the status view reacts to taps; the rest of the row has no listener here.
        holder.statusView.setOnClickListener(clickListener);
        return row;
    }

    public static final class ViewHolder {
        public TextView titleView;
        public ImageView thumbnailView;
        public TextView statusView;
        public ImageView selectedIcon;
    }
}
