/*
 * Runs the themes screen (ThemesAcitvity) under Robolectric against an HTTP server on loopback
 * that serves a fresh temp folder. Each test writes list.json, theme zips and PNG thumbnails into
 * that folder, points the "themeserverurl" preference at it, and launches the activity. Background
 * work is awaited with waitFor, which alternates real sleeps with main-looper time. Downloads are
 * run by taking the service intent the activity started and running DownloadIntentService by hand
 * on the test thread. unpack fills the app's storage the way a finished download would, so themes
 * can count as installed before launch.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.StorageUtils;
import incredible.apps.amazing.cube.lite.R;
import themeserver.ThemeServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The themes screen against a local theme server (themeserver.ThemeServer). */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /**
     * A new test object, and so a new server on a new port, is made for every test; setUp starts
     * it and tearDown stops it.
     */
    private final ThemeServer server = new ThemeServer();
    private Application app;
    private SharedPreferences prefs;
    /**
     * Files written here after start are still served, because the server reads each file when it
     * is requested.
     */
    private File site;
    /**
     * Ends with a slash, so a folder name appends directly, e.g. base + "blue_sky.png". The
     * unreachable-server test overwrites it before launching.
     */
    private String base;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        site = Files.createTempDirectory("themesite").toFile();
        base = server.start(site);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Solid-colour PNG, width pixels wide and 5 high. Thumbnails are 7 wide and faces 6 wide, so a
     * loaded image can be told apart by its width.
     */
    private static byte[] png(int width, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < 5; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Puts a theme's zip and thumbnail on the server; returns its list entry. */
    private String theme(String folder, boolean pro) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            // Six entries, amazing1 to amazing6, each shaded 0x202020 * i: i = 1 gives 0x202020
            // and i = 6 gives 0xC0C0C0, all within 24-bit RGB.
            for (int i = 1; i <= 6; i++) {
                zos.putNextEntry(new ZipEntry("amazing" + i));
                zos.write(png(6, 0x202020 * i));
            }
        }
        Files.write(new File(site, folder + ".zip").toPath(), zip.toByteArray());
        Files.write(new File(site, folder + ".png").toPath(), png(7, 0x3366cc));
        // urlThumb and downloadwallpaper are absolute URLs under base, folder is the bare name,
        // and %b writes ispro unquoted; theme("red_one", true) gives
        // ...,"folder":"red_one","ispro":true}.
        return String.format("{\"name\":\"%s\",\"urlThumb\":\"%s.png\",\"downloadwallpaper\":\"%s.zip\","
                + "\"folder\":\"%s\",\"ispro\":%b}", folder, base + folder, base + folder, folder, pro);
    }

    /** Unpacks the six faces of a theme into the app's storage, as a finished download does. */
    private void unpack(String folder) throws IOException {
        // The folder is appended to the base dir with no separator added, the same form the apply
        // test uses for its expected face paths.
        File dir = new File(StorageUtils.getBaseDir(app) + folder);
        dir.mkdirs();
        for (int i = 1; i <= 6; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "amazing" + i))) {
                out.write(png(6, 0x202020 * i));
            }
        }
    }

    /**
     * An empty argument list gives {"themes":[]}. commit() writes the URL synchronously, so it is
     * in place before setup() creates, starts and resumes the activity.
     */
    private ThemesAcitvity launch(String... themes) throws Exception {
        Files.write(new File(site, "list.json").toPath(),
                ("{\"themes\":[" + String.join(",", themes) + "]}").getBytes("UTF-8"));
        prefs.edit().putString("themeserverurl", base + "list.json").commit();
        return Robolectric.buildActivity(ThemesAcitvity.class).setup().get();
    }

    /**
     * Up to 200 rounds of 25 ms real sleep plus 25 ms of main-looper time, about 5 s in all.
     * Background threads get time to finish and their posted main-thread work gets to run; it
     * fails if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadTabListsServerThemes() throws Exception {
        unpack("blue_sky");
        unpack("green_day");
        prefs.edit().putString("themefolder", "green_day").commit();
        ThemesAcitvity a = launch(theme("red_one", true), theme("blue_sky", false), theme("green_day", false));
        waitFor(() -> a.themeAdapter != null);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        int[] labels = {R.string.download_text, R.string.apply_text, R.string.applied_text};
        String[] names = {"red_one", "blue_sky", "green_day"};
        View first = null;
        for (int i = 0; i < 3; i++) {
            View row = a.themeAdapter.getView(i, null, a.themeGrid);
            first = first == null ? row : first;
            assertEquals(names[i], text(row, R.id.text));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tvpro).getVisibility());
            assertEquals(a.getString(labels[i]), text(row, R.id.downloadapply));
        }
        ImageView thumb = first.findViewById(R.id.image);
        // The thumbnail loads asynchronously; width 7 proves the served thumbnail was decoded, not
        // a 6-wide face.
        waitFor(() -> {
            Drawable d = thumb.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
        });
    }

    @Test
    public void unreachableServerHidesProgressAndScreenStaysUsable() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Set before launch so list.json is requested from the silent port; the server started
            // in setUp goes unused.
            base = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ThemesAcitvity a = launch();
            a.findViewById(R.id.radioDownloadTheme).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            silent.close(); // the pending connection is dropped after the download tab is laid out
            waitFor(() -> a.progressBar.getVisibility() == View.GONE);
            assertNull(crash.get());
            a.findViewById(R.id.radioInstalledTheme).performClick();
            assertEquals(View.VISIBLE, a.defaultThemesLayout.getVisibility());
        } finally {
            // Restores the default handler so later tests do not report into this test's
            // reference.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void downloadUnpacksThemeAndPremiumOffersPro() throws Exception {
        ThemesAcitvity a = launch(theme("blue_sky", false), theme("red_one", true));
        waitFor(() -> a.themeAdapter != null && a.downloadedAdapter != null);
        View row = a.themeAdapter.getView(0, null, a.themeGrid);
        ProgressBar bar = row.findViewById(R.id.pd);
        // Row 0 is blue_sky, not pro: the click shows its bar and starts DownloadIntentService.
        // handleIntent then fetches the zip from the local server synchronously on the test
        // thread.
        row.findViewById(R.id.downloadapply).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DownloadIntentService.class, intent).create().handleIntent();
        // Delivers the progress and completion work the service posted to the main thread, before
        // the row is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, bar.getProgress());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(a.getString(R.string.apply_text), text(row, R.id.downloadapply));
        assertTrue(StorageUtils.isDataReady(app, "blue_sky"));
        // Two entries: "Default" at index 0, then the newly unpacked blue_sky.
        assertEquals(2, a.downloadedAdapter.getCount());
        assertEquals("blue_sky", a.downloadedAdapter.getItem(1).folderName);
        assertTrue(a.progressBar == a.findViewById(R.id.progress_bar));

        // Row 1 is red_one, a pro theme: it must open the pro-version dialog and start no service.
        a.themeAdapter.getView(1, null, a.themeGrid).findViewById(R.id.downloadapply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.go_for_proversion), message.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void applyingDownloadedThemeSetsFacesAndMarksBothTabs() throws Exception {
        unpack("blue_sky");
        ThemesAcitvity a = launch(theme("blue_sky", false));
        waitFor(() -> a.themeAdapter != null && a.downloadedAdapter != null);
        assertEquals(2, a.downloadedAdapter.getCount());
        assertEquals("Default", a.downloadedAdapter.getItem(0).folderName);
        a.downloadedAdapter.getView(1, null, a.downloadedGrid).findViewById(R.id.tvapply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs.getString("mprefdefaultOuter6", null) != null);
        assertEquals("blue_sky", prefs.getString("themefolder", null));
        // Expected path for face i is base dir + "blue_sky/amazing" + i, e.g.
        // ".../blue_sky/amazing1"; the inner and outer keys of each of the six faces must both
        // hold it.
        String dir = StorageUtils.getBaseDir(app) + "blue_sky/amazing";
        for (int i = 1; i <= 6; i++) {
            assertEquals(dir + i, prefs.getString("mprefdefaultinner" + i, null));
            assertEquals(dir + i, prefs.getString("mprefdefaultOuter" + i, null));
        }
        // Applying moves the applied mark from Default to blue_sky, and the download tab row shows
        // applied too.
        assertEquals(a.getString(R.string.apply_text), a.downloadedAdapter.getItem(0).statusText);
        assertEquals(a.getString(R.string.applied_text), a.downloadedAdapter.getItem(1).statusText);
        View row = a.themeAdapter.getView(0, null, a.themeGrid);
        assertEquals(a.getString(R.string.applied_text), text(row, R.id.downloadapply));
    }

    @Test
    public void downloadedZipMakesItsFoldersInsideTheTheme() throws Exception {
        ThemesAcitvity a = launch(theme("blue_sky", false));
        // Replaces the zip theme() wrote after launch but before the download, so the zip served
        // holds a "faces/" directory entry and "faces/amazing1".
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(site, "blue_sky.zip")))) {
            zos.putNextEntry(new ZipEntry("faces/"));
            zos.putNextEntry(new ZipEntry("faces/amazing1"));
            zos.write(png(6, 0));
        }
        waitFor(() -> a.themeAdapter != null);
        View row = a.themeAdapter.getView(0, null, a.themeGrid);
        row.findViewById(R.id.downloadapply).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DownloadIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(StorageUtils.getBaseDir(app) + "blue_sky/faces/amazing1").isFile());
        assertEquals(a.getString(R.string.apply_text), text(row, R.id.downloadapply));
    }

    @Test
    public void grantingStorageOnFirstRequestListsDownloadedThemes() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            unpack("blue_sky");
            ThemesAcitvity a = launch();
            PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            // No downloaded adapter exists until storage access is granted.
            assertNull(a.downloadedAdapter);
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // The grant is made in the shadow application and the result delivered by hand, with
            // one PERMISSION_GRANTED for the request.
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            waitFor(() -> a.downloadedAdapter != null);
            assertEquals("blue_sky", a.downloadedAdapter.getItem(1).folderName);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void themeWithoutThumbnailIsListed() throws Exception {
        // Renaming the key leaves the entry with no urlThumb field, yet its row must still be
        // built with its name.
        ThemesAcitvity a = launch(theme("blue_sky", false).replace("\"urlThumb\"", "\"noThumb\""));
        waitFor(() -> a.themeAdapter != null);
        assertEquals("blue_sky", text(a.themeAdapter.getView(0, null, a.themeGrid), R.id.text));
    }
}
