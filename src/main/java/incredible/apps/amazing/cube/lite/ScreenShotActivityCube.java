/*
 * Shows the cube in a GLSurfaceView drawn by CubeRenderer2 and turns it as the user drags across
 * the screen, writing the rotation straight into the renderer's fields. The menu's click item sets
 * the renderer's static captureNext flag, plays a shutter sound and shows a progress dialog that
 * cannot be cancelled. The GL view is paused and resumed along with the activity. On API 23 to 32
 * it asks for storage write permission and closes itself if the request is denied. Resources and
 * configuration are forced to English.
 */
package incredible.apps.amazing.cube.lite;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import app.render.CubeRenderer2;
import app.ui.BaseActivity;
import app.ui.LocaleUtils;

public class ScreenShotActivityCube extends AppCompatActivity
  implements BaseActivity
{
  /**
   * Static, so it outlives any one instance; onCreate releases the old pool before it builds a new
   * one.
   */
  public static SoundPool soundPool;
  /**
   * Sound ID returned by load in onCreate, then played on each capture.
   */
  public int clickSoundId;
  public ProgressDialog progressDialog;
  public GLSurfaceView glView;
  public CubeRenderer2 renderer;

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.clickmenu, menu);
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.click) {
      // Static, so the flag reaches the renderer without a reference; it is set before the sound
      // and dialog.
      CubeRenderer2.captureNext = true;
      float volume = 1.0f;
      // Same volume 1.0 on left and right, priority 0, no loop (0), normal playback rate 1.0.
      soundPool.play(clickSoundId, volume, volume, 0, 0, 1.0f);
      this.progressDialog.setTitle(this.getResources().getString(R.string.processing));

      this.progressDialog.setMessage(this.getResources().getString(R.string.crop__saving));
      // Keeps the user from dismissing the dialog while the capture is saved.
      this.progressDialog.setCancelable(false);
      this.progressDialog.show();
      return true;
    } else if(itemId==android.R.id.home){
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.screenshot);
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.glView = this.findViewById(R.id.glsurfaceview);
    this.progressDialog = new ProgressDialog(this);
    this.renderer = new CubeRenderer2(this);
    // getBaseContext returns the context localized in attachBaseContext, so the renderer uses
    // English resources.
    this.renderer.context = this.getBaseContext();
    this.glView.setRenderer(this.renderer);
    // Storage permission is only requested on API 23 to 32
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= Build.VERSION_CODES.M && sdkInt < Build.VERSION_CODES.TIRAMISU) {
      if (sdkInt < Build.VERSION_CODES.M || this
              .checkSelfPermission (android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
              == PackageManager.PERMISSION_GRANTED) {
        Log.v("cubestorage", "Permission is granted");
      } else {
        Log.v("cubestorage", "Permission is revoked");
        // Request code 1; the answer reaches onRequestPermissionsResult, which closes the activity
        // on a denial.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
      }
    }
    // Volume control stream type
    int streamType = AudioManager.STREAM_MUSIC;
    // Allows up to 5 simultaneous streams on the music volume stream, and quality 0 is the
    // default. The pool of an earlier instance is released first.
    if (soundPool != null) {
      soundPool.release();
    }
    soundPool = new SoundPool(5, streamType, 0);
    // Priority
    int priority = 1;
    clickSoundId = soundPool.load(this, R.raw.camera_click, priority);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent touchEvent) {
    float touchX = touchEvent.getX();
    float touchY = touchEvent.getY();
    // Both axes use 0.2 per pixel. A 50-pixel horizontal drag adds 0.2 × 50 = 10 to rotationY.
    float degreesPerPixelX = 0.2f;
    float degreesPerPixelY = 0.2f;
    switch (touchEvent.getAction()) {
      // Down starts the drag from where the finger lands; up changes nothing.
      case MotionEvent.ACTION_DOWN: {
        renderer.lastTouchX = touchX;
        renderer.lastTouchY = touchY;
        break;
      }
      case MotionEvent.ACTION_UP:
      default: {
        break;
      }
      // Horizontal drag turns around Y and vertical drag around X. Moves with negative Y are
      // ignored and leave the stored position unchanged.
      case MotionEvent.ACTION_MOVE: {
        // Each offset is measured from the previous accepted point, so a drag rotates in steps and
        // does not jump back to its start.
        float diffX = touchX - renderer.lastTouchX;
        float diffY = touchY - renderer.lastTouchY;
        if (!(touchY < 0.0f)) {
          renderer.rotationX += degreesPerPixelX * diffY;
          renderer.rotationY += degreesPerPixelY * diffX;
          renderer.lastTouchX = touchX;
          renderer.lastTouchY = touchY;
          break;
        }
      }
    }
    // The rotation is already applied, so the result is whatever the superclass returns.
    return super.onTouchEvent(touchEvent);
  }

  @Override
  public final void onPause() {
    super.onPause();
    // glView comes from findViewById in onCreate; the check skips forwarding when the view was not
    // found.
    if (this.glView != null) {
      // A GLSurfaceView must be told when the activity pauses and resumes so its render thread
      // stops and starts with it.
      this.glView.onPause();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (this.glView != null) {
      this.glView.onResume();
    }
  }

  @SuppressLint({"NewApi"})
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty array counts as a denial, and requestCode is not checked.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Reads permissions[0], so it relies on the permissions array having as many entries as the
      // results array.
      Log.v("cubestorage", "Permission: " + permissions[0] + "was " + grantResults[0]);
    } else {
      this.finish();
    }

  }
  // Applying Locale
  @Override
  public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
    // Ignores the passed configuration and applies the base context's configuration, which holds
    // the English locale from attachBaseContext.
    Configuration config = getBaseContext().getResources().getConfiguration();
    super.applyOverrideConfiguration(config);

  }

  @Override
  public final void attachBaseContext(Context base) {
    // Every resource this activity loads comes from the "en" locale, whatever the device language
    // is.
    Context context = LocaleUtils.applyLocale(base,"en");
    super.attachBaseContext(context);
  }
}
