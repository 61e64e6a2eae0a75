package app.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Window surface factory that retries a failed surface creation for about a second. It returns null
 * once that time is up or the thread is interrupted, and the caller treats null as a failure.
 */
public final class EglSurfaceFactory
  implements GLSurfaceView.EGLWindowSurfaceFactory
{
  public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
  {
    EGLSurface result = null;
    
    // keep retrying while the window surface cannot be created, up to 100 times
    for (int tries = 0; result == null && tries < 100; tries++)
    {
      try
      {
        try {
          result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        } catch (Throwable e) {
        }
        if (result == null) {
            Thread.sleep(10);
          }
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        break;
      }
    }
    
    return result;
  }
  
  public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
  {
    egl.eglDestroySurface(display, surface);
  }
}
