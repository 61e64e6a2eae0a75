/*
 * Tests the steps that turn source pictures into cube face files. These are saving six default
 * faces, reshaping and bordering faces from the settings dialogs, applying effects from the
 * effects screen, and the pixel rules of the filter and shape helpers. SETS names, per face set,
 * the preference keys and file names each step reads or writes. Helpers choose a set, open a
 * dialog, read a face back and wait for background work. The screens work in AsyncTasks, so every
 * action is followed by settle() before files or preferences are checked.
 */
package incredible.apps.amazing.cube.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import app.colorpicker.ColorPickerDialog;
import effect.EffectFilters;
import image.ImageSaver;
import incredible.apps.amazing.cube.lite.effects.EffectSelectionScreen;

@RunWith(RobolectricTestRunner.class)
public class ImagePipelineTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences shared by every screen under test, written directly to choose a face
     * set.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The four face sets: custom flag, shape key, border colour key, source key, output key, file name. */
    private static final String[][] SETS = {
            { "mprefchoosecustomouter", "mprefshapeselectionoutercubedefault", "outerBorderColordefault",
                    "mprefdefaultimg%d", "mprefdefaultOuter%d", "outer%dDeModified" },
            { "mprefchoosecustominner", "mprefshapeselectioninnercubedefault", "innerBorderColordefault",
                    "mprefdefaultimg%d", "mprefdefaultinner%d", "inner%dDeModified" },
            { "mprefchoosecustomouter", "mprefshapeselectionoutercube", "outerBorderColor",
                    "outerrealimg%dpath", "ouerimg%dpath", "outer%dModified" },
            { "mprefchoosecustominner", "mprefshapeselectioninnercube", "innerBorderColor",
                    "innerrealimg%dpath", "innerimg%dpath", "inner%dModified" } };
    /**
     * Indexed by s % 2: the SettingsCube rows that open the outer and inner shape dialogs, and
     * below them the outer and inner border colour pickers.
     */
    private static final int[] SHAPE_ROWS = { R.id.rlselectoutershapenstle, R.id.rlselectinnershapenstle };
    private static final int[] COLOUR_ROWS = { R.id.rlselectouterbordercolor, R.id.rlselectinnerbordercolor };

    @Test
    public void homeAndSettingsSaveTheSixDefaultFacesOnce() throws Exception
    {
        // Home and SettingsCube must each do the default save on their own, so the preferences are
        // cleared before each one.
        for (Class<? extends Activity> screen : new Class[] { Home.class, SettingsCube.class })
        {
            prefs.edit().clear().commit();
            // The licensed flag is kept in the mysharedpref file, which the clear above does not
            // touch.
            app.getSharedPreferences("mysharedpref", 0).edit().putBoolean("licensed", true).commit();
            Robolectric.buildActivity(screen).setup();
            settle();
            assertTrue(prefs.getBoolean("allimagesaved", false));
            for (int n = 1; n <= 6; n++)
            {
                // One file serves as default face n, inner face n and outer face n, and its centre
                // pixel must match drawable amazing n.
                String path = prefs.getString("mprefdefaultimg" + n, null);
                assertEquals(path, prefs.getString("mprefdefaultinner" + n, null));
                assertEquals(path, prefs.getString("mprefdefaultOuter" + n, null));
                int res = app.getResources().getIdentifier("amazing" + n, "drawable", app.getPackageName());
                assertEquals(centre(BitmapFactory.decodeResource(app.getResources(), res)), centre(decode(path)));
                // Backdating the files lets the second launch show that it skips the save, since a
                // rewrite would move face 6's time off 1000.
                new File(path).setLastModified(1000);
            }
            Robolectric.buildActivity(screen).setup();
            settle();
            assertEquals(1000, new File(prefs.getString("mprefdefaultimg6", null)).lastModified());
        }
    }

    @Test
    public void shapeDialogsStoreShapesZeroAndOneAndOfferProForTheRest() throws Exception
    {
        for (int s = 0; s < 4; s++)
        {
            SettingsCube cube = settingsFor(s);
            // Shape 1 is expected to give each face a blue corner pixel while keeping the source's
            // centre.
            pick(cube, SHAPE_ROWS[s % 2], 1);
            assertEquals(1, prefs.getInt(SETS[s][1], -1));
            for (int n = 1; n <= 6; n++)
            {
                Bitmap face = face(s, n);
                assertEquals(Color.BLUE, face.getPixel(0, 0));
                assertEquals(centre(decode(key(s, 3, n))), centre(face));
            }
            // Shape 0 writes no new file, so the face key holds the source path itself.
            pick(cube, SHAPE_ROWS[s % 2], 0);
            for (int n = 1; n <= 6; n++)
                assertEquals(key(s, 3, n), key(s, 4, n));
            // Shape 3 is not stored: the shape stays 0 from the step before, and dialog 100 is
            // shown instead.
            pick(cube, SHAPE_ROWS[s % 2], 3);
            assertEquals(0, prefs.getInt(SETS[s][1], -1));
            assertTrue(shadowOf(cube).getDialogById(100).isShowing());
        }
    }

    @Test
    public void borderColoursReborderTheirSixFaces() throws Exception
    {
        for (int s = 0; s < 4; s++)
        {
            SettingsCube cube = settingsFor(s);
            // Two colours in a row, so the second must replace a border the first one already
            // drew.
            for (int colour : new int[] { Color.RED, Color.GREEN })
            {
                cube.findViewById(COLOUR_ROWS[s % 2]).performClick();
                ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
                dialog.colorWheel.setColor(colour);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                settle();
                assertEquals(colour, prefs.getInt(SETS[s][2], 0));
                // Choosing a border colour also sets shape 1, and every face's corner takes the
                // new colour.
                assertEquals(1, prefs.getInt(SETS[s][1], -1));
                for (int n = 1; n <= 6; n++)
                    assertEquals(colour, face(s, n).getPixel(0, 0));
            }
        }
    }

    @Test
    public void effectsScreenMakesPreviewsOnceAndItsDialogsFilterTheFaces() throws Exception
    {
        // The effects screen works on the saved default faces.
        saveDefaults();
        Intent outer = new Intent(app, EffectSelectionScreen.class).putExtra("dialogtype", "outer");
        EffectSelectionScreen screen = Robolectric.buildActivity(EffectSelectionScreen.class, outer).setup().get();
        settle();
        // The first visit writes 16 previews, counted by array_size, and preview 2 must be
        // grayscale.
        assertEquals(16, prefs.getInt("array_size", 0));
        assertGray(decode(prefs.getString("array_2", null)));
        // Backdated so that later visits can show they reuse the previews instead of writing them
        // again.
        new File(prefs.getString("array_2", null)).setLastModified(1000);
        for (int s = 0; s < 4; s++)
        {
            choose(s);
            // Even sets are outer and odd sets inner, matching the dialogtype extra.
            Intent intent = new Intent(app, EffectSelectionScreen.class).putExtra("dialogtype", s % 2 == 0 ? "outer" : "inner");
            screen = Robolectric.buildActivity(EffectSelectionScreen.class, intent).setup().get();
            settle();
            assertEquals(16, screen.gridView.getAdapter().getCount());
            assertEquals(1000, new File(prefs.getString("array_2", null)).lastModified());
            // Position 2 turns all six faces gray and position 0 resets each face to its source
            // path. Position 3 shows dialog 100 instead of a confirmation.
            for (int position : new int[] { 2, 0, 3 })
            {
                screen.gridView.performItemClick(null, position, position);
                shadowOf(Looper.getMainLooper()).idle();
                if (position == 3)
                    assertTrue(shadowOf(screen).getDialogById(100).isShowing());
                else
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                settle();
                // The position test sits in the loop condition, so each loop runs only for its own
                // position.
                for (int n = 1; n <= 6 && position == 2; n++)
                    assertGray(face(s, n));
                for (int n = 1; n <= 6 && position == 0; n++)
                    assertEquals(key(s, 3, n), key(s, 4, n));
            }
        }
    }

    @Test
    public void filtersAndShapesKeepTheirRules()
    {
        // A single-colour image lets filters that mix neighbours be checked at a corner, and one
        // white pixel on black shows how far a filter reaches.
        Bitmap flat = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        flat.eraseColor(0xFF336699);
        Bitmap spot = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        spot.eraseColor(Color.BLACK);
        spot.setPixel(10, 10, Color.WHITE);
        // Edges repeat, so filters that only mix neighbours keep a flat image as it is.
        for (Bitmap out : new Bitmap[] { EffectFilters.averageBlur(flat), EffectFilters.sharpen(flat), EffectFilters.hdr(flat), EffectFilters.oil(flat), EffectFilters.pixelate(flat) })
            assertEquals(0xFF336699, out.getPixel(0, 31));
        // The expected values fit a 5 × 5 mean. (12, 8) lies two columns and two rows from the
        // white pixel and gets 255 / 25 ≈ 10, while (13, 10), three columns away, stays black.
        assertEquals(Color.rgb(10, 10, 10), EffectFilters.averageBlur(spot).getPixel(12, 8));
        assertEquals(Color.BLACK, EffectFilters.averageBlur(spot).getPixel(13, 10));
        // A flat input has no edges or relief, so neon gives black, relief gives mid gray 128 and
        // sketch gives white.
        assertEquals(Color.BLACK, EffectFilters.neon(flat).getPixel(5, 5));
        assertEquals(Color.rgb(128, 128, 128), EffectFilters.relief(flat).getPixel(5, 5));
        assertEquals(Color.WHITE, EffectFilters.sketch(flat).getPixel(5, 5));
        // Gray of pure red is 76, which fits the 0.299 red weight of the usual luma formula: 0.299
        // × 255 ≈ 76.
        assertEquals(Color.rgb(76, 76, 76), EffectFilters.gray(Bitmap.createBitmap(new int[] { Color.RED }, 1, 1, Bitmap.Config.ARGB_8888)).getPixel(0, 0));
        // Invert takes each colour channel from 255 and keeps alpha: 0x33 becomes 0xCC, 0x66
        // becomes 0x99 and 0x99 becomes 0x66.
        assertEquals(0xFFCC9966, EffectFilters.invert(flat).getPixel(3, 3));
        // Old TV must make row 3 darker in red than row 2 of the same flat image.
        assertTrue(Color.red(EffectFilters.oldTv(flat).getPixel(3, 3)) < Color.red(EffectFilters.oldTv(flat).getPixel(3, 2)));
        // The odd 33 × 17 size and half alpha check that every filter keeps the pixel count and
        // the alpha, read at the last pixel (32, 16).
        Bitmap faded = Bitmap.createBitmap(33, 17, Bitmap.Config.ARGB_8888);
        faded.eraseColor(0x80336699);
        for (Bitmap out : new Bitmap[] { EffectFilters.aged(faded), EffectFilters.averageBlur(faded), EffectFilters.gotham(faded), EffectFilters.gray(faded), EffectFilters.hdr(faded),
                EffectFilters.invert(faded), EffectFilters.light(faded), EffectFilters.neon(faded), EffectFilters.oil(faded), EffectFilters.oldTv(faded), EffectFilters.pixelate(faded), EffectFilters.relief(faded),
                EffectFilters.sharpen(faded), EffectFilters.sketch(faded), EffectFilters.softGlow(faded) })
        {
            assertEquals(33 * 17, out.getWidth() * out.getHeight());
            assertEquals(0x80, Color.alpha(out.getPixel(32, 16)));
        }

        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // A 4 px square border covers columns 0 to 3, so column 4 is the first green one.
        Bitmap border = ImageSaver.addBorder(green, 4, Color.RED, 0);
        assertEquals(Color.RED, border.getPixel(0, 0));
        assertEquals(Color.RED, border.getPixel(3, 20));
        assertEquals(Color.GREEN, border.getPixel(4, 20));
        // With corner radius 12 the outermost corner pixel is cut away, yet (5, 5) still falls
        // inside the red band.
        Bitmap rounded = ImageSaver.addBorder(green, 4, Color.RED, 12);
        assertEquals(Color.TRANSPARENT, rounded.getPixel(2, 2));
        assertEquals(Color.RED, rounded.getPixel(20, 0));
        assertEquals(Color.RED, rounded.getPixel(5, 5));
        // Both shapes clear the corner and keep the middle of the top edge. Only cropCircle also
        // clears (5, 5), which lies just outside the circle of radius 20 around (20, 20).
        for (Bitmap shaped : new Bitmap[] { ImageSaver.roundCorners(green), ImageSaver.cropCircle(green) })
        {
            assertEquals(Color.TRANSPARENT, shaped.getPixel(1, 1));
            assertEquals(Color.GREEN, shaped.getPixel(20, 0));
        }
        assertEquals(Color.TRANSPARENT, ImageSaver.cropCircle(green).getPixel(5, 5));
        assertEquals(Color.GREEN, ImageSaver.roundCorners(green).getPixel(5, 5));
        // The vignette leaves the centre almost untouched and darkens the corner to well below
        // full green.
        Bitmap vignette = ImageSaver.applyVignette(green);
        assertTrue(Color.green(vignette.getPixel(20, 20)) > 250);
        assertTrue(Color.green(vignette.getPixel(0, 0)) < 70);
        // The frame covers the outer four columns and is not a single colour: (0, 0) and (3, 20)
        // differ, while (4, 20) is still the original green.
        Bitmap frame = ImageSaver.applyFrame(green);
        assertNotEquals(frame.getPixel(0, 0), frame.getPixel(3, 20));
        assertEquals(Color.GREEN, frame.getPixel(4, 20));
    }

    private void saveDefaults() throws Exception
    {
        // Launches Home only while the defaults are unsaved, so repeated calls in one test reuse
        // the same files.
        if (!prefs.getBoolean("allimagesaved", false))
        {
            Robolectric.buildActivity(Home.class).setup();
            settle();
        }
    }

    /** SettingsCube with face set s chosen; custom sets use the default faces as their sources. */
    private SettingsCube settingsFor(int s) throws Exception
    {
        choose(s);
        return Robolectric.buildActivity(SettingsCube.class).setup().get();
    }

    private void choose(int s) throws Exception
    {
        saveDefaults();
        // Both custom flags are reset first, then only this set's flag is raised, and only for the
        // custom sets 2 and 3.
        prefs.edit().putBoolean("mprefchoosecustomouter", false).putBoolean("mprefchoosecustominner", false)
                .putBoolean(SETS[s][0], s >= 2).commit();
        // Custom sets read their sources from keys of their own, so each source is pointed at
        // default face n.
        for (int n = 1; n <= 6 && s >= 2; n++)
            prefs.edit().putString(String.format(SETS[s][3], n), prefs.getString("mprefdefaultimg" + n, null)).commit();
    }

    private void pick(SettingsCube cube, int row, int shape) throws Exception
    {
        // The dialog appears only after the looper runs; the list click picks the shape and OK
        // applies it.
        cube.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, shape, shape);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Column 3 gives the source path of face n and column 4 the face actually written. Comparing
     * them shows whether a face was replaced by a new file.
     */
    private String key(int s, int column, int n)
    {
        return prefs.getString(String.format(SETS[s][column], n), null);
    }

    /** Face n of set s, checked to be the file of that set's name. */
    private Bitmap face(int s, int n)
    {
        String path = key(s, 4, n);
        assertTrue(path, path.endsWith("/" + String.format(SETS[s][5], n) + ".png"));
        return decode(path);
    }

    private static Bitmap decode(String path)
    {
        return BitmapFactory.decodeFile(path);
    }

    private static int centre(Bitmap b)
    {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void assertGray(Bitmap b)
    {
        int c = centre(b);
        assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
    }

    /** Runs the main looper until the background tasks the screens started are done. */
    private static void settle() throws InterruptedException
    {
        // AsyncTask's shared pool is a ThreadPoolExecutor, so its active count and queue show
        // whether work is pending.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The one-minute limit stops a stuck task from hanging the test, so the assertions after
        // settle() fail instead.
        long end = System.currentTimeMillis() + 60000;
        // Quiet three checks running, so a task that a finished one starts on the main looper is
        // waited for too.
        int quiet = 0;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // Any busy check resets the count to 0, so three quiet checks in a row, at least 60 ms
            // apart in total, are needed.
            quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
        } while (quiet < 3 && System.currentTimeMillis() < end);
        // A last idle delivers any results the final tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
