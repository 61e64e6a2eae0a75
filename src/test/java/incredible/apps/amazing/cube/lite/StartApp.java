/*
 * Launches the app's launcher activity with the launch intent the package manager reports, using
 * the real AsyncTask thread pool. It waits for the screen's background work, then renders the
 * window into a 480 by 800 PNG under target, named after the activity. Finally it prints the
 * visible texts to standard output. Nothing is asserted: the picture and the text dump are the
 * output.
 */
package incredible.apps.amazing.cube.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app as a launcher does, on Robolectric as its host: `mvn test -Dtest=StartApp`.
 * Not a test of its own (surefire's default pattern passes it over).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by the name in the launch intent, so whichever activity the manifest
        // marks for launch is the one built.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Runs the main looper until the background work that the screen started is done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Each pass idles the main looper so that results posted by finished tasks run, then
        // sleeps 20 ms. It stops when the pool has no running or queued task, or after 60 seconds;
        // the idle after the loop delivers anything the last task posted.
        long end = System.currentTimeMillis() + 60000;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800 before drawing, so the
        // picture has that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target", launcher.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + " (" + app.getClass().getName()
                + "); screenshot: " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the view tree depth first and prints each shown TextView with non-empty text, indented
     * two spaces; Buttons are TextViews, so their labels are printed too.
     */
    private static void printTexts(View view)
    {
        if (view instanceof TextView && view.isShown()
                && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
