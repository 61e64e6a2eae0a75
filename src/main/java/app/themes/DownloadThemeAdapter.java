/*
 * Fills grid rows for remote themes. Inflated rows are reused through a ViewHolder kept as the
 * row's tag, thumbnails load with Picasso, and each row's button reads download, apply or applied.
 * The button's click handler reaches the themes activity through owner, cast to ThemeItemListener,
 * then that listener's owner and callback. It shares the activity's downloading flag, statusText
 * and downloadProgressBar. A free theme still labelled download starts DownloadIntentService;
 * otherwise a premium theme opens the pro dialog and a free one opens ThemePreviewDialog with a
 * ThemeAppliedUpdater as its apply listener.
 */
package app.themes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import incredible.apps.amazing.cube.lite.R;
import com.squareup.picasso.Picasso;

import app.ui.StorageUtils;
import incredible.apps.amazing.cube.lite.downloadtask.DownloadIntentService;
import incredible.apps.amazing.cube.lite.downloadtask.ThemeAppliedUpdater;
import incredible.apps.amazing.cube.lite.downloadtask.ThemeItemListener;
import incredible.apps.amazing.cube.lite.downloadtask.ThemeListCallback;
import incredible.apps.amazing.cube.lite.downloadtask.ThemesAcitvity;

import java.util.ArrayList;

/**
 * Adapter for the grid of downloadable themes
 */
public final class DownloadThemeAdapter extends ArrayAdapter<ThemeItem> {

    /**
     * Every click casts this to ThemeItemListener, so another type throws ClassCastException and a
     * null value throws NullPointerException when its owner is read.
     */
    public ThemeActionListener owner;
    /**
     * The constructor gives this field the same list it hands to the superclass, so both see the
     * same entries.
     */
    public ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
    public final Context context;
    public final int layoutResId;

    /**
     * The activity serves as the context, and getView casts it back to Activity to get a layout
     * inflater.
     */
    public DownloadThemeAdapter(ThemesAcitvity activity, ArrayList<ThemeItem> items) {
        super(activity, incredible.apps.amazing.cube.lite.R.layout.grid_item_theme, items);
        this.layoutResId = incredible.apps.amazing.cube.lite.R.layout.grid_item_theme;
        this.context = activity;
        this.items = items;
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        // Inflation and the findViewById lookups happen only for a new row; a recycled row takes
        // its holder from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.titleView = row.findViewById(R.id.text);
            holder.thumbnailView = row.findViewById(R.id.image);
            holder.proTag = row.findViewById(incredible.apps.amazing.cube.lite.R.id.tvpro);
            holder.applyButton = row.findViewById(incredible.apps.amazing.cube.lite.R.id.downloadapply);
            holder.progressBar = row.findViewById(incredible.apps.amazing.cube.lite.R.id.pd);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final ThemeItem theme = items.get(position);
        holder.titleView.setText(theme.name);

        // If thumbnail url is available
        if (theme.previewUrl != null && !theme.previewUrl.isEmpty()) {
            // Picasso shows the placeholder while loading and the same drawable if the load fails.
            Picasso.with(getContext()).load(theme.previewUrl)
                    .error(incredible.apps.amazing.cube.lite.R.drawable.placeholder) // optional
                    .placeholder(incredible.apps.amazing.cube.lite.R.drawable.placeholder) // optional
                    .into(holder.thumbnailView);
        } else {
            // A recycled row drops the last theme's load and thumbnail.
            Picasso.with(getContext()).cancelRequest(holder.thumbnailView);
            holder.thumbnailView.setImageResource(incredible.apps.amazing.cube.lite.R.drawable.placeholder);
        }

        if (theme.premium) {
            holder.proTag.setVisibility(View.VISIBLE);
        } else {
            holder.proTag.setVisibility(View.GONE);
        }

        // Recomputed from storage on every bind, so a row's label follows the disk after a
        // download finishes; the result is stored on the item for the click handler to read.
        theme.downloaded =
                StorageUtils.isDataReady(getContext().getApplicationContext(), theme.folderName);

        if (theme.downloaded) {
            holder.applyButton.setText(incredible.apps.amazing.cube.lite.R.string.apply_text);
        } else {
            holder.applyButton.setText(incredible.apps.amazing.cube.lite.R.string.download_text);
        }

        // If this theme is currently applied
        if (theme.applied) {
            // Applied overrides both earlier labels, so an applied theme reads applied whether or
            // not its data is on disk.
            holder.applyButton.setText(incredible.apps.amazing.cube.lite.R.string.applied_text);
        }

        // A new listener is built on each bind and captures this row's holder and theme, so a
        // recycled row's button acts on the theme it now shows.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressBar progressBar = holder.progressBar;
                TextView applyButton = holder.applyButton;
                ThemeItemListener listener = (ThemeItemListener) owner;
                ThemeListCallback callback = listener.owner.callback;
                ThemesAcitvity activity = callback.activity;
                // Set before any check, so the activity points at the last clicked button even
                // when the click does nothing else.
                activity.statusText = applyButton;
                // downloading allows only one download at a time. If checkStoragePermission is false, the
                // click does nothing at all.
                if (!activity.downloading && activity.checkStoragePermission()) {
                    // Not downloaded yet: start the download
                    if (!theme.downloaded) {
                        String buttonText = activity.statusText.getText().toString();
                        if (buttonText.equalsIgnoreCase(
                                activity.getString(incredible.apps.amazing.cube.lite.R.string.download_text))
                                && !theme.premium) {
                            // While this flag is true, later clicks skip this branch and show the
                            // downloading_wait toast instead.
                            activity.downloading = true;
                            progressBar.setVisibility(View.VISIBLE);
                            activity.downloadProgressBar = progressBar;
                            // Redraws the grid rows, which rebinds their labels.
                            activity.themeGrid.invalidateViews();
                            Intent intent = new Intent(activity, DownloadIntentService.class);
                            // The service gets the activity's receiver, the archive url and the
                            // folder name under these keys.
                            intent.putExtra("receiver", activity.downloadReceiver);
                            intent.putExtra("url", theme.downloadUrl);
                            intent.putExtra("foladername", theme.folderName);
                            activity.startService(intent);
                            activity.downloadProgressBar.setVisibility(View.VISIBLE);
                            // Returning here keeps the dialogs below from opening for a download
                            // click.
                            return;
                        }
                    }
                    // Reached when the theme is on disk, when its label isn't download_text, or
                    // when it is premium.
                    if (theme.premium) {
                        activity.showDialog(activity.proDialogId);
                    } else {
                        ThemePreviewDialog dialog = new ThemePreviewDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("themename", theme.name);
                        bundle.putString("themefolder", theme.folderName);
                        dialog.setArguments(bundle);
                        dialog.show(activity.getSupportFragmentManager(), theme.name);
                        // The dialog reads applyListener only when OK is pressed, so setting it
                        // after show still takes effect.
                        dialog.applyListener = new ThemeAppliedUpdater(listener, theme);
                    }
                } else if (activity.checkStoragePermission()) {
                    Context activityContext = activity;
                    Toast.makeText(activityContext.getApplicationContext(),
                            activityContext.getString(incredible.apps.amazing.cube.lite.R.string.downloading_wait),
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        holder.applyButton.setOnClickListener(clickListener);

        return row;
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups.
     */
    public static final class ViewHolder {
        public TextView titleView;
        public ImageView thumbnailView;
        public TextView proTag;
        public ProgressBar progressBar;
        public TextView applyButton;
    }
}
