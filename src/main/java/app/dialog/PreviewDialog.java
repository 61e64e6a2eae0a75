/*
 * Shows a dark-themed dialog whose inflated layout holds a GLSurfaceView drawn by a CubeRenderer,
 * with an OK button that closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.render.CubeRenderer;
import incredible.apps.amazing.cube.lite.R;
import androidx.appcompat.view.ContextThemeWrapper;

public class PreviewDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomThemeDarkDialog));
		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.previewdialog, null);
		final GLSurfaceView glSurfaceView = dialogView.findViewById(R.id.glsurfaceview);
		// Places the GL surface above the dialog's window so the rendering is visible instead of
		// hidden behind it.
		glSurfaceView.setZOrderOnTop(true);
		final CubeRenderer renderer = new CubeRenderer();
		// Assigned before setRenderer, which starts the rendering thread, so the context is in
		// place when the renderer is first called.
		renderer.context = getActivity().getBaseContext();
		glSurfaceView.setRenderer(renderer);

		builder.setView(dialogView);
		
		final String okText = getString(R.string.ok);
		final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				getDialog().dismiss();
			}
		};
		builder.setPositiveButton(okText, okListener);
		
		return builder.create();
	}
}
