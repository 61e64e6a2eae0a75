/*
 * Implements a dialog button click that only dismisses the dialog it belongs to.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DeModifiedDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}
