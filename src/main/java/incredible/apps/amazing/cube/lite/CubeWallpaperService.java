/*
 * Live wallpaper service whose engines draw a cube with OpenGL on a separate render thread and let
 * the user turn it by dragging. Each engine's constructor builds the CubeRenderer and RenderThread
 * only when the "licensed" flag in the "mysharedpref" file is true; otherwise renderer stays null
 * and touch input is ignored. onCreate hooks the engine up to preferences, touch and the
 * accelerometer, and onDestroy removes the sensor and touch hookup and drops the renderer. Drags
 * write rotation values straight into public fields of the renderer object that the render thread
 * was given.
 */
package incredible.apps.amazing.cube.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.render.BaseConfigChooser;
import app.render.CubeRenderer;
import app.render.EglContextFactory;
import app.render.EglSurfaceFactory;
import app.render.GLWallpaperService;
import app.render.RenderThread;

public class CubeWallpaperService extends GLWallpaperService {
    /**
     * Held by the service rather than the engine, so every engine's onCreate overwrites these same
     * two references.
     */
    public SharedPreferences preferences;
    public SensorManager sensorManager;

    @Override
    public final Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public final class WallpaperEngine extends GLWallpaperService.GLEngine implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Null when the license flag was false at construction and after onDestroy; onTouchEvent
         * checks for null before using it.
         */
        public CubeRenderer renderer;

        public WallpaperEngine() {
            super();

            // Home.onCreate writes this flag as true; until then the default false leaves the
            // engine with no renderer and no render thread.
            boolean z = getSharedPreferences("mysharedpref", 0).getBoolean("licensed", false);
            if (z == true) {
                renderer = new CubeRenderer();
                renderer.context = getBaseContext();
                CubeRenderer renderer = this.renderer;
                // Guards against attaching a second render thread to the same engine.
                if (renderThread != null) {
                    throw new IllegalStateException("setRenderer has already been called for this instance.");
                }
                // Each factory keeps any value already set and only otherwise gets a default: an
                // RGB565 config chooser and the plain EGL context and surface factories.
                if (configChooser == null) {
                    configChooser = new BaseConfigChooser.Rgb565Chooser();
                }
                if (contextFactory == null) {
                    contextFactory = new EglContextFactory();
                }
                if (surfaceFactory == null) {
                    surfaceFactory = new EglSurfaceFactory();
                }
                // The thread is created only after all three factories are non-null, because they
                // are passed in at construction.
                renderThread = new RenderThread(renderer, configChooser, contextFactory, surfaceFactory);
                (renderThread).start();
                RenderThread t = renderThread;
                if (t != null) {
                    // Switch the render thread to mode 1 and wake it up
                    synchronized (t.lock) {
                        t.renderMode = 1;
                        t.lock.notifyAll();
                    }
                }
            }

        }

        @Override
        public final void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Uses the application's default preferences, the same store that Home and App read
            // and write.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferences.registerOnSharedPreferenceChangeListener(this);
            SharedPreferences sharedPreferences = preferences;
            // Touch delivery must be on for onTouchEvent to be called at all.
            setTouchEventsEnabled(true);
            sensorManager = (SensorManager) getSystemService(
                    Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // SENSOR_DELAY_GAME asks for a faster update rate than the normal delay.
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);

        }

        @Override
        public final void onDestroy() {
            // Sensor updates stop and the renderer is dropped before the base engine is destroyed;
            // any later touch returns early at the null check.
            sensorManager.unregisterListener(this);
            this.renderer = null;
            setTouchEventsEnabled(false);
            super.onDestroy();
        }

        @Override
        public final void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            CubeRenderer renderer = this.renderer;
            if (renderer == null) {
                return;
            }
            float x = event.getX();
            float y = event.getY();
            // A new touch starts the drag from where the finger lands.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                renderer.lastTouchX = x;
                renderer.lastTouchY = y;
            }
            // Dragging rotates the cube
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Deltas are measured from the last accepted point, so each move adds only the
                // change since the previous one. Vertical motion drives rotationX and horizontal
                // motion drives rotationY: a move of dx 30 and dy -15 adds 6 to rotationY and
                // subtracts 3 from rotationX.
                float dx = x - renderer.lastTouchX;
                float dy = y - renderer.lastTouchY;
                // Moves with a negative y are skipped, and since the last point is then left
                // unchanged, the next accepted move carries their distance too.
                if (!(y < 0)) {
                    renderer.rotationX = dy * 0.2F + renderer.rotationX;
                    renderer.rotationY = dx * 0.2F + renderer.rotationY;
                    renderer.lastTouchX = x;
                    renderer.lastTouchY = y;
                }
            }
        }

        @Override
        public final void onSensorChanged(SensorEvent event) {

        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }

    }
}
