/*
 * Negative button handler for Home's exit dialog; it only dismisses the dialog.
 */
package incredible.apps.amazing.cube.lite;

import android.content.DialogInterface;

public final class ExitCancelListener
        implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
