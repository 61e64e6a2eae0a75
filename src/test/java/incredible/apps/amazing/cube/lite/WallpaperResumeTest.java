/*
 * Runs the wallpaper engine's render thread against EGL10 and GL10 proxies that record what it
 * draws. The custom runner lets the khronos classes be shadowed, and ShadowEGLContext hands the
 * thread the test's EGL. Every GL call passes through gl(), which logs one entry per frame into
 * frames and counts surfaces. The render thread writes under the frames lock while the test thread
 * polls in framesAfter(), so every read takes that lock too. Each test builds its engine through
 * shownEngine() and reads the camera distance and the per-frame x spin from the recorded frames.
 */
package incredible.apps.amazing.cube.lite;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.render.RenderThread;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The live wallpaper's render thread on a recording EGL (this host has none): settings changed
 * while the wallpaper is hidden are drawn once it is shown again, and a window without a surface
 * ends the thread.
 */
@RunWith(WallpaperResumeTest.EglRunner.class)
@Config(shadows = { WallpaperResumeTest.ShadowEGLContext.class, WallpaperResumeTest.ShadowGLImpl.class })
public class WallpaperResumeTest
{
    /** Loads javax.microedition.khronos in the sandbox, so that EGLContext can be shadowed. */
    public static class EglRunner extends RobolectricTestRunner
    {
        public EglRunner(Class<?> testClass) throws InitializationError
        {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
        {
            // Copies every setting of the default configuration into a new one whose only change
            // is shouldAcquire.
            InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex)
            {
                @Override
                public boolean shouldAcquire(String name)
                {
                    // Acquired classes are loaded and instrumented by the sandbox loader itself,
                    // which is what lets the shadows below replace EGLContext's methods.
                    return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
                }
            };
        }
    }

    @Implements(value = EGLContext.class, isInAndroidSdk = false)
    public static class ShadowEGLContext
    {
        /**
         * Set by shownEngine() before the engine starts, and returned to every caller of
         * EGLContext.getEGL().
         */
        static EGL egl;

        /**
         * Replaces the class's static initialiser with nothing.
         */
        @Implementation
        protected static void __staticInitializer__()
        {
        }

        @Implementation
        protected static EGL getEGL()
        {
            return egl;
        }
    }

    // Named by string because the class is not in the public SDK; its static initialiser is
    // likewise replaced with nothing.
    @Implements(className = "com.google.android.gles_jni.GLImpl", isInAndroidSdk = false)
    public static class ShadowGLImpl
    {
        @Implementation
        protected static void __staticInitializer__()
        {
        }
    }

    /** Per frame drawn: the camera's z and the angle about x, as the renderer hands them to GL. */
    private final List<float[]> frames = new ArrayList<>();
    // The tests use this as the number of surfaces set up; it is counted from glClearDepthf calls
    // and read and written under the frames lock.
    private int surfacesCreated;
    /** Set for a window whose surface cannot be made, as eglCreateWindowSurface then throws. */
    private boolean windowGone;

