/*
 * Checks Home's buttons, menu items and its exit, reset and language dialogs, plus
 * SetWallpaperActivity's hand-off to the live wallpaper picker. Each test builds a screen with
 * Robolectric and acts through clicks or menu items. It then reads what was started from the
 * ShadowActivity queue, or the newest dialog from ShadowDialog. The static helpers idle the main
 * looper before reading or after acting, because dialogs and fragment transactions appear only
 * once posted work has run.
 */
package incredible.apps.amazing.cube.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

import app.dialog.LanguageDialog;

/** Home's buttons, menu and dialogs, the wallpaper picker it opens, and the language choice. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Default shared preferences of the application, used both to seed values and to read what the
     * screens stored.
     */
    private SharedPreferences prefs;

    @Before
    public void holdBackgroundWork() {
        // Home's default-image copy stays queued; these jobs do not wait for it.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so that a dialog shown through posted work or a fragment transaction exists
     * before ShadowDialog is asked for the newest one.
     */
    static AlertDialog latestDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idles after the click, so dismissals and anything the button starts have happened before the
     * caller asserts.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk through the
     * starts in order. If nothing was started it returns null, and this throws a
     * NullPointerException.
     */
    static String started(ShadowActivity activity) {
        return activity.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowActivity shadow = shadowOf(home);

        // Each click is checked right after it, so every assertion consumes exactly the intent
        // that click started.
        home.findViewById(R.id.imageButton_setwallpaper).performClick();
        assertEquals(SetWallpaperActivity.class.getName(), started(shadow));
        home.findViewById(R.id.imageButton_settings).performClick();
        assertEquals(SettingsCube.class.getName(), started(shadow));
        home.findViewById(R.id.imageButton_moreapps).performClick();
        assertEquals("market://search?q=pub:Publisher", shadow.getNextStartedActivity().getDataString());
        home.findViewById(R.id.rlrateus).performClick();
        assertEquals("market://details?id=" + home.getPackageName(),
                shadow.getNextStartedActivity().getDataString());
        // Here the reset only asks for confirmation; confirming is covered in
        // resetClearsSettingsAndStartsHomeAfresh.
        home.findViewById(R.id.imageButton_resetapp).performClick();
        AlertDialog reset = latestDialog();
        assertTrue(reset.isShowing());
        assertEquals(home.getString(R.string.reset_msg), message(reset));
    }

    @Test
    public void menuItemsAct() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowActivity shadow = shadowOf(home);

        shadow.clickMenuItem(R.id.resetwallpaper_settings);
        assertEquals(home.getString(R.string.reset_msg), message(latestDialog()));
        // The language item adds a LanguageDialog fragment tagged language, and idling commits
        // that transaction.
        shadow.clickMenuItem(R.id.language_settings);
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("language") instanceof LanguageDialog);
        // Help-to-translate and share both start choosers, so the real intent is read from
        // EXTRA_INTENT.
        shadow.clickMenuItem(R.id.language_helptotranslate);
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@publisher.example", mail.getDataString());
        shadow.clickMenuItem(R.id.shareapp);
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));
        shadow.clickMenuItem(R.id.screenshot);
        assertEquals(ScreenShotActivityCube.class.getName(), started(shadow));
        // Only the view action of the privacy policy intent is checked, not its target.
        shadow.clickMenuItem(R.id.privacypo);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void backShowsExitDialogWithExitCancelAndRate() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // Every back press shows a fresh exit dialog. Neutral opens the rating page, negative
        // stays on Home and positive finishes it.
        home.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals(home.getString(R.string.like_us), message(exit));
        press(exit, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(exit.isShowing());

        home.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void resetClearsSettingsAndStartsHomeAfresh() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Seeded after setup, so it is the confirmed reset, not Home's own start, that must remove
        // these keys.
        prefs.edit().putInt("cubespeed", 9).putString("mprefcolorkey", "randomrgb").commit();

        home.findViewById(R.id.imageButton_resetapp).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(prefs.contains("cubespeed"));
        assertFalse(prefs.contains("mprefcolorkey"));
        // A confirmed reset starts a new Home and finishes this one.
        assertEquals(Home.class.getName(), started(shadowOf(home)));
        assertTrue(home.isFinishing());
    }

    @Test
    public void setWallpaperAsksThePickerForTheCubeAndClosesOnReturn() {
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();

        // The activity asks the live wallpaper picker for a result and names CubeWallpaperService
        // in the component extra.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        ComponentName service = picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(CubeWallpaperService.class.getName(), service.getClassName());
        assertFalse(activity.isFinishing());

        // Any result closes the activity, and a cancel is enough.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setWallpaperWithoutAnyPickerExplainsAndCloses() {
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which stands in for a device with no picker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();

        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.lwppickernothvmsg), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageChoiceIsStoredRecreatesAndAppliesAtNextStart() {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        shadowOf(home).clickMenuItem(R.id.language_settings);
        AlertDialog dialog = latestDialog();

        // Position 12 of the language list is French. Both the list index and the language code
        // are stored.
        dialog.getListView().performItemClick(null, 12, 12); // French
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(12, prefs.getInt("mpreflanguageselection", -1));
        assertEquals("fr", prefs.getString("mpreflanguagestring", null));
        // Applying the choice recreates the activity, so the controller now holds a different
        // instance that is already in French.
        assertNotSame(home, controller.get());
        assertEquals("fr", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A new App attached to the base context must read the stored code and start in French
        // too.
        App next = new App();
        next.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        assertEquals("fr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void languageDialogComesBackAfterRecreateAndStillApplies() {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.language_settings);
        idle();
        // The recreate happens while the language dialog is open. The dialog must come back and
        // still act on the choice made in it.
        controller.recreate();
        Home home = controller.get();
        AlertDialog dialog = latestDialog();

        // Position 13 of the list is German.
        dialog.getListView().performItemClick(null, 13, 13); // German
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("de", prefs.getString("mpreflanguagestring", null));
        assertNotSame(home, controller.get());
    }
}
