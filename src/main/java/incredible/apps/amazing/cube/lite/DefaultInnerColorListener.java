/*
 * Color-picker callback that stores the picked color as the default inner border color, sets the
 * default inner shape-selection flag to 1, then starts the owning SettingsCube's ModifyImagesTask.
 */
package incredible.apps.amazing.cube.lite;

import app.colorpicker.ColorPickerDialog.OnColorSelectedListener;

public final class DefaultInnerColorListener
  implements OnColorSelectedListener
{
  public final SettingsCube cube;
  public DefaultInnerColorListener(SettingsCube settings)
  {
    cube = settings;
  }

  @Override
  public final void onColorSelected(int color) {
    cube.prefs.edit().putInt("innerBorderColordefault",color).commit();

    cube.prefs.edit().putInt("mprefshapeselectioninnercubedefault",1).commit();
    // Starts only after both commits return; 3 is the one second argument not used by the other
    // three listeners.
    cube.new ModifyImagesTask().execute(1, 3);

  }
}
