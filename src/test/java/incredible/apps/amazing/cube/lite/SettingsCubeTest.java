/*
 * Opens SettingsCube the way Home does, by clicking Home's settings button and building the screen
 * from the intent Home started, then checks where each row, menu item and confirm dialog leads.
 * AsyncTask work is held on a PausedExecutorService and runs only when a test calls
 * background.runAll(). This lets a test see the screen before the image-saving work is done, and
 * run dialog tasks only after their dialog is gone. Results posted back to the main thread arrive
 * after idle(), and preferences are seeded before open() so that the screen reads them on
 * creation.
 */
package incredible.apps.amazing.cube.lite;

import static incredible.apps.amazing.cube.lite.HomeTest.idle;
import static incredible.apps.amazing.cube.lite.HomeTest.latestDialog;
import static incredible.apps.amazing.cube.lite.HomeTest.press;
import static incredible.apps.amazing.cube.lite.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.colorpicker.ColorPickerDialog;
import app.dialog.InnerCubeShapeDialog;
import app.dialog.PreviewDialog;
import app.dialog.ShapeDialogFragment;
import app.dialog.ShapeDialogFragment2;
import app.dialog.ShapePickerDialog;
import app.ui.StorageUtils;
import incredible.apps.amazing.cube.lite.cubecontrol.CubeControlActivity;
import incredible.apps.amazing.cube.lite.cubecontrol.SettingsRandomColor;
import incredible.apps.amazing.cube.lite.downloadtask.ThemesAcitvity;
import incredible.apps.amazing.cube.lite.effects.EffectSelectionScreen;

