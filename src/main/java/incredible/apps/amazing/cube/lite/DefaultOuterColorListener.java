/*
 * Color-picker callback that stores the picked color as the default outer border color, sets the
 * default outer shape-selection flag to 1, then starts the owning SettingsCube's ModifyImagesTask.
 */
package incredible.apps.amazing.cube.lite;

import app.colorpicker.ColorPickerDialog.OnColorSelectedListener;

public final class DefaultOuterColorListener
  implements OnColorSelectedListener
{
  public final SettingsCube cube;
  public DefaultOuterColorListener(SettingsCube settings)
  {
    cube = settings;
  }

  @Override
  public final void onColorSelected(int color) {
    cube.prefs.edit().putInt("outerBorderColordefault",color).commit();

    cube.prefs.edit().putInt("mprefshapeselectionoutercubedefault", 1).commit();
    // Starts only after both commits return; 2 is the one second argument not used by the other
    // three listeners.
    cube.new ModifyImagesTask().execute(1, 2);

  }
}
