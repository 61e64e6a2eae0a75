package app.dialog;

import android.content.DialogInterface;

/**
 * Closes the dialog that was clicked, whatever button index arrives.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
