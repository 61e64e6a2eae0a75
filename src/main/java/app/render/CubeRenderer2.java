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

/**
 * Renders two nested cubes on the GL thread. Settings are read from the default shared preferences
 * in onSurfaceCreated, and the next frame can be saved as a watermarked PNG.
 */
public final class CubeRenderer2
  implements GLSurfaceView.Renderer
{
  /**
   * Set from other threads and read on the GL thread, hence volatile. It is cleared after one
   * capture attempt whether or not a bitmap was made.
   */
  public static volatile boolean captureNext = false;
  public final BaseActivity activity;
  
  public float brightness;
  public float cameraZ = -5.0F;
  /**
   * The constructor does not set this; it must be assigned before onSurfaceCreated runs, because
   * that method dereferences it.
   */
  public Context context;
  public String colorPref = "defaultcolor";
  public int colorIntervalSeconds = 5;
  public boolean colorChangeEnabled = false;
  public boolean randomRgb = false;
  public boolean randomColor = false;
  public float[] fixedColor = new float[] {1.0f, 1.0f, 1.0f, 0.9f};
  /**
   * Wall-clock deadline in milliseconds for the next color change, shared by the outer and inner
   * cube.
   */
  public long lastColorChangeTime;
  /**
   * The colors last picked for each cube. GL keeps one current color, so each cube sets its own
   * before it is drawn, every frame.
   */
  public float[] outerColor = new float[] {1.0f, 1.0f, 1.0f, 0.9f};
  public float[] innerColor = new float[] {1.0f, 1.0f, 1.0f, 0.5f};
  public final Random random = new Random();
  public final FloatBuffer lightAmbient;
  public final FloatBuffer lightDiffuse;
  public final FloatBuffer lightPosition;
  public final CubeModel outerCube;
  public final CubeModel innerCube;
  public boolean moveEnabled = false;
  public boolean innerTransparent = true;
  public boolean outerTransparent = true;
  public float rotationX;
  public float rotationY;
  public float extraX;
  public float extraY;
  public float speedX = 0.5F;
  public float speedY = 0.5F;
  public int viewWidth;
  public int viewHeight;
  
  public CubeRenderer2(BaseActivity activity)
  {
    this.activity = activity;
    
    // Direct, native-order buffers so GL can read them; 16 bytes hold four floats, and position(0)
    // rewinds after the put so GL reads from the first value.
    ByteBuffer buffer2 = ByteBuffer.allocateDirect(16);
    buffer2.order(ByteOrder.nativeOrder());
    this.lightAmbient = buffer2.asFloatBuffer();
    this.lightAmbient.put(new float[] { 0.5f, 0.5f, 0.5f, 1.0f });
    this.lightAmbient.position(0);
    
    buffer2 = ByteBuffer.allocateDirect(16);
    buffer2.order(ByteOrder.nativeOrder());
    this.lightDiffuse = buffer2.asFloatBuffer();
    this.lightDiffuse.put(new float[] { 1.0f, 1.0f, 1.0f, 1.0f });
    this.lightDiffuse.position(0);
    
    buffer2 = ByteBuffer.allocateDirect(16);
    buffer2.order(ByteOrder.nativeOrder());
    this.lightPosition = buffer2.asFloatBuffer();
    this.lightPosition.put(new float[] { 0.0f, 0.0f, 2.0f, 1.0f });
    this.lightPosition.position(0);
    outerCube = new CubeModel(0);
    innerCube = new CubeModel(1);
    
  }
  
  public final void onDrawFrame(GL10 param1GL10)
  {
    
    GL10 gl = param1GL10;
    // GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT.
    gl.glClear(16384 | 256);
    gl.glLoadIdentity();
    gl.glTranslatef(0.0F, 0.0F, cameraZ);
    gl.glScalef(0.8F, 0.8F, 0.8F);
    // Only one subtraction per frame and only the upper bound, so a step over 360 per frame or a
    // negative angle is not brought back into range.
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
    if (this.moveEnabled)
    {
      // Applied after the rotations, so this offset turns with the cube instead of pointing
      // straight at the camera.
      gl.glTranslatef(0.0F, 0.0F, 1.0F);
    }
    if (this.outerTransparent)
    {
      // GL_BLEND on and GL_DEPTH_TEST off so hidden faces show through. When outerTransparent is
      // false, the state left by the previous frame or by onSurfaceCreated applies.
      gl.glEnable(3042);
      gl.glDisable(2929);
    }
    // The outer block moves the deadline on, so the inner block tests the one this frame began
    // with.
    long changeTime = lastColorChangeTime;
    if (colorChangeEnabled) {
      if (randomRgb || randomColor) {
        if (randomRgb) {
          
          // Before the deadline passes no new color is picked and the previous one stays. Example:
          // an interval of 5 sets the deadline 5000 ms ahead; the int product overflows above about
          // 2147483 seconds.
          if (System.currentTimeMillis() > lastColorChangeTime) {
              lastColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
              // Pure red, green or blue with equal chance, alpha 0.9.
              int n = random.nextInt(3);
              if (n == 0)
                outerColor = new float[] {1.0f, 0.0f, 0.0f, 0.9f};
              else if (n == 1)
                outerColor = new float[] {0.0f, 1.0f, 0.0f, 0.9f};
              else
                outerColor = new float[] {0.0f, 0.0f, 1.0f, 0.9f};
            }
             } else if (randomColor) {
          
          if (System.currentTimeMillis() > lastColorChangeTime) {
              lastColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
              int r = random.nextInt(256);
              int g = random.nextInt(256);
              int b = random.nextInt(256);
              
              // Dividing by 256 keeps each channel below 1.0; 255 gives about 0.996.
              float rf = r / 256.0f;
              float gf = g / 256.0f;
              float bf = b / 256.0f;
              
              // Weighted sum 3*r + 4*g + b, at most about 7.97. Example: r=128, g=128, b=0 gives
              // 1.5 + 2.0 = 3.5, which passes; a first draw of 3.0 or more skips the loop.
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
        
          if (System.currentTimeMillis() > lastColorChangeTime) {
              lastColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
              outerColor = new float[] {fixedColor[0], fixedColor[1], fixedColor[2],
                  fixedColor[3]};
            }
          } 
      gl.glColor4f(outerColor[0], outerColor[1], outerColor[2], outerColor[3]);
    } else {
        // Brightness is the alpha here, so with the GL_SRC_ALPHA, GL_ONE blend it dims the cube.
        gl.glColor4f(1.0f, 1.0f, 1.0f, brightness);
      }
    outerCube.draw(gl);
    GL10 gl2 = param1GL10;
    // Multiplies onto the earlier 0.8, so the inner cube is drawn at 0.4 scale and shares the
    // outer cube's rotation and offset.
    gl2.glScalef(0.5F, 0.5F, 0.5F);
     if (innerTransparent == true)
    {
      if (colorChangeEnabled) {
          if (randomRgb || randomColor) {
              if (randomRgb) {
                  
                  if (System.currentTimeMillis() > changeTime) {
                      lastColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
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
                      lastColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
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
                      lastColorChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                      innerColor = new float[] {fixedColor[0], fixedColor[1], fixedColor[2], 0.5f};
                    }
                  } 
          gl.glColor4f(innerColor[0], innerColor[1], innerColor[2], innerColor[3]);
        } else {
            // Half the outer cube's alpha.
            gl.glColor4f(1.0f, 1.0f, 1.0f, brightness / 2.0f);
          }
      
    }
    else
    {
      // Opaque inner cube: blending off, depth test on. This state carries into the next frame's
      // outer draw unless outerTransparent turns blending back on.
      gl2.glDisable(3042);
      gl2.glEnable(2929);
    }
    
    innerCube.draw(gl2);
    // Angles advance per frame, not per elapsed time, so spin speed follows the frame rate.
    rotationX += speedX;
    rotationY += speedY;
    
    if (captureNext) {
        Bitmap snapshotBitmap = null;
        try {
            // Size from the last onSurfaceChanged.
            int w = viewWidth;
            int h = viewHeight;
            int size = w * h;
            int[] pixels = new int[size];
            int[] flipped = new int[size];
            IntBuffer buf = IntBuffer.wrap(pixels);
            buf.position(0);
            // GL returns rows bottom-up with each pixel as R, G, B, A bytes; read into an int in
            // little-endian order that is 0xAABBGGRR.
            gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
            // flip vertically and swap the red and blue channels
            for (int row = 0; row < h; row++) {
                int offset1 = row * w;
                int offset2 = (h - row - 1) * w;
                for (int col2 = 0; col2 < w; col2++) {
                    int px = pixels[offset1 + col2];
                    int red = px & 0x000000FF;
                    int green = (px >> 8) & 0x000000FF;
                    int blue = (px >> 16) & 0x000000FF;
                    int alpha = (px >> 24) & 0x000000FF;
                    // Repacked as ARGB for Bitmap: bytes R=0x11, G=0x22, B=0x33, A=0xFF arrive as
                    // 0xFF332211 and become 0xFF112233; writing to row h-1-row flips top to
                    // bottom.
                    flipped[offset2 + col2] = (alpha << 24) | (red << 16) | (green << 8) | blue;
                }
            }
            snapshotBitmap = Bitmap.createBitmap(flipped, w, h, Bitmap.Config.ARGB_8888);
        } catch (GLException e) {

        }
        // Cleared even when reading failed, so one request gives at most one attempt.
        captureNext = false;
        // activity must be a ScreenShotActivityCube whenever captureNext is set, or this cast
        // throws ClassCastException on the GL thread.
        ScreenShotActivityCube inc1apseCubeLive = (ScreenShotActivityCube)activity;
        
        if (snapshotBitmap != null) {

                Bitmap bm = snapshotBitmap;
                int newWidth = bm.getWidth();
                int newHeight = bm.getHeight();
                Bitmap logo = BitmapFactory.decodeResource(
                		inc1apseCubeLive.getResources(), R.drawable.water_mark);
                Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, bm.getConfig());
                Canvas canvasOld = new Canvas(newBitmap);        
                canvasOld.drawBitmap(bm, 0f, 0f, null);
                
                // Watermark inset 5 px from the bottom-right corner.
                canvasOld.drawBitmap(logo, newWidth - logo.getWidth()-5, newHeight - logo.getHeight()-5, null);
                
                if (inc1apseCubeLive.progressDialog != null)
                            inc1apseCubeLive.progressDialog.dismiss();
                            
                // The millisecond timestamp gives each capture its own name unless two fall in the
                // same millisecond.
                String finalTitle = "amazingcube" + System.currentTimeMillis() + ".png";
                String filteredpath;
                // Save the bitmap here
                String foldername = inc1apseCubeLive.getResources().getString(
                                        R.string.app_name) + "/AmazigScreenShot";
                String getExternalStorageDirectory;
                if (newBitmap != null) {
                StringBuilder builder;
                // API 30 and up saves under the public Pictures directory, older versions under
                // the storage root.
                if (Build.VERSION.SDK_INT >= 30) {
                    builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES));
                } else {
                    builder = new StringBuilder();
                    builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                getExternalStorageDirectory = builder.append("/").append(foldername).toString();
                File a_folder = new File(getExternalStorageDirectory);
                if (!a_folder.exists()) {
                    
                    // The mkdirs result is not checked; a failed create surfaces as an exception
                    // from the stream below, which is caught and printed, and nothing is shown.
                    a_folder.mkdirs();
                }
                
                File img_file = new File(a_folder, finalTitle);
                try (FileOutputStream out = new FileOutputStream(img_file)) {

                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out); 

                    out.flush();
                    // Set once the file is written, so the scan and the dialog use a saved file.
                    filteredpath = getExternalStorageDirectory + "/" + finalTitle;

                    } catch (Exception e) {
                    e.printStackTrace();
                    filteredpath = null;
                    }
                    } else {
                    filteredpath = null;
                    }
                 System.out.println("pic path=" + filteredpath);
                    try {
                        MediaScannerConnection.scanFile(inc1apseCubeLive,
                                new String[] { new File(filteredpath).getPath() }, new String[] { "image/png" }, null);
                        Intent mediascannerintent;
                        
                         if (Build.VERSION.SDK_INT >= 19)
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
                        
                        inc1apseCubeLive.sendBroadcast(mediascannerintent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                if(filteredpath!=null)
                {
                      new ScreenshotDialogFragment(filteredpath, newBitmap).show(inc1apseCubeLive.getSupportFragmentManager(), "screenshot");
                }
        }
        else {
                    if (inc1apseCubeLive.progressDialog != null)
                        inc1apseCubeLive.progressDialog.dismiss();
                }
        
    }
  }
  
  public final void onSurfaceChanged(GL10 param1GL10, int param1Int1, int param1Int2)
  {
    // A height of 0 would divide by zero in the aspect ratio, so it is treated as 1.
    if (param1Int2 == 0) {
        param1Int2 = 1;
    }
    viewWidth = param1Int1;
    viewHeight = param1Int2;
    // Example: 1080 by 1920 gives 0.5625.
    float f = (float) param1Int1 / param1Int2;
    float f2 = f;
    GL10 gl10 = param1GL10;
    gl10.glViewport(0, 0, param1Int1, param1Int2);
    // GL_PROJECTION with a 45 degree vertical field of view, near 0.1 and far 100, then back to
    // GL_MODELVIEW, which onDrawFrame resets each frame.
    gl10.glMatrixMode(5889);
    gl10.glLoadIdentity();
    GLU.gluPerspective(gl10, 45.0F, f2, 0.1f, 100.0F);
    
    gl10.glMatrixMode(5888);
    gl10.glLoadIdentity();
    
  }
  
  @SuppressWarnings("deprecation")
	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
  {

       SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        
        // Example: 8 gives 0.8; any value of 6 or below, 6 included, gives 0.7.
        int brightPrefLive= sharedPreferences.getInt("brighnessofcube", 6);

        float brightPrefliveCube = (float) (brightPrefLive / 10.0F);

        if (brightPrefliveCube > 0.60f) {
            brightness =1* brightPrefliveCube;

        } else {

            brightness =1* 0.70000005F;

        }
        
        colorPref = sharedPreferences.getString("mprefcolorkey", "defaultcolor");
        String timeVal = sharedPreferences.getString("mprefcolortimekey", "5second");
        // Any other non-default value turns color change on but keeps the earlier mode flags and
        // fixedColor, which on a new instance mean fixed white.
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
        
        // An unknown string keeps the previous interval, 5 on a new instance; the custom value is
        // whole seconds, default 30.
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
        gl.glColor4f(1f, 1f, 1f, 1f*brightness);
        // GL_SRC_ALPHA, GL_ONE: additive blending weighted by source alpha.
        gl.glBlendFunc(770, 1);
        
        // Dither off, 2D textures on, smooth shading, depth test on with GL_LEQUAL, nicest
        // perspective-correction hint.
        gl.glDisable(3024);
        gl.glEnable(3553);
        gl.glShadeModel(7425);
        gl.glClearColor(0, 0, 0, 0.5f);
        gl.glClearDepthf(1.0F);
        gl.glEnable(2929);
        gl.glDepthFunc(515);
        gl.glHint(3152, 4354);
        String texturePref = sharedPreferences.getString("texture", "0");
        Integer.valueOf(texturePref).intValue();
        
        // The default of 5 gives -6; a stored value of 11 or more puts the origin at or behind the
        // eye, outside the 0.1 near plane.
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
        // Runs for every new surface, since GLSurfaceView calls onSurfaceCreated again after the
        // GL context is lost.
        outerCube.loadTexture(gl, context);
        
        innerCube.loadTexture(gl, context);
        
        // Sets blend and depth state for the first frame to match outerTransparent.
        if (outerTransparent)
        {
          gl.glEnable(3042);
          gl.glDisable(2929);
        } else {
          gl.glDisable(3042);
          gl.glEnable(2929);
        }
        
      // The deadline is now, so the first timed color is set on the first frame drawn after the
      // clock moves past it.
      lastColorChangeTime = System.currentTimeMillis();
  }
}