    private GL10 gl()
    {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
            // The render thread calls this, so updates share the lock that the test thread reads
            // under.
            synchronized (frames)
            {
                if (m.getName().equals("glClearDepthf"))
                    surfacesCreated++;
                else if (m.getName().equals("glTranslatef"))
                    frames.add(new float[] { (Float) a[2], Float.NaN });
                else if (m.getName().equals("glRotatef") && (Float) a[1] == 1f && !frames.isEmpty())
                    frames.get(frames.size() - 1)[1] = (Float) a[0];
            }
            // Methods returning int get 0, because null cannot be unboxed to int; all others
            // return null.
            return m.getReturnType() == int.class ? 0 : null;
        });
    }

    /** An EGL10 that hands out plain objects, with a GL10 that records; a swap takes a few ms. */
    private EGL10 egl(GL10 gl)
    {
        return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (p, m, a) -> {
            switch (m.getName())
            {
                case "eglGetDisplay":
                    return new EGLDisplay() {};
                case "eglChooseConfig":
                    ((int[]) a[4])[0] = 1;
                    if (a[2] != null)
                        ((EGLConfig[]) a[2])[0] = new EGLConfig() {};
                    return true;
                case "eglGetConfigAttrib":
                    ((int[]) a[3])[0] = 16;
                    return true;
                case "eglCreateContext":
                    return new EGLContext()
                    {
                        @Override
                        public GL getGL()
                        {
                            return gl;
                        }
                    };
                case "eglCreateWindowSurface":
                    // Throwing here is how windowGone makes surface creation fail.
                    if (windowGone)
                        throw new IllegalArgumentException("invalid window");
                    return new EGLSurface() {};
                case "eglSwapBuffers":
                    // The short sleep paces the draw loop, so frames accumulate at a bounded rate
                    // while the test polls.
                    Thread.sleep(2);
                    return true;
                default:
                    // Any other boolean call succeeds, and object calls get null.
                    return m.getReturnType() == boolean.class ? true : null;
            }
        });
    }

    /** Waits for drawn frames after the first `from` and returns the last two. */
    private float[][] framesAfter(int from) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            synchronized (frames)
            {
                // Three new frames are needed because the newest may still lack its angle if its
                // glRotatef has not been seen yet; the two before it are complete, and both came
                // after from.
                if (frames.size() >= from + 3)
                    return new float[][] { frames.get(frames.size() - 3), frames.get(frames.size() - 2) };
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no frames drawn");
    }

    /** The angle about x that one frame adds, across a wrap at 360. */
    private static float spin(float[][] twoFrames)
    {
        // Adding 360 keeps a step across the wrap positive: angles of 359.8 then 0.3 give (0.3 -
        // 359.8 + 360) % 360 = 0.5.
        return (twoFrames[1][1] - twoFrames[0][1] + 360f) % 360f;
    }

    /** A licensed wallpaper engine on the recording EGL, with a 64 by 64 surface, shown. */
    private CubeWallpaperService.WallpaperEngine shownEngine()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The EGL must be in place before anything asks EGLContext for it.
        ShadowEGLContext.egl = egl(gl());
        // Home is started from the launch intent ahead of the service.
        Robolectric.buildActivity(Home.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        CubeWallpaperService service = Robolectric.buildService(CubeWallpaperService.class).create().get();
        CubeWallpaperService.WallpaperEngine engine = (CubeWallpaperService.WallpaperEngine) service.onCreateEngine();
        // Drives the engine through creation, a new 64 by 64 surface and becoming visible, in that
        // order.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 64, 64);
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Test
    public void settingsChangedWhileHiddenAreDrawnWhenShownAgain() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        CubeWallpaperService.WallpaperEngine engine = shownEngine();
        float[][] before = framesAfter(0);
        // Before any change, the camera sits at z = -6 and each frame turns 0.5 degrees about x.
        assertEquals(-6f, before[1][0], 0);
        assertEquals(0.5f, spin(before), 1e-3);

        // The speed settings change while the wallpaper is still shown, and then it is hidden.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("cubespeed", 8).putInt("xaxisspeedvalue", 9).commit();
        engine.onVisibilityChanged(false);
        // Hidden for a while, as a person would be on another screen: the thread lets go of EGL.
        RenderThread thread = engine.renderThread;
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for the thread to drop its EGL surface. wait(100) releases the
        // lock so the thread can clear the flag, and the loop re-checks at least every 100 ms.
        synchronized (thread.lock)
        {
            while (thread.hasEglSurface && System.currentTimeMillis() < end)
                thread.lock.wait(100);
        }
        int drawn;
        synchronized (frames)
        {
            // The frame count and surface count are read together under the lock, and at this
            // point only the first surface has been made.
            drawn = frames.size();
            assertEquals(1, surfacesCreated);
        }
        engine.onVisibilityChanged(true);
        // Showing the wallpaper again makes a second surface, and the new frames use the changed
        // settings: z = -3 and 0.9 degrees per frame.
        float[][] after = framesAfter(drawn);
        synchronized (frames)
        {
            assertEquals(2, surfacesCreated);
        }
        assertEquals(-3f, after[1][0], 0);
        assertEquals(0.9f, spin(after), 1e-3);
        // Destroying the engine must end the thread within the join's 5 seconds.
        engine.onDestroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void renderThreadEndsWhenTheWindowSurfaceCannotBeMade() throws Exception
    {
        // With surface creation throwing, the thread never reaches glClearDepthf and exits on its
        // own.
        windowGone = true;
        CubeWallpaperService.WallpaperEngine engine = shownEngine();
        engine.renderThread.join(5000);
        assertFalse(engine.renderThread.isAlive());
        assertEquals(0, surfacesCreated);
        engine.onDestroy();
    }
}
