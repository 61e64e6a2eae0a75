package app.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * chooseConfig casts this to ComponentChooser, so a subclass outside that branch fails with
 * ClassCastException.
 */
public abstract class BaseConfigChooser
    implements GLSurfaceView.EGLConfigChooser
{

    public BaseConfigChooser(int ai[])
    {
        configSpec = ai;
    }

    public final EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay)
    {
        int ai[] = new int[1];
        // The first call passes no array and only counts matches into ai[0]. The second call fills
        // an array of exactly that size.
        egl10.eglChooseConfig(egldisplay, configSpec, null, 0, ai);
        int j = ai[0];
        // Zero matches throws before any array is allocated.
        if(j <= 0)
            throw new IllegalArgumentException("No configs match configSpec");
        EGLConfig aeglconfig[] = new EGLConfig[j];
        egl10.eglChooseConfig(egldisplay, configSpec, aeglconfig, j, ai);
        ComponentChooser chooser = (ComponentChooser)this;
        // Keep the config whose RGBA sizes are closest to the requested ones,
        // among those meeting the depth and stencil minimums
        int bestDistance = 1000;
        EGLConfig eglconfig = null;
        int i = 0;
        while(i < j)
        {
            EGLConfig candidate = aeglconfig[i];
            int depth = chooser.getConfigAttrib(egl10, egldisplay, candidate, 12325);
            int stencil = chooser.getConfigAttrib(egl10, egldisplay, candidate, 12326);
            // Depth and stencil are pass-or-fail minimums and never add to the distance.
            if(depth >= chooser.depthSize && stencil >= chooser.stencilSize)
            {
                int red = chooser.getConfigAttrib(egl10, egldisplay, candidate, 12324);
                int green = chooser.getConfigAttrib(egl10, egldisplay, candidate, 12323);
                int blue = chooser.getConfigAttrib(egl10, egldisplay, candidate, 12322);
                int alpha = chooser.getConfigAttrib(egl10, egldisplay, candidate, 12321);
                // Example: a 5/6/5/0 request scores an 8/8/8/8 config as 3+2+3+8 = 16.
                int distance = Math.abs(red - chooser.redSize) + Math.abs(green - chooser.greenSize) + Math.abs(blue - chooser.blueSize) + Math.abs(alpha - chooser.alphaSize);
                // Strict less-than keeps the first of equally close configs, so ties go to driver
                // order.
                if(distance < bestDistance)
                {
                    eglconfig = candidate;
                    bestDistance = distance;
                }
            }
            i++;
        }
        // This is reached when every candidate failed the depth or stencil minimum.
        if(eglconfig == null)
            throw new IllegalArgumentException("No config chosen");
        else
            return eglconfig;
    }

    public final int configSpec[];

    public static class ComponentChooser extends BaseConfigChooser
    {

        public final int getConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig, int i)
        {
            // A failed query reads as 0. That scores as a distance from the requested size and
            // fails any nonzero depth minimum.
            if(egl10.eglGetConfigAttrib(egldisplay, eglconfig, i, value))
                return value[0];
            else
                return 0;
        }

        public final int alphaSize;
        public int blueSize;
        public final int depthSize;
        public int greenSize;
        public int redSize;
        public final int stencilSize;
        public final int value[];

        public ComponentChooser(int i)
        {
            // The spec asks the driver for 4-bit RGB, no alpha or stencil, and depth i. The fields
            // below repeat these sizes for scoring.
            super(new int[] {
                12324, 4, 12323, 4, 12322, 4, 12321, 0, 12325, i, 12326, 0, 12344
            });
            value = new int[1];
            redSize = 4;
            greenSize = 4;
            blueSize = 4;
            alphaSize = 0;
            depthSize = i;
            stencilSize = 0;
        }
    }


    public static final class Rgb565Chooser extends ComponentChooser
    {

        public Rgb565Chooser()
        {
            // The driver request stays at 4 bits, but scoring now prefers 5/6/5. A 5/6/5/0 config
            // scores 0 and 8/8/8/0 scores 8.
            super(16);
            redSize = 5;
            greenSize = 6;
            blueSize = 5;
        }
    }

}
