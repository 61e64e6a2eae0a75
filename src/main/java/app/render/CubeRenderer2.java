/*
 * Draws two nested textured cubes that spin every frame, an outer one and a half-size inner one,
 * with colors and alpha taken from shared preferences, and can save a watermarked screenshot of a
 * frame. onSurfaceCreated reads the preferences, sets fixed GL state and loads both cube textures.
 * onSurfaceChanged sets the viewport and perspective and records the view size. onDrawFrame then
 * draws using the fields those two filled. The cubes share one current GL color, so each frame
 * sets the outer color and draws, then may set the inner one; a capture runs inside onDrawFrame
 * when the static captureNext flag is set.
 */
package app.render;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.ui.BaseActivity;
import app.ui.ScreenshotDialogFragment;

import incredible.apps.amazing.cube.lite.R;
import incredible.apps.amazing.cube.lite.ScreenShotActivityCube;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class CubeRenderer2
  implements GLSurfaceView.Renderer
{
  /**
   * Read and cleared on the GL thread in onDrawFrame; volatile so a write from another thread is
   * seen by a following frame. It is cleared after the read-back attempt, also when a GLException
   * left no bitmap, so one request gives one attempt.
   */
  public static volatile boolean captureNext = false;
  /**
   * Must be a ScreenShotActivityCube whenever a capture runs, since onDrawFrame casts it to that
   * type to reach its resources, progress dialog and fragment manager.
   */
  public final BaseActivity activity;
  
  /**
   * Alpha for the outer cube when color change is off, and half of it for the inner cube;
   * onSurfaceCreated sets it from a preference with a floor.
   */
  public float brightness;
  /**
   * Distance the scene is pushed along -Z each frame; onSurfaceCreated replaces the default with
   * -(11 - cubespeed), so a cubespeed of 5 gives -6.
   */
  public float cameraZ = -5.0F;
  /**
   * Not assigned by this class; it must be set before the surface is created, because
   * onSurfaceCreated reads preferences and loads textures through it.
   */
  public Context context;
  public String colorPref = "defaultcolor";
  public int colorIntervalSeconds = 5;
  public boolean colorChangeEnabled = false;
  /**
   * randomRgb picks one of pure red, green or blue; randomColor picks a random RGB with a
   * brightness floor; with both false and color change on, fixedColor is used.
   */
  public boolean randomRgb = false;
  public boolean randomColor = false;
  public float[] fixedColor = new float[] {1.0f, 1.0f, 1.0f, 0.9f};
  /**
   * Wall-clock deadline in ms for the next pick, shared by both cubes; onSurfaceCreated sets it to
   * the current time so the first pick comes on an early frame.
   */
  public long nextColorChangeTime;
  /**
   * The colors last picked for each cube. GL keeps one current color, so each cube sets its own
   * before it is drawn, every frame.
   */
  public float[] outerColor = new float[] {1.0f, 1.0f, 1.0f, 0.9f};
  public float[] innerColor = new float[] {1.0f, 1.0f, 1.0f, 0.5f};
  public final Random random = new Random();
  /**
   * Direct native-order buffers of four floats each, as glLightfv reads them from native memory.
   */
  public final FloatBuffer lightAmbient;
  public final FloatBuffer lightDiffuse;
  public final FloatBuffer lightPosition;
  public final CubeModel outerCube;
  public final CubeModel innerCube;
  public boolean moveEnabled = false;
  public boolean innerTransparent = true;
  public boolean outerTransparent = true;
  /**
   * Angles in degrees, advanced by speedX and speedY after each draw and wrapped in onDrawFrame.
   */
  public float rotationX;
  public float rotationY;
  public float lastTouchX;
  public float lastTouchY;
  /**
   * Degrees added per frame; onSurfaceCreated sets each to its axis preference divided by 10, so 5
   * gives 0.5.
   */
  public float speedX = 0.5F;
  public float speedY = 0.5F;
  /**
   * Recorded by onSurfaceChanged and used as the read-back size for a capture.
   */
  public int viewWidth;
  public int viewHeight;
  
  public CubeRenderer2(BaseActivity activity)
  {
    this.activity = activity;
    
    // 16 bytes hold four floats; native order lets GL read the values as written, and rewinding to
    // position 0 makes GL start at the first float instead of past the end.
    ByteBuffer buffer = ByteBuffer.allocateDirect(16);
    buffer.order(ByteOrder.nativeOrder());
    this.lightAmbient = buffer.asFloatBuffer();
    this.lightAmbient.put(new float[] { 0.5f, 0.5f, 0.5f, 1.0f });
    this.lightAmbient.position(0);
    
    buffer = ByteBuffer.allocateDirect(16);
    buffer.order(ByteOrder.nativeOrder());
    this.lightDiffuse = buffer.asFloatBuffer();
    this.lightDiffuse.put(new float[] { 1.0f, 1.0f, 1.0f, 1.0f });
    this.lightDiffuse.position(0);
    
    buffer = ByteBuffer.allocateDirect(16);
    buffer.order(ByteOrder.nativeOrder());
    this.lightPosition = buffer.asFloatBuffer();
    this.lightPosition.put(new float[] { 0.0f, 0.0f, 2.0f, 1.0f });
    this.lightPosition.position(0);
    outerCube = new CubeModel(0);
    innerCube = new CubeModel(1);
    
  }
  
  /**
   * The modelview starts from identity each frame: camera offset, 0.8 scale and the two rotations;
   * the outer cube is drawn with that matrix, then it is halved for the inner cube.
   */
  public final void onDrawFrame(GL10 gl)
  {
    
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    gl.glLoadIdentity();
    gl.glTranslatef(0.0F, 0.0F, cameraZ);
    gl.glScalef(0.8F, 0.8F, 0.8F);
    // Subtracts 360 once, and only values above 360 are wrapped; e.g. 360.5 becomes 0.5.
    if (this.rotationX > 360)
    {
      this.rotationX -= 360;
    }
    if (this.rotationY > 360)
    {
      this.rotationY -= 360;
    }
    gl.glRotatef(this.rotationX, 1.0F, 0.0F, 0.0F);
    gl.glRotatef(this.rotationY, 0.0F, 1.0F, 0.0F);
    // Applied after the rotations, so the 1 unit offset follows the rotated Z axis.
    if (this.moveEnabled)
    {
      gl.glTranslatef(0.0F, 0.0F, 1.0F);
    }
    // Additive blending with depth test off lets back faces show through; when not transparent,
    // the blend and depth state left by the previous frame or onSurfaceCreated stays.
    if (this.outerTransparent)
    {
      gl.glEnable(GL10.GL_BLEND);
      gl.glDisable(GL10.GL_DEPTH_TEST);
    }
    // The outer block moves the deadline on, so the inner block tests the one this frame began
    // with.
    long changeTime = nextColorChangeTime;
    if (colorChangeEnabled) {
      if (randomRgb || randomColor) {
        if (randomRgb) {
          
          // Before the deadline passes no new color is picked and the previous one stays. Example:
          // an interval of 5 sets the deadline 5000 ms ahead; the int product overflows above about
          // 2147483 seconds.
          if (System.currentTimeMillis() > nextColorChangeTime) {
              nextColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
              int n = random.nextInt(3);
              if (n == 0)
                outerColor = new float[] {1.0f, 0.0f, 0.0f, 0.9f};
              else if (n == 1)
                outerColor = new float[] {0.0f, 1.0f, 0.0f, 0.9f};
              else
                outerColor = new float[] {0.0f, 0.0f, 1.0f, 0.9f};
            }
             } else if (randomColor) {
          
          if (System.currentTimeMillis() > nextColorChangeTime) {
              nextColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
              int r = random.nextInt(256);
              int g = random.nextInt(256);
              int b = random.nextInt(256);
              
              // Dividing by 256 keeps each channel below 1; e.g. 255 gives about 0.996.
              float rf = r / 256.0f;
              float gf = g / 256.0f;
              float bf = b / 256.0f;
              
              // Weighted as 3 red + 4 green + 1 blue, up to about 7.97; e.g. r=g=128, b=0 gives
              // 1.5 + 2.0 = 3.5 and is kept, while pure blue 255 gives about 1.0 and is drawn
              // again.
              float sum = rf + rf + rf + bf + gf + gf + gf + gf;
              
              // retry until the weighted brightness is high enough
              while (sum < 3.0f) {
                  r = random.nextInt(256);
                  g = random.nextInt(256);
                  b = random.nextInt(256);
                  rf = r / 256.0f;
                  gf = g / 256.0f;
                  bf = b / 256.0f;
                  sum = rf + rf + rf + bf + gf + gf + gf + gf;
                  if (sum > 3.0f)
                    break;
                }
              
              outerColor = new float[] {rf, gf, bf, 0.9f};
            }
        }
      } else {
        
          if (System.currentTimeMillis() > nextColorChangeTime) {
              nextColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
              outerColor = new float[] {fixedColor[0], fixedColor[1], fixedColor[2],
                  fixedColor[3]};
            }
          } 
      // Applied every frame even when no new pick was made, so the cube keeps its last color.
      gl.glColor4f(outerColor[0], outerColor[1], outerColor[2], outerColor[3]);
    } else {
        // With color change off both cubes are white and only alpha varies.
        gl.glColor4f(1.0f, 1.0f, 1.0f, brightness);
      }
    outerCube.draw(gl);
    // Halves the current matrix, so the inner cube is drawn at half the outer size with the same
    // rotation.
    gl.glScalef(0.5F, 0.5F, 0.5F);
     // With inner transparency off, no color is set here, so the inner cube takes the color the
     // outer one left current; blending goes off and depth test on, and that state carries into
     // the next frame unless outerTransparent turns blending back on.
     if (innerTransparent == true)
    {
      if (colorChangeEnabled) {
          if (randomRgb || randomColor) {
              if (randomRgb) {
                  
                  // Testing the deadline from the frame start means that when the outer cube
                  // picked a new color this frame, the inner cube picks too; both write a deadline
                  // and the later write stands.
                  if (System.currentTimeMillis() > changeTime) {
                      nextColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                      int n = random.nextInt(3);
                      if (n == 0)
                        innerColor = new float[] {1.0f, 0.0f, 0.0f, 0.5f};
                      else if (n == 1)
                        innerColor = new float[] {0.0f, 1.0f, 0.0f, 0.5f};
                      else
                        innerColor = new float[] {0.0f, 0.0f, 1.0f, 0.5f};
                    }
                     } else if (randomColor) {
                  
                  if (System.currentTimeMillis() > changeTime) {
                      nextColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                      int r = random.nextInt(256);
                      int g = random.nextInt(256);
                      int b = random.nextInt(256);
                      
                      float rf = r / 256.0f;
                      float gf = g / 256.0f;
                      float bf = b / 256.0f;
                      
                      float sum = rf + rf + rf + bf + gf + gf + gf + gf;
                      
                      while (sum < 3.0f) {
                          r = random.nextInt(256);
                          g = random.nextInt(256);
                          b = random.nextInt(256);
                          rf = r / 256.0f;
                          gf = g / 256.0f;
                          bf = b / 256.0f;
                          sum = rf + rf + rf + bf + gf + gf + gf + gf;
                          if (sum > 3.0f)
                            break;
                        }
                      
                      innerColor = new float[] {rf, gf, bf, 0.5f};
                    }
                }
              } else {
                
                  if (System.currentTimeMillis() > changeTime) {
                      nextColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                      // Alpha is fixed at 0.5 here, while the outer cube takes fixedColor's alpha.
                      innerColor = new float[] {fixedColor[0], fixedColor[1], fixedColor[2], 0.5f};
                    }
                  } 
          gl.glColor4f(innerColor[0], innerColor[1], innerColor[2], innerColor[3]);
        } else {
            gl.glColor4f(1.0f, 1.0f, 1.0f, brightness / 2.0f);
          }
      
    }
    else
    {
      gl.glDisable(GL10.GL_BLEND);
      gl.glEnable(GL10.GL_DEPTH_TEST);
    }
    
    innerCube.draw(gl);
    // Rotation advances after drawing, so a capture in this frame shows the angles just drawn.
    rotationX += speedX;
    rotationY += speedY;
    
    // The read-back follows the draw in the same frame, while the rendered image is still in the
    // color buffer.
    if (captureNext) {
        Bitmap snapshotBitmap = null;
        try {
            int w = viewWidth;
            int h = viewHeight;
            int size = w * h;
            // One array for the raw read-back and one for the reordered copy; a 1080x1920 view
            // needs about two million ints in each.
            int[] pixels = new int[size];
            int[] flipped = new int[size];
            IntBuffer buf = IntBuffer.wrap(pixels);
            buf.position(0);
            // glReadPixels fills RGBA bytes row by row, starting at the bottom row of the view.
            gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
            // flip vertically and swap the red and blue channels
            for (int row = 0; row < h; row++) {
                int offset1 = row * w;
                // GL row 0 is the bottom, so it goes to bitmap row h-1; with h=4, rows 0, 1, 2, 3
                // land at 3, 2, 1, 0.
                int offset2 = (h - row - 1) * w;
                for (int col = 0; col < w; col++) {
                    int px = pixels[offset1 + col];
                    // The lowest byte is taken as red and moved to bits 16 to 23, giving the ARGB
                    // int layout that Bitmap.createBitmap takes.
                    int red = px & 0x000000FF;
                    int green = (px >> 8) & 0x000000FF;
                    int blue = (px >> 16) & 0x000000FF;
                    int alpha = (px >> 24) & 0x000000FF;
                    flipped[offset2 + col] = (alpha << 24) | (red << 16) | (green << 8) | blue;
                }
            }
            snapshotBitmap = Bitmap.createBitmap(flipped, w, h, Bitmap.Config.ARGB_8888);
        } catch (GLException e) {

        }
        captureNext = false;
        ScreenShotActivityCube screen = (ScreenShotActivityCube)activity;
        
        if (snapshotBitmap != null) {

                int newWidth = snapshotBitmap.getWidth();
                int newHeight = snapshotBitmap.getHeight();
                Bitmap logo = BitmapFactory.decodeResource(
                		screen.getResources(), R.drawable.water_mark);
                // A new bitmap of the same size and config lets the logo be drawn over the frame.
                Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, snapshotBitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);        
                canvas.drawBitmap(snapshotBitmap, 0f, 0f, null);
                
                // The logo is inset 5 px from the bottom-right corner; e.g. a 1080x1920 frame and
                // a 200x100 logo put it at (875, 1815).
                canvas.drawBitmap(logo, newWidth - logo.getWidth()-5, newHeight - logo.getHeight()-5, null);
                
                // The progress dialog is dismissed on both the bitmap and no-bitmap paths.
                if (screen.progressDialog != null)
                            screen.progressDialog.dismiss();
                            
                // The current millis in the name keeps successive captures from overwriting each
                // other.
                String finalTitle = "amazingcube" + System.currentTimeMillis() + ".png";
                String savedPath;
                // Save the bitmap here
                String foldername = screen.getResources().getString(
                                        R.string.app_name) + "/AmazigScreenShot";
                String folderPath;
                if (newBitmap != null) {
                StringBuilder builder;
                // From Android R the folder goes under the public Pictures directory; earlier
                // versions use the external storage root.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES));
                } else {
                    builder = new StringBuilder();
                    builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                // The file ends up as folderPath/amazingcube<millis>.png, with foldername giving
                // the app name and the AmazigScreenShot subfolder.
                folderPath = builder.append("/").append(foldername).toString();
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    
                    // The mkdirs result is not checked; a failed create surfaces as an exception
                    // from the stream below, which is caught and printed, and nothing is shown.
                    folder.mkdirs();
                }
                
                File imageFile = new File(folder, finalTitle);
                // try-with-resources closes the stream even when compress or flush throws.
                try (FileOutputStream out = new FileOutputStream(imageFile)) {

                    // PNG is lossless, so the encoder ignores the quality of 100.
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out); 

                    out.flush();
                    // Set once the file is written, so the scan and the dialog use a saved file.
                    savedPath = folderPath + "/" + finalTitle;

                    } catch (Exception e) {
                    e.printStackTrace();
                    savedPath = null;
                    }
                    } else {
                    savedPath = null;
                    }
                 System.out.println("pic path=" + savedPath);
                    try {
                        // Registers the file with the media store as image/png, then sends a scan
                        // broadcast for the Pictures directory on KITKAT and newer, or a
                        // media-mounted broadcast for the storage root before that; exceptions
                        // from either are printed and the dialog step still runs.
                        MediaScannerConnection.scanFile(screen,
                                new String[] { new File(savedPath).getPath() }, new String[] { "image/png" }, null);
                        Intent mediascannerintent;
                        
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                          mediascannerintent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                          
                          mediascannerintent.setData(Uri.fromFile(Environment.getExternalStoragePublicDirectory(
                          
                          Environment.DIRECTORY_PICTURES)));
                          }
                        else
                        {
                          mediascannerintent = new Intent("android.intent.action.MEDIA_MOUNTED",
                                 
                          Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                          }
                        
                        screen.sendBroadcast(mediascannerintent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // The dialog gets the path and the watermarked bitmap, and appears only when the
                // file was written.
                if(savedPath!=null)
                {
                      new ScreenshotDialogFragment(savedPath, newBitmap).show(screen.getSupportFragmentManager(), "screenshot");
                }
        }
        else {
                    // No bitmap means the read-back failed; only the progress dialog is closed.
                    if (screen.progressDialog != null)
                        screen.progressDialog.dismiss();
                }
        
    }
  }
  
  /**
   * A zero height is raised to 1 so the aspect division stays finite; e.g. 1080x1920 gives an
   * aspect of 0.5625 with a 45 degree field of view and a depth range of 0.1 to 100.
   */
  public final void onSurfaceChanged(GL10 gl, int width, int height)
  {
    if (height == 0) {
        height = 1;
    }
    viewWidth = width;
    viewHeight = height;
    float aspect = (float) width / height;
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    GLU.gluPerspective(gl, 45.0F, aspect, 0.1f, 100.0F);
    
    // Leaves the modelview matrix current, which onDrawFrame relies on when it reloads identity
    // each frame.
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    
  }
  
  /**
   * Runs whenever the GL context is created or recreated, so the textures and GL state set here
   * are redone each time, and all preferences are read again.
   */
  @SuppressWarnings("deprecation")
	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
  {

       SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        
        // The preference is in tenths: 6 gives 0.6, which is not above 0.60 and falls back to the
        // floor value, while 8 gives 0.8.
        int brightnessSetting= sharedPreferences.getInt("brighnessofcube", 6);

        float brightnessValue = brightnessSetting / 10.0F;

        if (brightnessValue > 0.60f) {
            brightness = brightnessValue;

        } else {

            brightness = 0.70000005F;

        }
        
        colorPref = sharedPreferences.getString("mprefcolorkey", "defaultcolor");
        String timeVal = sharedPreferences.getString("mprefcolortimekey", "5second");
        // Any value other than defaultcolor turns color change on; the three special values set
        // fixedColor, the random ones set a mode flag, and an unlisted value keeps the current
        // flags and fixedColor.
        if (!colorPref.equalsIgnoreCase("defaultcolor")) {
            colorChangeEnabled = true;
            if (colorPref.equalsIgnoreCase("specialred")) {
                fixedColor = new float[] {1.0f, 0.0f, 0.0f, 0.9f};
                randomRgb = false;
                randomColor = false;
        } else if (colorPref.equalsIgnoreCase("specialgreen")) {
                fixedColor = new float[] {0.0f, 1.0f, 0.0f, 0.9f};
                randomRgb = false;
                randomColor = false;
            } else if (colorPref.equalsIgnoreCase("specialblue")) {
                fixedColor = new float[] {0.0f, 0.0f, 1.0f, 0.9f};
                randomRgb = false;
                randomColor = false;
        } else if (colorPref.equalsIgnoreCase("randomcolor")) {
                randomColor = true;
                randomRgb = false;
            } else if (colorPref.equalsIgnoreCase("randomrgb")) {
                randomRgb = true;
                randomColor = false;
        }
        }
        
        // An unlisted interval keeps the current value; customsecond reads its own int preference,
        // default 30.
        if (timeVal.equalsIgnoreCase("customsecond")) {
            colorIntervalSeconds = sharedPreferences.getInt("mprefcolorCustomtimekey", 30);
        } else if (timeVal.equalsIgnoreCase("5second")) {
            colorIntervalSeconds = 5;
        } else if (timeVal.equalsIgnoreCase("10second")) {
            colorIntervalSeconds = 10;
        } else if (timeVal.equalsIgnoreCase("15second")) {
            colorIntervalSeconds = 15;
        }
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient);        // SetThe Ambient Lighting For Light0
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse);        // SetThe Diffuse Lighting For Light0
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition);    
        gl.glEnable(GL10.GL_LIGHT0);
        gl.glColor4f(1f, 1f, 1f, brightness);
        // Source alpha times source plus destination gives additive blending whenever GL_BLEND is
        // on.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0, 0, 0, 0.5f);
        gl.glClearDepthf(1.0F);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        String texturePref = sharedPreferences.getString("texture", "0");
        Integer.valueOf(texturePref).intValue();
        
        // A preference of 5 gives -6; larger values bring the cube closer, e.g. 10 gives -1.
        cameraZ = -(11 - sharedPreferences.getInt("cubespeed", 5));
        int speedValuex = sharedPreferences.getInt("xaxisspeedvalue", 5);
        int speedValuey = sharedPreferences.getInt("yaxisspeeddvalue", 5);
        
        speedX = speedValuex / 10.0f;
        speedY = speedValuey / 10.0f;
        moveEnabled = sharedPreferences.getBoolean("mprefcubemovemtn", false);
        // As on the wallpaper, rotation turned off in cube control keeps the cube still.
        if (!sharedPreferences.getBoolean("rotationenabled", true)) {
            speedX = 0.0F;
            speedY = 0.0F;
        }
        outerTransparent = sharedPreferences.getBoolean("outercubetransparent", true);
        
        innerTransparent = sharedPreferences.getBoolean("innercubetransparent", false);
        // Textures load here because a GL context is current, and both cubes need them before the
        // first frame.
        outerCube.loadTexture(gl, context);
        
        innerCube.loadTexture(gl, context);
        
        // Sets the blend and depth state for the first frame to match outerTransparent.
        if (outerTransparent)
        {
          gl.glEnable(GL10.GL_BLEND);
          gl.glDisable(GL10.GL_DEPTH_TEST);
        } else {
          gl.glDisable(GL10.GL_BLEND);
          gl.glEnable(GL10.GL_DEPTH_TEST);
        }
        
      // Starts the color deadline now, so a frame drawn once the clock moves on picks new colors
      // for both cubes.
      nextColorChangeTime = System.currentTimeMillis();
  }
}
