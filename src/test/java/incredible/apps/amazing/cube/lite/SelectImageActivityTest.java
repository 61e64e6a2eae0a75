/*
 * Drives the two cube image screens through Robolectric, once per parameter row, so each test runs
 * against the outer screen and then the inner one. Tests seed the default SharedPreferences, start
 * the screen with start() and find views through view(), which replaces '#' with the side word.
 * They then check what the screen wrote back into prefs and what it shows. png() and jpeg() paint
 * known colour regions, so one pixel of a stored result proves what was cropped or turned, and
 * pickAndCrop() plays both ends of the pick-then-crop result chain for face 1.
 */
package incredible.apps.amazing.cube.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.ui.StorageUtils;
import incredible.apps.amazing.cube.lite.cropimageview.CropImageActivity;

/** The outer and inner cube image screens: face 1 pick and crop, pro faces, switch, boxes, theme. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SelectImageActivityTest {
    private static final int RED = Color.RED, GREEN = Color.GREEN;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row gives the run name, the side word, the prefix of the shown-image key and the
        // screen class; the outer prefix is kept exactly as written, because the tests read the
        // key under that prefix.
        return Arrays.asList(new Object[] {"outer", "ouer", SelectOuterImageActivity.class},
                new Object[] {"inner", "inner", SelectInnerImageActivity.class});
    }

    /**
     * Side word that replaces '#' in view id templates and is joined into pref keys such as side +
     * "realimg1path".
     */
    private final String side;
    private final String shownKey;
    private final Class<? extends Activity> screen;
    /**
     * Default preferences of the test application, which the screen under test also reads, so
     * values written here before start() are what it loads on create.
     */
    private SharedPreferences prefs;

    public SelectImageActivityTest(String side, String shownPrefix, Class<? extends Activity> screen) {
        this.side = side;
        // The outer row gives "ouerimg1path" and the inner row gives "innerimg1path"; the key
        // holds the path of the shaped image that the face shows.
        this.shownKey = shownPrefix + "img1path";
        this.screen = screen;
    }

    @Before
    public void setUp() {
        // Every AsyncTask's background work runs at once on the calling thread, so image saving
        // finishes inside the click that starts it, and only main-looper callbacks are left for
        // start() or a test to idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private Activity start() {
        // setup() takes the screen through create, start, resume and becoming visible; the idle
        // afterwards runs whatever those steps posted to the main looper.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, String name) {
        // The id is resolved by name at run time, so one template serves both screens; for example
        // "checkBox_#3" becomes "checkBox_inner3" in the inner run. The cast is unchecked, so a
        // wrong declared type fails with ClassCastException at the caller's assignment.
        return (T) activity.findViewById(activity.getResources().getIdentifier(
                name.replace("#", side), "id", activity.getPackageName()));
    }

    /**
     * Writes a width by height PNG made of equal vertical colour bands, one per entry of columns,
     * creating the parent folders first because theme folders may not exist yet.
     */
    private static File png(File file, int width, int height, int... columns) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The band index is x * bands / width. For 600 wide with four bands, x = 149 gives
                // 0 (red), 150 gives 1, 449 gives 2 and 450 gives 3 (red), so the green part is
                // the centre 300 columns. With one band, every pixel gets that colour.
                bitmap.setPixel(x, y, columns[x * columns.length / width]);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A 512x512 JPEG: red and green quadrants on top, blue and yellow below; tagged if asked. */
    private static File jpeg(File file, String orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        int[] quadrants = {RED, GREEN, Color.BLUE, Color.YELLOW};
        for (int x = 0; x < 512; x++) {
            for (int y = 0; y < 512; y++) {
                // The quadrant index is the row half times two plus the column half: x = 300, y =
                // 10 gives 0 * 2 + 1 = 1 (green), and x = 10, y = 400 gives 1 * 2 + 0 = 2 (blue).
                bitmap.setPixel(x, y, quadrants[y / 256 * 2 + x / 256]);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The EXIF tag is written into the saved file afterwards; a null orientation leaves the
        // JPEG untagged, which the upright case needs.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    /** The strongest channel of a JPEG-blurred colour, as one of the quadrant colours. */
    private static int plain(int colour) {
        // Each channel is snapped at 128, so a blurred (250, 12, 30) comes back as pure red (255,
        // 0, 0).
        int r = Color.red(colour) > 128 ? 255 : 0, g = Color.green(colour) > 128 ? 255 : 0, b = Color.blue(colour) > 128 ? 255 : 0;
        return Color.rgb(r, g, b);
    }

    /** Taps add on face 1, picks the file, runs the crop screen it starts and hands back its result. */
    private ShadowActivity pickAndCrop(Activity activity, File picked) {
        ShadowActivity shadow = shadowOf(activity);
        view(activity, "button_custom_#1").performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The pick request's action, type and request code are checked before it is answered.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(9162, pick.requestCode);
        // Answering the pick with RESULT_OK and the file's URI is what makes the screen start the
        // crop next.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Bundle extras = crop.intent.getExtras();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        assertEquals("file", ((Uri) extras.getParcelable("output")).getScheme());
        // The crop is asked for a square of at most 256 by 256, which is why every stored face in
        // these tests measures 256 by 256.
        assertEquals(Arrays.asList(1, 1, 256, 256), Arrays.asList(extras.getInt("aspect_x"),
                extras.getInt("aspect_y"), extras.getInt("max_x"), extras.getInt("max_y")));
        // The crop activity is built from the very intent the screen started, so it reads the same
        // source, output URI and bounds; its result is then fed back so the screen stores what was
        // produced.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get());
        shadow.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        return cropper;
    }

    @Test
    public void face1IsPickedCroppedShapedShownAndRemoved() throws Exception {
        // The shape choice is stored before start() so that the screen applies it when it first
        // loads.
        prefs.edit().putInt("mprefshapeselection" + side + "cube", 3).commit();
        Activity activity = start();
        // 600x300: red side strips around a green centre square.
        File picked = png(new File(activity.getCacheDir(), "picked.png"), 600, 300, RED, GREEN, GREEN, RED);
        assertEquals(Activity.RESULT_OK, pickAndCrop(activity, picked).getResultCode());

        // The 1:1 crop of the 600 by 300 picture keeps the all-green centre square scaled to 256,
        // so green at both ends of row 128 shows that the red strips were cut off.
        Bitmap real = BitmapFactory.decodeFile(prefs.getString(side + "realimg1path", null));
        assertEquals(Arrays.asList(256, 256), Arrays.asList(real.getWidth(), real.getHeight()));
        assertEquals(GREEN, real.getPixel(0, 128));
        assertEquals(GREEN, real.getPixel(255, 128));
        // Shape 3 is the circle: the corners of the shown image are cut away.
        Bitmap shown = BitmapFactory.decodeFile(prefs.getString(shownKey, null));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(GREEN, shown.getPixel(128, 128));
        ImageView face = view(activity, "imageView_custom_#1");
        // The face's drawable is the shaped bitmap as well, so its corner is transparent too.
        assertEquals(0, Color.alpha(((BitmapDrawable) face.getDrawable()).getBitmap().getPixel(0, 0)));

        // Removing face 1 clears both stored paths and puts the add-image drawable back.
        view(activity, "button_custom_remove_#1").performClick();
        assertNull(prefs.getString(side + "realimg1path", null));
        assertNull(prefs.getString(shownKey, null));
        assertEquals(R.drawable.add_image, shadowOf(face.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the select screens turn the face with a Matrix
    public void pickedPhotoKeepsItsOrientation() throws Exception {
        Activity activity = start();
        // Orientation 6 turns the photo a quarter clockwise: its bottom-left (blue) is top-left upright.
        pickAndCrop(activity, jpeg(new File(activity.getCacheDir(), "portrait.jpg"), "6"));
        Bitmap face = BitmapFactory.decodeFile(prefs.getString(side + "realimg1path", null));
        assertEquals(Arrays.asList(256, 256), Arrays.asList(face.getWidth(), face.getHeight()));
        // The 512 square is stored at 256, which halves coordinates, so (64, 64) and (192, 64) sit
        // in the middle of the upright top-left and top-right quadrants, away from JPEG-blurred
        // edges; red at the top right is the photo's old top-left.
        assertEquals(Color.BLUE, plain(face.getPixel(64, 64)));
        assertEquals(RED, plain(face.getPixel(192, 64)));

        // A second pick replaces the stored face, and without an orientation tag the picture stays
        // as painted, with red at the top left.
        pickAndCrop(activity, jpeg(new File(activity.getCacheDir(), "plain.jpg"), null));
        face = BitmapFactory.decodeFile(prefs.getString(side + "realimg1path", null));
        assertEquals(RED, plain(face.getPixel(64, 64)));
    }

    @Test
    public void failedCropReturns404WithTheErrorAndIsToasted() {
        Activity activity = start();
        // This file is never written, so the crop has nothing to load.
        ShadowActivity cropper = pickAndCrop(activity, new File(activity.getCacheDir(), "gone.png"));
        assertEquals(404, cropper.getResultCode());
        // The crop hands back the Throwable under the "error" extra; the screen toasts exactly its
        // message and stores no face.
        Throwable error = (Throwable) cropper.getResultIntent().getSerializableExtra("error");
        assertEquals(error.getMessage(), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString(side + "realimg1path", null));
    }

    @Test
    public void faces2To6OfferTheProVersion() {
        Activity activity = start();
        // The add and remove buttons of faces 2 to 6 each show the same upgrade dialog, and each
        // dialog is dismissed so that getLatestDialog sees the next one.
        for (int i = 2; i <= 6; i++) {
            for (String button : new String[] {"button_custom_#", "button_custom_remove_#"}) {
                view(activity, button + i).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertEquals(activity.getString(R.string.go_for_proversion),
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.dismiss();
            }
        }
        // None of those clicks started the image picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button of the last dialog starts an activity whose data string is the store
        // link checked below; the idle lets the click's main-looper work finish first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=incredible.apps.amazing.cube",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void switchStoresTheChoiceAndShowsItsPart() {
        Activity activity = start();
        View defaults = view(activity, "lldafult#image"), custom = view(activity, "llcustomt#image");
        assertEquals(View.VISIBLE, defaults.getVisibility());
        assertEquals(View.GONE, custom.getVisibility());
        view(activity, "radioCustomIamge").performClick();
        // The defaults passed to getBoolean are the opposite of the expected values, so each
        // assertion proves a stored value rather than a missing one.
        assertTrue(prefs.getBoolean("mprefchoosecustom" + side, false));
        assertEquals(View.GONE, defaults.getVisibility());
        assertEquals(View.VISIBLE, custom.getVisibility());
        view(activity, "radioDefaultImage").performClick();
        assertFalse(prefs.getBoolean("mprefchoosecustom" + side, true));
        assertEquals(View.VISIBLE, defaults.getVisibility());
    }

    @Test
    public void faceBoxesStoreTheirStateAndTheLastOneStaysOn() {
        Activity activity = start();
        for (int i = 1; i <= 6; i++) {
            CheckBox box = view(activity, "checkBox_#" + i);
            box.performClick();
            // Clicking boxes 1 to 6 once each unchecks and stores false for the first five, but
            // the sixth, being the last one on, stays checked.
            assertEquals(i == 6, box.isChecked());
            assertEquals(i == 6, prefs.getBoolean("mpref" + side + i, true));
        }
        ((CheckBox) view(activity, "checkBox_#1")).performClick();
        ((CheckBox) view(activity, "checkBox_#6")).performClick();
        // Once box 1 is back on, box 6 may be turned off and false is stored; the default of true
        // makes this read prove it.
        assertFalse(prefs.getBoolean("mpref" + side + 6, true));
    }

    @Test
    public void downloadedThemeShowsItsFacesInTheDefaultPart() throws Exception {
        // Six one-colour 8 by 8 PNGs named amazing1 to amazing6 go into a Sunset folder under the
        // app's base storage folder.
        String dir = StorageUtils.getBaseDir(RuntimeEnvironment.getApplication()) + "Sunset";
        int[] colours = {RED, GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        for (int i = 1; i <= 6; i++) {
            png(new File(dir, "amazing" + i), 8, 8, colours[i - 1]);
        }
        // Naming the folder before start() makes the screen load that theme's faces into its
        // default part.
        prefs.edit().putString("themefolder", "Sunset").commit();
        Activity activity = start();
        for (int i = 1; i <= 6; i++) {
            ImageView face = view(activity, "imageView_#" + i);
            // Pixel (4, 4) of each face carries the colour written for that face number.
            assertEquals(colours[i - 1], ((BitmapDrawable) face.getDrawable()).getBitmap().getPixel(4, 4));
        }
    }
}
