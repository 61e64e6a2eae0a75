/*
 * Negative button handler for Home's reset confirmation; it only dismisses, leaving preferences
 * untouched.
 */
package incredible.apps.amazing.cube.lite;

import android.content.DialogInterface;

public final class ResetCancelListener
        implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
