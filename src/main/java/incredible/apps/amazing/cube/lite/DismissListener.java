/*
 * Dialog button listener that only dismisses the dialog it was clicked in, whichever button fired.
 */
package incredible.apps.amazing.cube.lite;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
