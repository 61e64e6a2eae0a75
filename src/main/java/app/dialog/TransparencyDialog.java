/*
 * Shows two checkboxes that set whether the outer and the inner cube are transparent. Each tap is
 * saved to preferences at once, and then host.refreshTransparencyControls() is called. Pressing OK
 * only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import listener.CubeControlHost;
import incredible.apps.amazing.cube.lite.R;

public class TransparencyDialog extends DialogFragment {

    public SharedPreferences prefs;
    /**
     * Not assigned in this class. It must be set before the user taps an item, because every tap
     * calls it.
     */
    public CubeControlHost host;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Index 0 is the outer cube and index 1 is the inner cube, matching the order of
        // R.array.array_see_through. When unset, the outer cube defaults to checked and the inner
        // cube to unchecked.
        boolean[] selected = new boolean[2];
        selected[0] = prefs.getBoolean("outercubetransparent", true);
        selected[1] = prefs.getBoolean("innercubetransparent", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_transparancy);
        DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each change is committed at once, so there is nothing left for OK to save and no
                // way to cancel it.
                if (which == 0) {
                    prefs.edit().putBoolean("outercubetransparent", isChecked).commit();
                } else if (which == 1) {
                    prefs.edit().putBoolean("innercubetransparent", isChecked).commit();
                }

                host.refreshTransparencyControls();
            }
        };
        builder.setMultiChoiceItems(R.array.array_see_through, selected, listener);
        builder.setPositiveButton(R.string.ok, new DismissDialogListener());
        return builder.create();

    }

}
