/*
 * Creates and destroys the GL contexts a RenderThread uses: one new context for each EGL start,
 * shared with no other context.
 */
package app.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Context factory for OpenGL ES 1: no client version is asked for, so EGL gives version 1.
 */
public final class EglContextFactory
  implements GLSurfaceView.EGLContextFactory
{
  public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
  {
    // EGL_NO_CONTEXT means no textures or buffers are shared, and the null attribute list is what
    // leaves the client version unset.
    return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
  }
  
  public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
  {
    egl.eglDestroyContext(display, context);
  }
}
