/*
 * Dialog button listener whose only action is to dismiss the dialog that reported the click.
 */
package incredible.apps.amazing.cube.lite;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
