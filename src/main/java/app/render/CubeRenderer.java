/*
 * Draws a spinning outer cube with a smaller inner cube inside it through OpenGL ES 1.x, as a
 * GLSurfaceView renderer. The context field has to be set before onSurfaceCreated, which reads the
 * user's settings from default shared preferences into the fields, sets fixed GL state and loads
 * both cubes' textures. onSurfaceChanged builds the perspective projection. onDrawFrame then uses
 * the fields every frame: it places and rotates the model, picks new colours once a time deadline
 * has passed, draws the outer and then the inner cube, and advances the rotation angles.
 */
package app.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.preference.PreferenceManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class CubeRenderer
    implements GLSurfaceView.Renderer
{

    public final CubeModel outerCube;
    public final CubeModel innerCube;
    public final FloatBuffer ambientLight;
    public final FloatBuffer diffuseLight;
    public final FloatBuffer lightPosition;
    public Context context;
    /**
     * Angles in degrees, grown by spinXSpeed and spinYSpeed after each frame is drawn and pulled
     * back below 360 at the start of the next frame.
     */
    public float rotationX;
    public float rotationY;
    public float spinXSpeed;
    public float spinYSpeed;
    /**
     * Eye-to-cube distance along z; more negative puts the cubes further away.
     */
    public float cameraZ;
    public boolean outerTransparent;
    public boolean innerTransparent;
    public float lastTouchX;
    public float lastTouchY;
    public boolean rotationEnabled;
    public boolean moveCube;
    public String colorMode;
    public int colorIntervalSeconds;
    /**
     * Wall-clock time in milliseconds after which the next colour is picked.
     */
    public long nextChangeTime;
    public float alpha;
    /**
     * Colour copied into both cubes in the fixed-colour mode; onSurfaceCreated replaces it for the
     * special red, green and blue settings.
     */
    public float fixedColor[] = {
        1.0F, 1.0F, 1.0F, 0.9F
    };
    // The colours last picked for each cube. GL keeps one current colour, so each cube sets its own
    // before it is drawn, every frame.
    public float outerColor[] = {
        1.0F, 1.0F, 1.0F, 0.9F
    };
    public float innerColor[] = {
        1.0F, 1.0F, 1.0F, 0.5F
    };
    public boolean colorEnabled;
    /**
     * With colorEnabled, neither flag set means the fixed colour, randomColorMode means a random
     * bright colour, and randomRgbMode means one of red, green, blue or white.
     */
    public boolean randomRgbMode;
    public boolean randomColorMode;
    public final Random random;

    public CubeRenderer()
    {
        spinXSpeed = 0.5F;
        spinYSpeed = 0.5F;
        cameraZ = -5F;
        outerTransparent = true;
        innerTransparent = true;
        rotationEnabled = true;
        moveCube = false;
        colorMode = "defaultcolor";
        colorIntervalSeconds = 5;
        colorEnabled = false;
        randomRgbMode = false;
        randomColorMode = false;
        random = new Random();
        float values[] = new float[4];
        values[0] = 0.5F;
        values[1] = 0.5F;
        values[2] = 0.5F;
        values[3] = 1.0F;
        // glLightfv reads its values from native memory, so each light parameter goes into a
        // direct buffer in the platform's byte order, rewound to position 0 so GL reads from the
        // start.
        ByteBuffer bytebuffer = ByteBuffer.allocateDirect(values.length * 4);
        bytebuffer.order(ByteOrder.nativeOrder());
        ambientLight = bytebuffer.asFloatBuffer();
        ambientLight.put(values);
        ambientLight.position(0);
        values = new float[4];
        values[0] = 1.0F;
        values[1] = 1.0F;
        values[2] = 1.0F;
        values[3] = 1.0F;
        bytebuffer = ByteBuffer.allocateDirect(values.length * 4);
        bytebuffer.order(ByteOrder.nativeOrder());
        diffuseLight = bytebuffer.asFloatBuffer();
        diffuseLight.put(values);
        diffuseLight.position(0);
        // The new array starts zeroed, so the light position is (0, 0, 2, 1); a w of 1 makes it a
        // positional light rather than a direction.
        values = new float[4];
        values[2] = 2.0F;
        values[3] = 1.0F;
        bytebuffer = ByteBuffer.allocateDirect(values.length * 4);
        bytebuffer.order(ByteOrder.nativeOrder());
        lightPosition = bytebuffer.asFloatBuffer();
        lightPosition.put(values);
        lightPosition.position(0);
        outerCube = new CubeModel(0);
        innerCube = new CubeModel(1);
    }

    public final void onDrawFrame(GL10 gl10)
    {
        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl10.glLoadIdentity();
        // The matrix is rebuilt from identity every frame: move back by cameraZ, shrink to 0.8,
        // then rotate about x and then about y.
        gl10.glTranslatef(0.0F, 0.0F, cameraZ);
        gl10.glScalef(0.8F, 0.8F, 0.8F);
        // Only one 360 is taken off, which is enough while the per-frame step stays under 360; for
        // example 360.5 becomes 0.5.
        if(rotationX > 360F)
            rotationX -= 360F;
        if(rotationY > 360F)
            rotationY -= 360F;
        gl10.glRotatef(rotationX, 1.0F, 0.0F, 0.0F);
        gl10.glRotatef(rotationY, 0.0F, 1.0F, 0.0F);
        // This move comes after the rotations, so it shifts the cubes along their own rotated z
        // axis.
        if(moveCube)
            gl10.glTranslatef(0.0F, 0.0F, 1.0F);
        // With the outer cube transparent, blending is on and depth testing off, so faces behind
        // show through instead of being hidden.
        if(outerTransparent)
        {
            gl10.glEnable(GL10.GL_BLEND);
            gl10.glDisable(GL10.GL_DEPTH_TEST);
        }
        // The outer block moves the deadline on, so the inner block tests the one this frame began
        // with.
        long changeTime = nextChangeTime;
        if(colorEnabled)
        {
            if(!randomRgbMode && !randomColorMode)
            {
                if(System.currentTimeMillis() > nextChangeTime)
                {
                    // The deadline is counted from now, so an interval of 5 seconds gives now plus
                    // 5000 ms and time already overrun is not carried over.
                    nextChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                    outerColor = (new float[] {
                        fixedColor[0], fixedColor[1], fixedColor[2], fixedColor[3]
                    });
                }
            } else
            if(!randomRgbMode)
            {
                if(randomColorMode && System.currentTimeMillis() > nextChangeTime)
                {
                    nextChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                    // nextInt(256) / 256 gives steps of 1/256 from 0 up to 255/256. The test below
                    // weighs red by 3, green by 4 and blue by 1: (0.2, 0.3, 0.4) gives 0.6 + 1.2 +
                    // 0.4 = 2.2, under 3, so it is drawn again.
                    float red = random.nextInt(256) / 256F;
                    float green = random.nextInt(256) / 256F;
                    float blue = random.nextInt(256) / 256F;
                    // Reroll until the weighted brightness is high enough
                    while(red + red + red + blue + green + green + green + green < 3F)
                    {
                        red = random.nextInt(256) / 256F;
                        green = random.nextInt(256) / 256F;
                        blue = random.nextInt(256) / 256F;
                        if(red + red + red + blue + green + green + green + green > 3F)
                            break;
                    }
                    outerColor = (new float[] {
                        red, green, blue, 0.9F
                    });
                }
            } else
            if(System.currentTimeMillis() > nextChangeTime)
            {
                nextChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                // Each of the four picks has an equal chance; only the white pick takes its alpha
                // from the brightness setting.
                int i = random.nextInt(4);
                if(i == 0)
                    outerColor = (new float[] {1.0F, 0.0F, 0.0F, 0.9F});
                else
                if(i == 1)
                    outerColor = (new float[] {0.0F, 1.0F, 0.0F, 0.9F});
                else
                if(i == 2)
                    outerColor = (new float[] {0.0F, 0.0F, 1.0F, 0.9F});
                else
                    outerColor = (new float[] {1.0F, 1.0F, 1.0F, alpha});
            }
            // GL keeps this colour as current state, so it also applies to the inner cube unless
            // the inner branch sets its own.
            gl10.glColor4f(outerColor[0], outerColor[1], outerColor[2], outerColor[3]);
        } else
        {
            gl10.glColor4f(1.0F, 1.0F, 1.0F, alpha);
        }
        outerCube.draw(gl10);
        // This scale stacks on the 0.8 already applied, so the inner cube is drawn at 0.4 of model
        // size, inside the outer one.
        gl10.glScalef(0.5F, 0.5F, 0.5F);
        // A transparent inner cube leaves the blend and depth state as the outer step set it. An
        // opaque one turns blending off and depth testing on, and is drawn in the outer cube's
        // colour.
        if(innerTransparent)
        {
            if(colorEnabled)
            {
                if(!randomRgbMode && !randomColorMode)
                {
                    if(System.currentTimeMillis() > changeTime)
                    {
                        nextChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                        innerColor = (new float[] {
                            fixedColor[0], fixedColor[1], fixedColor[2], 0.5F
                        });
                    }
                } else
                if(!randomRgbMode)
                {
                    if(randomColorMode && System.currentTimeMillis() > changeTime)
                    {
                        nextChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                        float red = random.nextInt(256) / 256F;
                        float green = random.nextInt(256) / 256F;
                        float blue = random.nextInt(256) / 256F;
                        // Reroll until the weighted brightness is high enough
                        while(red + red + red + blue + green + green + green + green < 3F)
                        {
                            red = random.nextInt(256) / 256F;
                            green = random.nextInt(256) / 256F;
                            blue = random.nextInt(256) / 256F;
                            if(red + red + red + blue + green + green + green + green > 3F)
                                break;
                        }
                        innerColor = (new float[] {
                            red, green, blue, 0.5F
                        });
                    }
                } else
                if(System.currentTimeMillis() > changeTime)
                {
                    nextChangeTime = System.currentTimeMillis() + colorIntervalSeconds * 1000;
                    int j = random.nextInt(4);
                    if(j == 0)
                        innerColor = (new float[] {1.0F, 0.0F, 0.0F, 0.5F});
                    else
                    if(j == 1)
                        innerColor = (new float[] {0.0F, 1.0F, 0.0F, 0.5F});
                    else
                    if(j == 2)
                        innerColor = (new float[] {0.0F, 0.0F, 1.0F, 0.5F});
                    else
                        innerColor = (new float[] {1.0F, 1.0F, 1.0F, alpha / 2F});
                }
                gl10.glColor4f(innerColor[0], innerColor[1], innerColor[2], innerColor[3]);
            } else
            {
                gl10.glColor4f(1.0F, 1.0F, 1.0F, alpha / 2F);
            }
        } else
        {
            gl10.glDisable(GL10.GL_BLEND);
            gl10.glEnable(GL10.GL_DEPTH_TEST);
        }
        innerCube.draw(gl10);
        rotationX = rotationX + spinXSpeed;
        rotationY = rotationY + spinYSpeed;
    }

    public final void onSurfaceChanged(GL10 gl10, int width, int height)
    {
        // A zero height would make the aspect ratio a division by zero, so it is raised to 1.
        if(height == 0)
            height = 1;
        gl10.glViewport(0, 0, width, height);
        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glLoadIdentity();
        // 45-degree vertical field of view, the window's width-to-height aspect, and near and far
        // planes at 0.1 and 100.
        GLU.gluPerspective(gl10, 45F, (float)width / height, 0.1F, 100F);
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glLoadIdentity();
    }

    public final void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
    {
        // context must already be set here, before any setting is read.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Becomes alpha = value / 10 further down, so the default 6 gives 0.6.
        int value = prefs.getInt("brighnessofcube", 6);
        colorMode = prefs.getString("mprefcolorkey", "defaultcolor");
        String colorTime = prefs.getString("mprefcolortimekey", "5second");
        // Every value other than defaultcolor turns colour cycling on. A value outside the five
        // listed leaves fixedColor and both mode flags as they already were.
        if(!colorMode.equalsIgnoreCase("defaultcolor"))
        {
            colorEnabled = true;
            if(colorMode.equalsIgnoreCase("specialred"))
            {
                float color[] = new float[4];
                color[0] = 1.0F;
                color[3] = 0.9F;
                fixedColor = color;
                randomRgbMode = false;
                randomColorMode = false;
            } else
            if(colorMode.equalsIgnoreCase("specialgreen"))
            {
                float color[] = new float[4];
                color[1] = 1.0F;
                color[3] = 0.9F;
                fixedColor = color;
                randomRgbMode = false;
                randomColorMode = false;
            } else
            if(colorMode.equalsIgnoreCase("specialblue"))
            {
                fixedColor = (new float[] {
                    0.0F, 0.0F, 1.0F, 0.9F
                });
                randomRgbMode = false;
                randomColorMode = false;
            } else
            if(colorMode.equalsIgnoreCase("randomcolor"))
            {
                randomRgbMode = false;
                randomColorMode = true;
            } else
            if(colorMode.equalsIgnoreCase("randomrgb"))
            {
                randomRgbMode = true;
                randomColorMode = false;
            }
        } else
        {
            colorEnabled = false;
        }
        // An unrecognised interval value keeps the previous interval, 5 seconds on a new renderer.
        if(colorTime.equalsIgnoreCase("customsecond"))
            colorIntervalSeconds = prefs.getInt("mprefcolorCustomtimekey", 30);
        else
        if(colorTime.equalsIgnoreCase("5second"))
            colorIntervalSeconds = 5;
        else
        if(colorTime.equalsIgnoreCase("10second"))
            colorIntervalSeconds = 10;
        else
        if(colorTime.equalsIgnoreCase("15second"))
            colorIntervalSeconds = 15;
        alpha = value / 10F;
        gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambientLight);
        gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, diffuseLight);
        gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition);
        gl10.glEnable(GL10.GL_LIGHT0);
        gl10.glColor4f(1.0F, 1.0F, 1.0F, alpha);
        // Source alpha times the new colour is added to what is already drawn, so overlapping
        // transparent faces add up and grow brighter.
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        gl10.glDisable(GL10.GL_DITHER);
        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glShadeModel(GL10.GL_SMOOTH);
        gl10.glClearColor(0.0F, 0.0F, 0.0F, 0.5F);
        gl10.glClearDepthf(1.0F);
        gl10.glEnable(GL10.GL_DEPTH_TEST);
        gl10.glDepthFunc(GL10.GL_LEQUAL);
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        value = Integer.valueOf(prefs.getString("texture", "0")).intValue();
        // The distance is 11 minus the setting; the default 5 gives cameraZ = -6 and a setting of
        // 10 gives -1.
        cameraZ = -(11 - prefs.getInt("cubespeed", 5));
        value = prefs.getInt("xaxisspeedvalue", 5);
        int ySpeed = prefs.getInt("yaxisspeeddvalue", 5);
        // Settings are tenths of a degree per frame; the default 5 turns each axis 0.5 degrees
        // every frame.
        spinXSpeed = value / 10F;
        spinYSpeed = ySpeed / 10F;
        rotationEnabled = prefs.getBoolean("rotationenabled", true);
        moveCube = prefs.getBoolean("mprefcubemovemtn", false);
        // Zero speeds keep the angles where they are.
        if(!rotationEnabled)
        {
            spinXSpeed = 0.0F;
            spinYSpeed = 0.0F;
        }
        outerTransparent = prefs.getBoolean("outercubetransparent", true);
        innerTransparent = prefs.getBoolean("innercubetransparent", false);
        // Textures are loaded here because this callback runs with the GL context current.
        outerCube.loadTexture(gl10, context);
        innerCube.loadTexture(gl10, context);
        // Sets the blend and depth state the first frame starts from, matching the outer cube's
        // setting.
        if(outerTransparent)
        {
            gl10.glEnable(GL10.GL_BLEND);
            gl10.glDisable(GL10.GL_DEPTH_TEST);
        } else
        {
            gl10.glDisable(GL10.GL_BLEND);
            gl10.glEnable(GL10.GL_DEPTH_TEST);
        }
        // A deadline of now lets the first frame run a millisecond or more later pick a colour at
        // once.
        nextChangeTime = System.currentTimeMillis();
    }
}
