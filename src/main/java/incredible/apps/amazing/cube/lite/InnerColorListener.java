/*
 * Color-picker callback that stores the picked color as the inner border color, sets the inner
 * shape-selection flag to 1, then starts the owning SettingsCube's ModifyImagesTask.
 */
package incredible.apps.amazing.cube.lite;

import app.colorpicker.ColorPickerDialog.OnColorSelectedListener;

public final class InnerColorListener
  implements OnColorSelectedListener
{
  public final SettingsCube cube;
  public InnerColorListener(SettingsCube settings)
  {
    cube = settings;
  }

  @Override
  public final void onColorSelected(int color) {
    cube.prefs.edit().putInt("innerBorderColor",color).commit();
    cube.prefs.edit().putInt("mprefshapeselectioninnercube",1).commit();
    // Starts only after both commits return; 0 is the one second argument not used by the other
    // three listeners.
    cube.new ModifyImagesTask().execute(1, 0);

  }
}