/** SettingsCube as reached from Home's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCubeTest {

    private PausedExecutorService background;
    private SharedPreferences prefs;

    @Before
    public void holdBackgroundWork() {
        // Queued AsyncTask work waits here until runAll(), and hasQueuedTasks() tells whether the
        // screen started any.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private ActivityController<SettingsCube> open() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.imageButton_settings).performClick();
        // The settings screen gets Home's intent with whatever it carries; the controller is
        // returned so that a test can pause and resume the screen.
        return Robolectric.buildActivity(SettingsCube.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static Fragment shownFragment(SettingsCube settings, String tag) {
        // Showing a dialog fragment commits its transaction later on the main looper, so the
        // looper is run first or the lookup by tag would find nothing.
        idle();
        return settings.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void eachRowOpensWhatItsCodeSays() {
        // With the saved flag set, the default-image rows open at once instead of waiting for the
        // save.
        prefs.edit().putBoolean("allimagesaved", true).commit();
        ActivityController<SettingsCube> controller = open();
        SettingsCube settings = controller.get();
        ShadowActivity shadow = shadowOf(settings);

        settings.findViewById(R.id.llselecttheme).performClick();
        // Each click is checked against the next started activity, so the rows are verified one at
        // a time in order.
        assertEquals(ThemesAcitvity.class.getName(), started(shadow));
        settings.findViewById(R.id.rlselectouterimg).performClick();
        assertEquals(SelectOuterImageActivity.class.getName(), started(shadow));
        settings.findViewById(R.id.rlselectinnerimg).performClick();
        assertEquals(SelectInnerImageActivity.class.getName(), started(shadow));
        settings.findViewById(R.id.rlselectouterspecialeffects).performClick();
        // Both effect rows start EffectSelectionScreen and are told apart only by the dialogtype
        // extra.
        assertEquals("outer", shadow.getNextStartedActivity().getStringExtra("dialogtype"));
        settings.findViewById(R.id.rlselectinnerspecialeffects).performClick();
        Intent effects = shadow.getNextStartedActivity();
        assertEquals(EffectSelectionScreen.class.getName(), effects.getComponent().getClassName());
        assertEquals("inner", effects.getStringExtra("dialogtype"));
        settings.findViewById(R.id.llcubecontrol).performClick();
        assertEquals(CubeControlActivity.class.getName(), started(shadow));
        settings.findViewById(R.id.llrandomcolor).performClick();
        assertEquals(SettingsRandomColor.class.getName(), started(shadow));

        settings.findViewById(R.id.rlselectoutershapenstle).performClick();
        assertTrue(shownFragment(settings, "outercubedefault") instanceof ShapeDialogFragment);
        settings.findViewById(R.id.rlselectinnershapenstle).performClick();
        assertTrue(shownFragment(settings, "innercubedefault") instanceof InnerCubeShapeDialog);
        settings.findViewById(R.id.rlselectouterbordercolor).performClick();
        // The colour picker is a plain dialog, not a fragment, so it is read from ShadowDialog
        // after idling.
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);

        // Once custom images are chosen, the shape rows open the custom-image dialogs.
        prefs.edit().putBoolean("mprefchoosecustomouter", true).putBoolean("mprefchoosecustominner", true).commit();
        // Pausing and resuming takes the screen through its resume step with the custom choice
        // set, before the rows are clicked again.
        controller.pause().resume();
        settings.findViewById(R.id.rlselectoutershapenstle).performClick();
        assertTrue(shownFragment(settings, "shapeouter") instanceof ShapePickerDialog);
        settings.findViewById(R.id.rlselectinnershapenstle).performClick();
        assertTrue(shownFragment(settings, "shape") instanceof ShapeDialogFragment2);
    }

    @Test
    public void defaultImageRowsWaitWithToastUntilImagesSaved() {
        SettingsCube settings = open().get();

        // The saving task is still queued, so both rows answer with the wait toast, and neither a
        // fragment nor a dialog is shown.
        settings.findViewById(R.id.rlselectinnerbordercolor).performClick();
        settings.findViewById(R.id.rlselectoutershapenstle).performClick();
        assertEquals(settings.getString(R.string.please_wait_img_saving), ShadowToast.getTextOfLatestToast());
        assertNull(shownFragment(settings, "outercubedefault"));
        assertNull(ShadowDialog.getLatestDialog());

        // Running the queued save and idling for its completion sets allimagesaved; after that,
        // the same row opens the default-shape dialog.
        background.runAll();
        idle();
        assertTrue(prefs.getBoolean("allimagesaved", false));
        settings.findViewById(R.id.rlselectoutershapenstle).performClick();
        assertTrue(shownFragment(settings, "outercubedefault") instanceof ShapeDialogFragment);
    }

    @Test
    public void menuPreviewAndScreenshot() {
        SettingsCube settings = open().get();

        shadowOf(settings).clickMenuItem(R.id.preview);
        assertTrue(shownFragment(settings, "preview") instanceof PreviewDialog);
        shadowOf(settings).clickMenuItem(R.id.screenshot);
        assertEquals(ScreenShotActivityCube.class.getName(), started(shadowOf(settings)));
    }

    @Test
    public void beforeHomeHasRunTheScreenDoesNothing() {
        // Built directly, without Home's intent, the screen starts no activity from its row or its
        // menu and queues no background work.
        SettingsCube settings = Robolectric.buildActivity(SettingsCube.class).setup().get();

        settings.findViewById(R.id.llcubecontrol).performClick();
        shadowOf(settings).clickMenuItem(R.id.screenshot);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(background.hasQueuedTasks());
    }

    /** Presses OK; once the dialog is gone, runs its task and checks the first face it wrote. */
    private void confirmThenRunTask(String key, String expected) {
        // The key is removed first, so the value checked afterwards was written by this task.
        prefs.edit().remove(key).commit();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The task runs only after OK has closed the dialog, and idle then delivers its result on
        // the main thread.
        background.runAll();
        idle();
        assertEquals(expected, prefs.getString(key, null));
    }

    @Test
    public void dialogTasksFindTheAppliedThemeAfterTheDialogIsGone() throws Exception {
        // With a downloaded theme applied, each task looks its folder up in the background.
        File theme = new File(StorageUtils.getBaseDir(RuntimeEnvironment.getApplication()) + "blue_sky");
        // Six empty face files, amazing1 to amazing6, make up the theme folder; each task is
        // expected to store the path of amazing1.
        theme.mkdirs();
        for (int n = 1; n <= 6; n++) {
            new File(theme, "amazing" + n).createNewFile();
        }
        String face = theme + "/amazing1";
        prefs.edit().putBoolean("allimagesaved", true).putString("themefolder", "blue_sky")
                .putString("themeserverurl", "http://127.0.0.1:1/list.json").commit(); // a closed loopback port
        SettingsCube settings = open().get();
        // Runs the work queued while opening, before any row is used.
        background.runAll();

        // The five ways of applying a default look are confirmed in turn, and each must store the
        // theme's first face for its cube.
        settings.findViewById(R.id.rlselectoutershapenstle).performClick();
        confirmThenRunTask("mprefdefaultOuter1", face);
        settings.findViewById(R.id.rlselectinnershapenstle).performClick();
        confirmThenRunTask("mprefdefaultinner1", face);
        settings.findViewById(R.id.rlselectouterspecialeffects).performClick();
        // The effects screen is built from the intent the row started, its queued work is run, and
        // grid item 0 is clicked to raise the confirm dialog.
        EffectSelectionScreen effects = Robolectric.buildActivity(EffectSelectionScreen.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        background.runAll();
        effects.gridView.performItemClick(null, 0, 0);
        confirmThenRunTask("mprefdefaultOuter1", face);
        settings.findViewById(R.id.rlselectinnerspecialeffects).performClick();
        effects = Robolectric.buildActivity(EffectSelectionScreen.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        effects.gridView.performItemClick(null, 0, 0);
        confirmThenRunTask("mprefdefaultinner1", face);
        settings.findViewById(R.id.llselecttheme).performClick();
        // The themes screen has its queued work run and its posted results delivered before
        // position 1 of the downloaded grid is asked for its view.
        ThemesAcitvity themes = Robolectric.buildActivity(ThemesAcitvity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        background.runAll();
        idle();
        themes.downloadedAdapter.getView(1, null, themes.downloadedGrid).findViewById(R.id.tvapply).performClick();
        // Applying the theme is checked through the inner cube's first-face key.
        confirmThenRunTask("mprefdefaultinner1", face);
    }
}
