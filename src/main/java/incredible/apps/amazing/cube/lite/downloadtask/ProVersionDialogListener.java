/*
 * Handles the cancel button of the buy-pro dialog by dismissing the dialog and doing nothing else.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import android.content.DialogInterface;

public final class ProVersionDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
