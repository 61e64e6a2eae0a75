/*
 * A color picker dialog that hosts a ColorWheelView centred in a full-size RelativeLayout, seeds
 * it with an initial color, and passes the wheel's current color to the listener when the positive
 * button is pressed. Both buttons share one click handler that switches on which button was hit.
 */
package app.colorpicker;

import android.content.DialogInterface;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import incredible.apps.amazing.cube.lite.R;
import incredible.apps.amazing.cube.lite.SettingsCube;

public final class ColorPickerDialog extends AlertDialog
{
	public final OnColorSelectedListener listener;
	
	public final ColorWheelView colorWheel;

	// Constructor
	public ColorPickerDialog(final SettingsCube context, final int initialColor, final OnColorSelectedListener listener)
	{
		// Theme id 0 lets AlertDialog resolve its default dialog theme from the context.
		super(context, 0);
		
		final OnClickListener buttonListener = new OnClickListener()
		{
			@Override
			public final void onClick(final DialogInterface dialog, final int which)
			{
				switch (which)
				{
					case AlertDialog.BUTTON_POSITIVE:
						
						// Read at click time, so it reflects every touch since the dialog opened;
						// the listener given to the constructor must be non-null here.
						int color = colorWheel.getColor();
						listener.onColorSelected(color);
						break;
						
					case AlertDialog.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
				}
			}
		};
		
		this.listener = listener;
		
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		colorWheel = new ColorWheelView(context);
		colorWheel.setColor(initialColor);
		layout.addView(colorWheel, rlp);
		
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), buttonListener);
		
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), buttonListener);
		
		setView(layout);
	}
	
	public interface OnColorSelectedListener
	{
		public void onColorSelected(int color);
	}
}
