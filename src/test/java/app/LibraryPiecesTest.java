/*
 * Checks the small shared helpers through their public behaviour: Pair's value equality and text
 * form, NamedRunnable's thread renaming, NamedDaemonThreadFactory's daemon flag,
 * ThrowableSuppressor, and ScrollToRunnable's height threshold. Enclosed runs each nested class
 * under its own runner, so Plain needs no Android while Scroll gets Robolectric's views and main
 * looper.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.threads.NamedDaemonThreadFactory;
import app.threads.NamedRunnable;
import app.ui.ScrollToRunnable;
import app.util.Pair;
import incredible.apps.amazing.cube.lite.SettingsCube;
import throwable.ThrowableSuppressor;

/** The small library pieces: plain JUnit, and Robolectric for the one that needs a view. */
@RunWith(Enclosed.class)
public class LibraryPiecesTest {

    public static class Plain {
        @Test
        public void pairComparesHashesAndPrintsByContents() {
            Pair<String, Integer> pair = new Pair<>("a", 1);
            assertEquals(pair, new Pair<>("a", 1));
            assertEquals(pair.hashCode(), new Pair<>("a", 1).hashCode());
            // Two pairs with both fields null still count as equal, and a null first field differs
            // from a set one.
            assertEquals(new Pair<>(null, null), new Pair<>(null, null));
            assertNotEquals(pair, new Pair<>("a", 2));
            assertNotEquals(pair, new Pair<>(null, 1));
            // A Pair never equals an object of another class, even one equal to its first field.
            assertNotEquals(pair, "a");
            assertEquals("Pair{a 1}", pair.toString());
            // toString prints the two fields separated by a space, with a null field printed as
            // null.
            assertEquals("Pair{null 3}", new Pair<>(null, 3).toString());
        }

        @Test
        public void namedRunnableNamesTheThreadAndRestoresItWhenExecuteThrows() {
            final AtomicReference<String> seen = new AtomicReference<>();
            String before = Thread.currentThread().getName();
            try {
                // The name is a format pattern filled with the remaining arguments, so OkHttp %s
                // #%d with pool and 7 gives OkHttp pool #7.
                new NamedRunnable("OkHttp %s #%d", "pool", 7) {
                    @Override public void execute() {
                        seen.set(Thread.currentThread().getName());
                        throw new IllegalStateException("boom");
                    }
                }.run();
                // Reaching this line would mean run swallowed the exception, but it must propagate
                // after the name is restored.
                fail();
            } catch (IllegalStateException expected) {
                assertEquals("OkHttp pool #7", seen.get());
                assertEquals(before, Thread.currentThread().getName());
            }
        }

        @Test
        public void threadFactoryNamesThreadsAndSetsDaemon() throws Exception {
            final AtomicReference<String> ran = new AtomicReference<>();
            Thread thread = new NamedDaemonThreadFactory("worker", true).newThread(new Runnable() {
                @Override public void run() {
                    ran.set(Thread.currentThread().getName());
                }
            });
            assertTrue(thread.isDaemon());
            thread.start();
            thread.join();
            assertEquals("worker", ran.get());
            // Any Runnable works here, even the finished thread, since only the daemon flag is
            // checked.
            assertFalse(new NamedDaemonThreadFactory("worker", false).newThread(thread).isDaemon());
        }

        @Test
        public void suppressorAddsTheSuppressedException() {
            Exception cause = new Exception("cause"), other = new Exception("other");
            new ThrowableSuppressor().addSuppressed(cause, other);
            // The cause's suppressed list holds exactly the other exception.
            assertArrayEquals(new Throwable[] {other}, cause.getSuppressed());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Scroll {
        @Test
        public void scrollsTheSettingsOnlyOnAShortScreen() {
            Context context = RuntimeEnvironment.getApplication();
            ScrollView view = new ScrollView(context);
            View settings = new View(context);
            // A child 3000 tall inside an 800-tall view gives the ScrollView room to scroll to
            // 300.
            settings.setMinimumHeight(3000);
            view.addView(settings);
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
            // ScrollToRunnable works on the static SettingsCube fields, not on a view passed to
            // it.
            SettingsCube.scrollView = view;
            // The usable height, screen minus action bar, is exactly 1800 here, equal to the first
            // argument, so no scroll happens.
            SettingsCube.screenHeight = 1800 + SettingsCube.actionBarHeight;
            new ScrollToRunnable(1800, 300).run();
            settle(view);
            assertEquals(0, view.getScrollY());
            // One pixel less makes the usable height 1799, under 1800, so the view scrolls to 300.
            SettingsCube.screenHeight = 1799 + SettingsCube.actionBarHeight;
            new ScrollToRunnable(1800, 300).run();
            settle(view);
            assertEquals(300, view.getScrollY());
        }

        private static void settle(ScrollView view) {
            // Advancing the main looper clock lets any smooth scroll run out. computeScroll then
            // applies the scroller's final position, so getScrollY reflects it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            view.computeScroll();
        }
    }
}
