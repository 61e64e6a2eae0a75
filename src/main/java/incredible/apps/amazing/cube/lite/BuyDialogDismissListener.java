/*
 * Closes the dialog and nothing more; SettingsCube uses it as the cancel button of its buy dialog.
 */
package incredible.apps.amazing.cube.lite;

import android.content.DialogInterface;

public final class BuyDialogDismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
