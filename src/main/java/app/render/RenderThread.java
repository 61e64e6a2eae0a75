/*
 * Engine callbacks on the caller's thread write the holder, size, pause and exit fields under lock
 * and notify. The render loop waits on the same lock, copies what it needs and calls the renderer
 * outside it, so callbacks never wait for a frame to finish. All EGL work happens on this thread.
 * Start the thread, then call surfaceCreated and surfaceChanged; drawing begins only once there is
 * a holder and a size above zero. surfaceDestroyed and requestExitAndWait block until the loop has
 * released EGL or the thread has ended.
 */
package app.render;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL thread of a wallpaper engine. It sets up EGL once the engine has a sized surface, then calls
 * the renderer: onSurfaceCreated for each new surface, onSurfaceChanged after a resize, and
 * onDrawFrame for every frame in RENDERMODE_CONTINUOUSLY, or once per new surface or size otherwise.
 * Where EGL fails or is not there at all, the thread logs it and ends instead of taking the host
 * down.
 */
public final class RenderThread
  extends Thread
{
  /**
   * Single monitor for every guarded field. Any change that can let the loop go on must call
   * notifyAll on it.
   */
  public final Object lock = new Object();
  /** RENDERMODE_CONTINUOUSLY draws every frame; others draw only after a new surface or size. */
  public int renderMode;
  public final GLSurfaceView.Renderer renderer;
  public final GLSurfaceView.EGLConfigChooser configChooser;
  public final GLSurfaceView.EGLContextFactory contextFactory;
  public final GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
  
  // Guarded by lock
  public SurfaceHolder holder;
  public int width;
  public int height;
  /**
   * Set by surfaceChanged and cleared when the loop takes a frame, so one resize yields exactly
   * one onSurfaceChanged.
   */
  public boolean sizeChanged;
  public boolean paused;
  public boolean exitRequested;
  /**
   * Set only in run's finally block; it releases both blocking callers even if EGL was never set
   * up.
   */
  public boolean exited;
  /**
   * True from a successful startEgl until finishEgl, and it is what surfaceDestroyed waits on.
   */
  public boolean hasEglSurface;
  
  // Used on this thread only
  public EGL10 egl;
  public EGLDisplay display;
  public EGLConfig config;
  public EGLContext context;
  public EGLSurface surface;
  
  public RenderThread(GLSurfaceView.Renderer renderer, GLSurfaceView.EGLConfigChooser configChooser, GLSurfaceView.EGLContextFactory contextFactory, GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory)
  {
    this.renderer = renderer;
    this.configChooser = configChooser;
    this.contextFactory = contextFactory;
    this.surfaceFactory = surfaceFactory;
    setName("RenderThread");
  }
  
  @Override
  public final void run()
  {
    try
    {
      // An interrupt simply ends the thread. Other runtime failures are logged rather than thrown,
      // so they do not reach the host.
      guardedRun();
    }
    catch (InterruptedException e)
    {
    }
    catch (RuntimeException | LinkageError e)
    {
      Log.w("RenderThread", "GL rendering stopped", e);
    }
    finally
    {
      // Teardown after a failed start can throw too. It is swallowed so that exited is still set;
      // otherwise the waiting callers would never return.
      try
      {
        finishEgl();
      }
      catch (RuntimeException | LinkageError e)
      {
      }
      synchronized (lock)
      {
        exited = true;
        hasEglSurface = false;
        lock.notifyAll();
      }
    }
  }
  
  private void guardedRun() throws InterruptedException
  {
    while (true)
    {
      SurfaceHolder target;
      int w;
      int h;
      boolean resized;
      synchronized (lock)
      {
        while (true)
        {
          // Exit is checked first, so a pending request wins over drawing.
          if (exitRequested)
            return;
          // A surface the engine has given up is released here, and the engine waits for that; while
          // paused EGL is let go as well, so that the next frame starts it afresh.
          if ((holder == null || paused) && hasEglSurface)
          {
            finishEgl();
            hasEglSurface = false;
            lock.notifyAll();
          }
          // In the default mode, after the first frame hasEglSurface is true and sizeChanged is
          // false, so the loop waits. A later surfaceChanged sets sizeChanged and lets exactly one
          // more frame through.
          if (!paused && holder != null && width > 0 && height > 0 && (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || sizeChanged || !hasEglSurface))
            break;
          lock.wait();
        }
        // Copies are taken under the lock so that the renderer calls below run without holding it.
        target = holder;
        w = width;
        h = height;
        resized = sizeChanged;
        sizeChanged = false;
      }
      // A null surface means this is the first frame or EGL was just finished for a lost surface
      // or a pause.
      if (surface == null)
      {
        startEgl(target);
        synchronized (lock)
        {
          hasEglSurface = true;
        }
        renderer.onSurfaceCreated((GL10)context.getGL(), config);
        // Forcing resized means every new surface also gets onSurfaceChanged with the current
        // size.
        resized = true;
      }
      GL10 gl = (GL10)context.getGL();
      if (resized)
        renderer.onSurfaceChanged(gl, w, h);
      renderer.onDrawFrame(gl);
      egl.eglSwapBuffers(display, surface);
    }
  }
  
  private void startEgl(SurfaceHolder target)
  {
    egl = (EGL10)EGLContext.getEGL();
    display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if (display == null || display == EGL10.EGL_NO_DISPLAY)
      throw new RuntimeException("eglGetDisplay failed");
    // The two-int array receives the EGL major and minor version, which are not read here.
    if (!egl.eglInitialize(display, new int[2]))
      throw new RuntimeException("eglInitialize failed");
    config = configChooser.chooseConfig(egl, display);
    context = contextFactory.createContext(egl, display, config);
    if (context == null || context == EGL10.EGL_NO_CONTEXT)
    {
      // Clearing the failed handle makes finishEgl skip destroying it; the same is done for the
      // surface below.
      context = null;
      throw new RuntimeException("createContext failed");
    }
    surface = surfaceFactory.createWindowSurface(egl, display, config, target);
    if (surface == null || surface == EGL10.EGL_NO_SURFACE)
    {
      surface = null;
      throw new RuntimeException("createWindowSurface failed");
    }
    if (!egl.eglMakeCurrent(display, surface, surface, context))
      throw new RuntimeException("eglMakeCurrent failed");
  }
  
  private void finishEgl()
  {
    // A null egl means nothing was started or it was already finished, so a repeated call does
    // nothing.
    if (egl == null)
      return;
    if (surface != null)
    {
      // The context and surface are unbound from this thread before they are destroyed.
      egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      surfaceFactory.destroySurface(egl, display, surface);
      surface = null;
    }
    if (context != null)
    {
      contextFactory.destroyContext(egl, display, context);
      context = null;
    }
    egl.eglTerminate(display);
    egl = null;
  }
  
  public final void surfaceCreated(SurfaceHolder surfaceHolder)
  {
    synchronized (lock)
    {
      holder = surfaceHolder;
      lock.notifyAll();
    }
  }
  
  public final void surfaceChanged(int w, int h)
  {
    synchronized (lock)
    {
      width = w;
      height = h;
      sizeChanged = true;
      lock.notifyAll();
    }
  }
  
  /** Returns once the thread has let go of the surface, since the engine frees it next. */
  public final void surfaceDestroyed()
  {
    synchronized (lock)
    {
      holder = null;
      lock.notifyAll();
      // Returns at once if no EGL surface exists. Otherwise it waits until the loop finishes EGL
      // because the holder is null, or until the thread ends.
      while (hasEglSurface && !exited)
      {
        try
        {
          lock.wait();
        }
        catch (InterruptedException e)
        {
          // The interrupt flag is set again so the caller can still see it, and the method returns
          // without waiting further.
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
  
  public final void onPause()
  {
    synchronized (lock)
    {
      paused = true;
      lock.notifyAll();
    }
  }
  
  public final void onResume()
  {
    synchronized (lock)
    {
      paused = false;
      lock.notifyAll();
    }
  }
  
  public final void requestExitAndWait()
  {
    synchronized (lock)
    {
      exitRequested = true;
      lock.notifyAll();
      // isAlive is false for a thread that was never started, so the call returns without waiting.
      while (isAlive() && !exited)
      {
        try
        {
          lock.wait();
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
}
