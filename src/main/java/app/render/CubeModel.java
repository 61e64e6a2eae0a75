/*
 * The constructor builds fixed vertex and texture-coordinate buffers. loadTexture must then run on
 * the GL thread with a current context before draw, because draw binds the texture names
 * loadTexture generates. loadTexture reads the default shared preferences for which faces show and
 * which image files to use, then scales each image into a square RGBA texture and uploads it. The
 * vertex data, textures, faceShown and FACE_IMAGES all use the same face index 0 to 5, so face i
 * is the same side in each.
 */
package app.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import incredible.apps.amazing.cube.lite.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A cube of six textured faces for OpenGL ES 1. Kind 0 is the outer cube, 1 the inner one; the kind
 * picks which stored face images and face switches it uses.
 */
public final class CubeModel
{
  /** Faces are scaled to this power-of-two size, which ES 1 devices need for textures. */
  public static final int TEXTURE_SIZE = 256;
  /**
   * Fallback images by face index, used when no stored path exists or its file does not decode.
   */
  public static final int FACE_IMAGES[] = {
    R.drawable.amazing1, R.drawable.amazing2, R.drawable.amazing3,
    R.drawable.amazing4, R.drawable.amazing5, R.drawable.amazing6
  };
  
  /**
   * Chooses the preference keys in loadTexture: 0 selects the "outer" keys and any other value
   * selects the "inner" ones.
   */
  public final int kind;
  /**
   * Texture names generated by loadTexture, one per face, and bound by draw before each face is
   * drawn.
   */
  public final int textures[] = new int[6];
  /**
   * All faces start shown, and the flags change only when loadTexture reads them from preferences.
   */
  public final boolean faceShown[] = { true, true, true, true, true, true };
  /**
   * 24 corners of three floats each, four consecutive corners per face.
   */
  public final FloatBuffer vertexBuffer;
  public final FloatBuffer textureBuffer;
  
  public CubeModel(int kind)
  {
    this.kind = kind;
    // Each face is a strip of four corners: bottom-left, bottom-right, top-left, top-right, seen
    // from outside. Faces run front, back, left, right, top, bottom.
    vertexBuffer = floatBuffer(new float[] {
      -1, -1,  1,   1, -1,  1,  -1,  1,  1,   1,  1,  1,
       1, -1, -1,  -1, -1, -1,   1,  1, -1,  -1,  1, -1,
      -1, -1, -1,  -1, -1,  1,  -1,  1, -1,  -1,  1,  1,
       1, -1,  1,   1, -1, -1,   1,  1,  1,   1,  1, -1,
      -1,  1,  1,   1,  1,  1,  -1,  1, -1,   1,  1, -1,
      -1, -1, -1,   1, -1, -1,  -1, -1,  1,   1, -1,  1
    });
    // Bitmap rows run top-down, so the top corners take t = 0.
    float face[] = { 0, 1,  1, 1,  0, 0,  1, 0 };
    // 6 faces × 4 corners × 2 coordinates = 48; every face maps the whole texture the same way.
    float coords[] = new float[48];
    for (int i = 0; i < 6; i++)
      System.arraycopy(face, 0, coords, i * 8, 8);
    textureBuffer = floatBuffer(coords);
  }
  
  /**
   * GL ES 1 reads vertex arrays from native memory, so the buffer is direct and in the platform's
   * byte order. Each float needs 4 bytes.
   */
  private static FloatBuffer floatBuffer(float values[])
  {
    ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
    buffer.order(ByteOrder.nativeOrder());
    FloatBuffer result = buffer.asFloatBuffer();
    result.put(values);
    // Rewinding after put makes GL read from the first value.
    result.position(0);
    return result;
  }
  
  /**
   * Loads the six face textures into the current GL context and reads which faces are shown. The
   * custom images are used when the custom choice is set, else the theme's default images; a face
   * whose image cannot be read gets the bundled amazingN picture.
   */
  public final void loadTexture(GL10 gl, Context context)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    String side = kind == 0 ? "outer" : "inner";
    boolean custom = prefs.getBoolean("mprefchoosecustom" + side, false);
    // New names are generated on every call, so each load uploads into fresh textures.
    gl.glGenTextures(6, textures, 0);
    for (int i = 0; i < 6; i++)
    {
      // For example, kind 0 and face index 2 read "mprefouter3". A missing key counts as shown.
      faceShown[i] = prefs.getBoolean("mpref" + side + (i + 1), true);
      String key;
      // With kind 0 and face index 0, the custom key is "ouerimg1path" and the default key is
      // "mprefdefaultOuter1".
      if (custom)
        key = (kind == 0 ? "ouerimg" : "innerimg") + (i + 1) + "path";
      else
        key = (kind == 0 ? "mprefdefaultOuter" : "mprefdefaultinner") + (i + 1);
      String path = prefs.getString(key, null);
      // A missing key skips decoding, and decodeFile gives null for a file it cannot read; both
      // lead to the bundled image.
      Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
      if (image == null)
        image = BitmapFactory.decodeResource(context.getResources(), FACE_IMAGES[i]);
      Bitmap square = Bitmap.createBitmap(TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.ARGB_8888);
      // The whole image is stretched into the square without keeping its aspect ratio, and the
      // filter flag smooths the scaling.
      new Canvas(square).drawBitmap(image, null, new Rect(0, 0, TEXTURE_SIZE, TEXTURE_SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
      // ARGB_8888 pixels sit in memory as R, G, B, A bytes, the layout GL_RGBA reads.
      ByteBuffer pixels = ByteBuffer.allocateDirect(TEXTURE_SIZE * TEXTURE_SIZE * 4);
      pixels.order(ByteOrder.nativeOrder());
      square.copyPixelsToBuffer(pixels);
      // copyPixelsToBuffer leaves the position at the end, so it is reset before GL reads the
      // pixels.
      pixels.position(0);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, TEXTURE_SIZE, TEXTURE_SIZE, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
      // The pixels are already in GL memory after the upload, so the scaled copy can be released.
      square.recycle();
    }
  }
  
  /** Draws every shown face with its texture, in the current colour and matrix. */
  public final void draw(GL10 gl)
  {
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
    for (int i = 0; i < 6; i++)
    {
      if (!faceShown[i])
        continue;
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
      // Face i starts at corner 4·i, and the four corners as a strip make two triangles.
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
    }
    // Disabling the arrays again leaves the client state as it was before the call.
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  }
}
