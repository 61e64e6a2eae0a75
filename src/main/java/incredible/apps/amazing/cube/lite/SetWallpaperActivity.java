/*
 * Opens the live-wallpaper preview for this app's CubeWallpaperService. If that launch fails, it
 * tries the general live-wallpaper chooser, then a device-specific change-wallpaper action, then
 * shows a message dialog. It starts each screen for a result and closes itself when that screen
 * returns.
 */
package incredible.apps.amazing.cube.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import app.ui.LocaleUtils;

public class SetWallpaperActivity extends Activity
{

  @Override
  public final void onActivityResult(int requestCode, int responseCode, Intent intent) {
    super.onActivityResult(requestCode, responseCode, intent);
    // This activity only launches a picker, so any result, whether set or cancelled, closes it.
    finish();
  }


  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Intent intent = new Intent();
    try
    {
      intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");

      String pkgName = getPackageName();
      // The service's canonical name, paired with this package, identifies the wallpaper component
      // to preview.
      String clsName = CubeWallpaperService.class.getCanonicalName();

      ComponentName component = new ComponentName(pkgName, clsName);
      intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", component);
      // Request code 0 is used for every launch, and onActivityResult does not check it.
      startActivityForResult(intent, 0);
    }
    catch (Exception e)
    {
      try
      {
        // Reached when the preview launch throws, for example when no activity handles that
        // action.
        startActivityForResult(new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"), 0);
      }
      catch (Exception chooserError)
      {
        try
        {
          intent = new Intent();
          intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
          // Started for a result like the other pickers, so onActivityResult closes this screen
          // afterwards.
          startActivityForResult(intent, 0);
        }
        catch (ActivityNotFoundException notFound)
        {
          // Only ActivityNotFoundException is caught here; the dialog built by onCreateDialog lets
          // the user close the screen.
          showDialog(100);
        }
        chooserError.printStackTrace();
      }
      e.printStackTrace();
    }
  }

  @Override
  public final Dialog onCreateDialog(int id)
  {
    // Every dialog id gets the same message dialog, and its OK button finishes the activity.
    AlertDialog.Builder builder=new AlertDialog.Builder(this);
    builder.setTitle(R.string.app_name);
    builder.setMessage(R.string.lwppickernothvmsg);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int id)
      {
        SetWallpaperActivity.this.finish();
      }
    });

    return builder.create();
  }

  @Override
  public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
    Configuration config = getBaseContext().getResources().getConfiguration();
    super.applyOverrideConfiguration(config);

  }

  @Override
  public final void attachBaseContext(Context base) {
    // The activity's resources and strings always come from the "en" locale.
    Context context = LocaleUtils.applyLocale(base,"en");
    super.attachBaseContext(context);
  }
}
