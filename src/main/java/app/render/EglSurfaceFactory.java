package app.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Window surface factory that blocks until surface creation succeeds.
 */
public final class EglSurfaceFactory
  implements GLSurfaceView.EGLWindowSurfaceFactory
{
  public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
  {
    EGLSurface result = null;
    
    // keep retrying until the window surface can be created
    while (result == null)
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
      catch (InterruptedException localInterruptedException) {}
    }
    
    return result;
  }
  
  public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
  {
    egl.eglDestroySurface(display, surface);
  }
}
