/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package incredible.apps.amazing.cube.lite.cubecontrol;

import android.content.DialogInterface;

public final class DismissClickListener implements
        DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        dialog.dismiss();

    }

}
