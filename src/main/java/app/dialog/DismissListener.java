/*
 * Click handler that dismisses the dialog it is attached to, whichever button was pressed.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
