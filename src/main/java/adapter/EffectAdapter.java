/*
 * Grid adapter that fills each cell from an EffectItem, taking the image from its bitmap field and
 * the label from its name field. A cell view passed back for reuse is filled again instead of
 * inflating a new one. The items list and the Activity are the ones passed to the constructor.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import incredible.apps.amazing.cube.lite.R;

import java.util.ArrayList;

/**
 * Effects grid of EffectSelectionScreen. Each cell shows the item's current bitmap, so a preview
 * set on an item shows at the next notifyDataSetChanged.
 */
public final class EffectAdapter extends ArrayAdapter<EffectItem> {

    public final Activity activity;

    /**
     * ArrayAdapter keeps the given list, so items added to or changed in it appear after
     * notifyDataSetChanged.
     */
    public EffectAdapter(Activity activity, ArrayList<EffectItem> items) {
        super(activity, R.layout.grid_item_effect, items);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The grid hands back a cell that has scrolled away as convertView, and only a null one
        // costs an inflate.
        View cell = convertView;
        if (cell == null) {
            // Passing parent with false gives the new cell the grid's layout params without
            // attaching it, because the grid attaches the returned view itself.
            cell = activity.getLayoutInflater().inflate(R.layout.grid_item_effect, parent, false);
        }
        EffectItem item = getItem(position);
        ((ImageView) cell.findViewById(R.id.image)).setImageBitmap(item.bitmap);
        ((TextView) cell.findViewById(R.id.text_effectname)).setText(item.name);
        return cell;
    }
}
