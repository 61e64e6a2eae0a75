/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView. The base class asks EGL for every
 * config that meets a fixed attribute list, then scores each one against sizes held in
 * ComponentChooser fields: depth and stencil must reach the wanted minimums, and the closest RGBA
 * sizes win. ComponentChooser asks for a 4-bit RGB spec with a chosen depth. Rgb565Chooser keeps
 * that spec but moves the scoring target to 5-6-5 with 16-bit depth.
 */
package app.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class BaseConfigChooser
    implements GLSurfaceView.EGLConfigChooser
{

    /**
     * configSpec is an EGL attribute list of name-value pairs ending in EGL_NONE, stored as given
     * and passed straight to eglChooseConfig.
     */
    public BaseConfigChooser(int configSpec[])
    {
        this.configSpec = configSpec;
    }

    public final EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay)
    {
        int numConfig[] = new int[1];
        // The first call passes no array and only counts matches into numConfig[0]. The second
        // call fills an array of exactly that size.
        egl10.eglChooseConfig(egldisplay, configSpec, null, 0, numConfig);
        int configCount = numConfig[0];
        if(configCount <= 0)
            throw new IllegalArgumentException("No configs match configSpec");
        EGLConfig configs[] = new EGLConfig[configCount];
        egl10.eglChooseConfig(egldisplay, configSpec, configs, configCount, numConfig);
        // The wanted sizes live only in ComponentChooser, so scoring reads them through this cast
        // of the current object.
        ComponentChooser chooser = (ComponentChooser)this;
        // Keep the config whose RGBA sizes are closest to the requested ones,
        // among those meeting the depth and stencil minimums
        int bestDistance = 1000;
        EGLConfig chosen = null;
        int i = 0;
        while(i < configCount)
        {
            EGLConfig candidate = configs[i];
            int depth = chooser.getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_DEPTH_SIZE);
            int stencil = chooser.getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_STENCIL_SIZE);
            if(depth >= chooser.depthSize && stencil >= chooser.stencilSize)
            {
                int red = chooser.getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_RED_SIZE);
                int green = chooser.getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_GREEN_SIZE);
                int blue = chooser.getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_BLUE_SIZE);
                int alpha = chooser.getConfigAttrib(egl10, egldisplay, candidate, EGL10.EGL_ALPHA_SIZE);
                // Sum of absolute bit differences. For Rgb565Chooser's target (5, 6, 5, 0), a
                // 5-6-5 config without alpha scores 0 and an 8-8-8-8 config scores 3+2+3+8 = 16;
                // spec sizes are minimums to EGL, so both can be in the list.
                int distance = Math.abs(red - chooser.redSize) + Math.abs(green - chooser.greenSize) + Math.abs(blue - chooser.blueSize) + Math.abs(alpha - chooser.alphaSize);
                // Strictly less, so on a tie the earlier config in EGL's list stays chosen.
                if(distance < bestDistance)
                {
                    chosen = candidate;
                    bestDistance = distance;
                }
            }
            i++;
        }
        if(chosen == null)
            throw new IllegalArgumentException("No config chosen");
        else
            return chosen;
    }

    public final int configSpec[];

    public static class ComponentChooser extends BaseConfigChooser
    {

        /**
         * The result comes back through the one-element value array; when EGL reports failure the
         * size counts as 0.
         */
        public final int getConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig, int attribute)
        {
            if(egl10.eglGetConfigAttrib(egldisplay, eglconfig, attribute, value))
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

        public ComponentChooser(int depth)
        {
            // The spec asks the driver for 4-bit RGB, no alpha or stencil, and the given depth. The
            // fields below repeat these sizes for scoring.
            super(new int[] {
                EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
            });
            value = new int[1];
            redSize = 4;
            greenSize = 4;
            blueSize = 4;
            alphaSize = 0;
            depthSize = depth;
            stencilSize = 0;
        }
    }


    /**
     * Overriding the three colour targets after super leaves the 4-bit spec in place, so EGL still
     * returns larger configs and the scoring then favours exactly 5-6-5.
     */
    public static final class Rgb565Chooser extends ComponentChooser
    {

        public Rgb565Chooser()
        {
            super(16);
            redSize = 5;
            greenSize = 6;
            blueSize = 5;
        }
    }

}
