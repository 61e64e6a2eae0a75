package app.dialog;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else. No preference is written.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
