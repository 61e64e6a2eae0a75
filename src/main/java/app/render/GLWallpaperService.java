/*
 * Base wallpaper service whose engine forwards the surface lifecycle and visibility to a
 * RenderThread. Visibility maps to resume or pause, surface creation and size go to the thread,
 * and surface loss and engine destruction block until the thread has let go. Each forward happens
 * before the matching super call, except for onDestroy.
 */
package app.render;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper service whose engines draw with OpenGL ES on a RenderThread.
 */
public abstract class GLWallpaperService
  extends WallpaperService
{
  /**
   * Hands its surface and visibility to renderThread, which a subclass creates and starts. An
   * engine without a thread draws nothing.
   */
  public class GLEngine
    extends WallpaperService.Engine
  {
    public RenderThread renderThread;
    /**
     * Kept on the engine next to renderThread; none of these three are read in this class.
     */
    public GLSurfaceView.EGLConfigChooser configChooser;
    public GLSurfaceView.EGLContextFactory contextFactory;
    public GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
    
    @Override
    public void onVisibilityChanged(boolean visible)
    {
      if (renderThread != null)
      {
        // Hiding the wallpaper pauses the thread, which also releases EGL; showing it again starts
        // EGL afresh for the next frame.
        if (visible)
          renderThread.onResume();
        else
          renderThread.onPause();
      }
      super.onVisibilityChanged(visible);
    }
    
    @Override
    public void onSurfaceCreated(SurfaceHolder holder)
    {
      if (renderThread != null)
        renderThread.surfaceCreated(holder);
      super.onSurfaceCreated(holder);
    }
    
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
      if (renderThread != null)
        renderThread.surfaceChanged(width, height);
      super.onSurfaceChanged(holder, format, width, height);
    }
    
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder)
    {
      // This blocks until the thread has released its EGL surface, so the surface is still valid
      // while it is torn down before super runs.
      if (renderThread != null)
        renderThread.surfaceDestroyed();
      super.onSurfaceDestroyed(holder);
    }
    
    @Override
    public void onDestroy()
    {
      super.onDestroy();
      // The engine is torn down first, and then the call waits until the render thread has ended.
      if (renderThread != null)
        renderThread.requestExitAndWait();
    }
  }
}
