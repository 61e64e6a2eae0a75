/*
 * Drives the cube's renderers, wallpaper engine and screens under Robolectric. It uses a GL10
 * proxy that records every GL call instead of drawing. Every proxy from gl() writes into the same
 * calls, alpha and drawnAlphas fields, so tests clear them just before the calls they count. The
 * tests check the drag-to-rotation arithmetic, the settings read from default shared preferences,
 * the number of faces drawn per frame, the screenshot save, share and restore flow, and the
 * preview dialog.
 */
package incredible.apps.amazing.cube.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.render.CubeRenderer;
import app.render.CubeRenderer2;
import app.ui.ScreenshotDialogFragment;
import incredible.apps.amazing.cube.lite.cubecontrol.CubeControlActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CubeTest
{
    /**
     * Names of every GL10 method called on any proxy from gl(), in call order. Tests count entries
     * with Collections.frequency, so they clear the list before the stretch they measure.
     */
    private final List<String> calls = new ArrayList<>();
    /** The alpha of the current colour at each glDrawArrays. */
    private final List<Float> drawnAlphas = new ArrayList<>();
    /**
     * Alpha from the most recent glColor4f, copied into drawnAlphas at each draw. It lives on the
     * test instance, so it carries over from one proxy to the next.
     */
    private float alpha;

    /** A GL10 that records the names of the calls; glReadPixels reads opaque red. */
    private GL10 gl()
    {
        // Every GL10 method goes through this one handler, so a method with no special case is
        // only recorded.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
            calls.add(m.getName());
            if (m.getName().equals("glColor4f"))
                alpha = (Float) a[3];
            if (m.getName().equals("glDrawArrays"))
                drawnAlphas.add(alpha);
            // The seventh argument of glReadPixels is the pixel buffer. Filling every remaining
            // slot gives the screenshot one known colour at all positions, which
            // screenshotIsSavedSharedAndRated reads back.
            if (m.getName().equals("glReadPixels"))
                while (((IntBuffer) a[6]).hasRemaining())
                    ((IntBuffer) a[6]).put(0xFF0000FF);
            // Methods returning int get 0, so unboxing the proxy's result cannot fail on null;
            // void and object returns get null.
            return m.getReturnType() == int.class ? 0 : null;
        });
    }

    /**
     * Sends a move with no preceding down, so the engine measures it from whatever touch position
     * it last held.
     */
    private void drag(CubeWallpaperService.WallpaperEngine engine, float x, float y)
    {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    @Test
    public void liveWallpaperRendersOnceLicensedAndDragRotates() throws Exception
    {
        CubeWallpaperService service = Robolectric.buildService(CubeWallpaperService.class).create().get();
        CubeWallpaperService.WallpaperEngine engine = (CubeWallpaperService.WallpaperEngine) service.onCreateEngine();
        // Before Home has been set up, the engine has neither a renderer nor a thread, and the
        // drag below must do nothing harmful without a renderer.
        assertNull(engine.renderer);
        assertNull(engine.renderThread);
        engine.onCreate(engine.getSurfaceHolder());
        drag(engine, 10, 10);
        engine.onDestroy();

        // Once Home has been set up, the next engine is expected to start a live render thread
        // that shares the engine's renderer.
        Robolectric.buildActivity(Home.class).setup();
        engine = (CubeWallpaperService.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        assertTrue(engine.renderThread.isAlive());
        assertSame(engine.renderer, engine.renderThread.renderer);
        assertEquals(1, engine.renderThread.renderMode);
        drag(engine, 100, 50);
        drag(engine, 150, 40);
        // The expected angles fit 0.2 per pixel, measured from (0, 0). The two moves add up to dx
        // 150 and dy 40, giving 150 × 0.2 = 30 about Y and 40 × 0.2 = 8 about X.
        assertEquals(30f, engine.renderer.rotationY, 1e-4);
        assertEquals(8f, engine.renderer.rotationX, 1e-4);
        // A new touch elsewhere starts its drag where it lands.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        drag(engine, 310, 300);
        // Only the 10 px move after the down counts: 30 + 10 × 0.2 = 32. There is no vertical
        // motion, so the X angle stays 8.
        assertEquals(32f, engine.renderer.rotationY, 1e-4);
        assertEquals(8f, engine.renderer.rotationX, 1e-4);
        // The host has no EGL: the thread gives up on the surface without taking the host down.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 64, 64);
        engine.onVisibilityChanged(true);
        // onDestroy must end the render thread. The join waits up to five seconds, so a thread
        // stuck on the surface fails the test instead of hanging it.
        engine.onDestroy();
        engine.renderThread.join(5000);
        assertFalse(engine.renderThread.isAlive());
    }

    @Test
    public void renderersTakeSettingsAndDrawBothCubes()
    {
        // Robolectric gives each test fresh shared preferences, so only the values written here
        // are set.
        Application app = RuntimeEnvironment.getApplication();
        // The speed and brightness values come back as tenths (3 → 0.3, 8 → 0.8). "specialred"
        // becomes a fixed colour with red 1 and green 0, and "10second" becomes a ten-second
        // interval. The custom inner path names a file that does not exist.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("cubespeed", 7)
                .putInt("xaxisspeedvalue", 3).putInt("yaxisspeeddvalue", 8).putInt("brighnessofcube", 8)
                .putBoolean("outercubetransparent", false).putString("mprefcolorkey", "specialred")
                .putString("mprefcolortimekey", "10second").putBoolean("mprefouter2", false)
                .putBoolean("mprefchoosecustominner", true).putString("innerimg1path", "/nonexistent.png").commit();
        CubeRenderer r = new CubeRenderer();
        r.context = app;
        r.onSurfaceCreated(gl(), null);
        // Twelve texture uploads are expected even though the custom inner image file is missing.
        assertEquals(12, Collections.frequency(calls, "glTexImage2D"));
        assertEquals(-4f, r.cameraZ, 0);
        assertEquals(0.3f, r.spinXSpeed, 1e-6);
        assertEquals(0.8f, r.spinYSpeed, 1e-6);
        assertEquals(0.8f, r.alpha, 1e-6);
        assertFalse(r.outerTransparent);
        assertTrue(r.colorEnabled);
        assertEquals(1f, r.fixedColor[0], 0);
        assertEquals(0f, r.fixedColor[1], 0);
        assertEquals(10, r.colorIntervalSeconds);
        calls.clear();
        // One frame is drawn, so rotationY advances by exactly spinYSpeed: 0 + 0.8 = 0.8.
        r.onDrawFrame(gl());
        // The outer cube's second face is switched off.
        assertEquals(11, Collections.frequency(calls, "glDrawArrays"));
        assertEquals(0.8f, r.rotationY, 1e-6);

        // CubeRenderer2 reads the same keys into differently named fields and must draw the same
        // 11 faces.
        CubeRenderer2 r2 = new CubeRenderer2(null);
        r2.context = app;
        calls.clear();
        r2.onSurfaceCreated(gl(), null);
        assertEquals(12, Collections.frequency(calls, "glTexImage2D"));
        assertEquals(-4f, r2.cameraZ, 0);
        assertEquals(0.8f, r2.brightness, 1e-6);
        assertEquals(0.3f, r2.speedX, 1e-6);
        assertEquals(0.8f, r2.speedY, 1e-6);
        assertFalse(r2.outerTransparent);
        assertTrue(r2.colorChangeEnabled);
        assertEquals(0f, r2.fixedColor[2], 0);
        assertEquals(10, r2.colorIntervalSeconds);
        calls.clear();
        r2.onDrawFrame(gl());
        assertEquals(11, Collections.frequency(calls, "glDrawArrays"));
    }

    @Test
    public void transparentInnerCubeKeepsItsOwnColour() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mprefcolorkey", "specialred")
                .putBoolean("innercubetransparent", true).commit();
        CubeRenderer r = new CubeRenderer();
        r.context = app;
        CubeRenderer2 r2 = new CubeRenderer2(null);
        r2.context = app;
        // Both renderers go through identical checks via the GLSurfaceView.Renderer interface.
        for (GLSurfaceView.Renderer renderer : new GLSurfaceView.Renderer[] { r, r2 })
        {
            renderer.onSurfaceCreated(gl(), null);
            // Lets the clock move on between onSurfaceCreated and the first frame.
            Thread.sleep(2);
            drawnAlphas.clear();
            // The frame that changes the colour and the one after it: outer faces first, then inner.
            renderer.onDrawFrame(gl());
            renderer.onDrawFrame(gl());
            // Expected alphas per frame are six outer faces at 0.9, then six inner faces at 0.5.
            // Both frames must match, so the colour change must not disturb the inner cube's
            // transparency.
            List<Float> frame = new ArrayList<>(Collections.nCopies(6, 0.9f));
            frame.addAll(Collections.nCopies(6, 0.5f));
            assertEquals(frame, drawnAlphas.subList(0, 12));
            assertEquals(frame, drawnAlphas.subList(12, 24));
        }
    }

    @Test
    public void screenshotIsSavedSharedAndRated() throws Exception
    {
        // As on a device, Pictures lies under the storage root that the FileProvider exposes.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ActivityController<ScreenShotActivityCube> controller = Robolectric.buildActivity(ScreenShotActivityCube.class).setup();
        ScreenShotActivityCube a = controller.get();
        // A first move from (0, 0) to (50, 40) gives 50 × 0.2 = 10 about Y and 40 × 0.2 = 8 about
        // X, the same scale as the wallpaper engine.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 40, 0));
        assertEquals(10f, a.renderer.rotationY, 1e-4);
        assertEquals(8f, a.renderer.rotationX, 1e-4);
        // After the down at (200, 200), the 10 px move adds 2, so rotationY becomes 12.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 210, 200, 0));
        assertEquals(12f, a.renderer.rotationY, 1e-4);

        // The capture item plays the click sound through the static soundPool and shows the
        // progress dialog. The picture itself is taken only when the renderer next draws a frame.
        assertTrue(shadowOf(a).clickMenuItem(R.id.click));
        assertTrue(shadowOf(ScreenShotActivityCube.soundPool).wasResourcePlayed(R.raw.camera_click));
        assertTrue(a.progressDialog.isShowing());
        GL10 gl = gl();
        // The surface is created and sized to 100 × 80 before the frame is drawn, and both pixels
        // checked below lie inside that size.
        a.renderer.onSurfaceCreated(gl, null);
        a.renderer.onSurfaceChanged(gl, 100, 80);
        a.renderer.onDrawFrame(gl);
        // Idling the main looper delivers the capture result. The progress dialog closes and the
        // static captureNext flag is cleared for the next request.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.progressDialog.isShowing());
        assertFalse(CubeRenderer2.captureNext);

        ScreenshotDialogFragment f = (ScreenshotDialogFragment) a.getSupportFragmentManager().findFragmentByTag("screenshot");
        File png = new File(f.imagePath);
        assertTrue(png.getName().endsWith(".png"));
        assertTrue(png.length() > 0);
        // Pixel (0, 0) comes from the glReadPixels fill, while (70, 50) must differ because the
        // watermark is drawn there.
        assertEquals(0xFFFF0000, f.screenshot.getPixel(0, 0));
        assertNotEquals(0xFFFF0000, f.screenshot.getPixel(70, 50)); // the watermark
        // Share wraps the send intent in a chooser. The stream URI must use the package's
        // FileProvider authority and end with the saved file's name.
        f.getDialog().findViewById(R.id.button_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(a.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(png.getName()));
        f.getDialog().findViewById(R.id.button_rateus).performClick();
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

        // A recreated screen shows the saved picture again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        a = controller.get();
        // The recreated activity finds the fragment by its tag. The fragment must still show the
        // same path with its pixels loaded again.
        f = (ScreenshotDialogFragment) a.getSupportFragmentManager().findFragmentByTag("screenshot");
        assertTrue(f.getDialog().isShowing());
        assertEquals(png.getPath(), f.imagePath);
        assertEquals(0xFFFF0000, f.screenshot.getPixel(0, 0));
        // The recreated activity has a new renderer, so its surface is set up again before the
        // failing capture below.
        a.renderer.onSurfaceCreated(gl, null);
        a.renderer.onSurfaceChanged(gl, 100, 80);

        // A file that cannot be written is not offered: a plain file stands where the folder goes.
        f.dismiss();
        // Emptying and deleting the folder, then creating a plain file under its name, makes the
        // next save fail.
        for (File old : png.getParentFile().listFiles())
            old.delete();
        png.getParentFile().delete();
        assertTrue(png.getParentFile().createNewFile());
        assertTrue(shadowOf(a).clickMenuItem(R.id.click));
        a.renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        // After a failed save the progress dialog still closes, but no screenshot fragment is
        // added.
        assertFalse(a.progressDialog.isShowing());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("screenshot"));
    }

    @Test
    public void previewDialogShowsCubeWithOk()
    {
        // The preview item is expected to show a DialogFragment tagged preview. Its AlertDialog
        // holds a GLSurfaceView and an OK button that closes it.
        CubeControlActivity a = Robolectric.buildActivity(CubeControlActivity.class).setup().get();
        assertTrue(shadowOf(a).clickMenuItem(R.id.preview));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("preview")).getDialog();
        assertTrue(d.isShowing());
        assertTrue(d.findViewById(R.id.glsurfaceview) instanceof GLSurfaceView);
        assertEquals(a.getString(R.string.ok), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }
}
