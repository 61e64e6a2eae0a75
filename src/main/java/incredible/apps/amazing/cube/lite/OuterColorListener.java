/*
 * Color-picker callback that stores the picked color as the outer border color, sets the outer
 * shape-selection flag to 1, then starts the owning SettingsCube's ModifyImagesTask.
 */
package incredible.apps.amazing.cube.lite;

import app.colorpicker.ColorPickerDialog.OnColorSelectedListener;

public final class OuterColorListener
  implements OnColorSelectedListener
{
  public final SettingsCube cube;
  public OuterColorListener(SettingsCube settings)
  {
    cube = settings;
  }

  @Override
  public final void onColorSelected(int color) {
    cube.prefs.edit().putInt("outerBorderColor",color).commit();

    cube.prefs.edit().putInt("mprefshapeselectionoutercube",1).commit();
    // Starts only after both commits return; 1 is the one second argument not used by the other
    // three listeners.
    cube.new ModifyImagesTask().execute(1, 1);
  }
}
