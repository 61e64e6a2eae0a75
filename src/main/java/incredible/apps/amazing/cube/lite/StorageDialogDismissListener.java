/*
 * Closes the storage explanation dialog and nothing more, so, unlike its OK button, no new
 * permission request follows.
 */
package incredible.apps.amazing.cube.lite;

import android.content.DialogInterface;

public final class StorageDialogDismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
