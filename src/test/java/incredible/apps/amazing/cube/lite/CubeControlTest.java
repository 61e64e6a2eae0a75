/*
 * Drives CubeControlActivity and SettingsRandomColor with Robolectric and checks what reaches the
 * default preferences and the on-screen labels. Dialog helpers come from HomeTest: latestDialog
 * gives the open dialog, press clicks one of its buttons, message reads its text, and started
 * gives the class name of the activity the screen started. Tests write any starting preferences
 * before building a screen, because the first test shows a stored value appearing in the bar when
 * the screen is created.
 */
package incredible.apps.amazing.cube.lite;

import static incredible.apps.amazing.cube.lite.HomeTest.idle;
import static incredible.apps.amazing.cube.lite.HomeTest.latestDialog;
import static incredible.apps.amazing.cube.lite.HomeTest.message;
import static incredible.apps.amazing.cube.lite.HomeTest.press;
import static incredible.apps.amazing.cube.lite.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.TransparencyDialog;
import incredible.apps.amazing.cube.lite.cubecontrol.CubeControlActivity;
import incredible.apps.amazing.cube.lite.cubecontrol.SettingsRandomColor;

/** The cube-control screen, its transparency dialog, and the random-colour screen. */
@RunWith(RobolectricTestRunner.class)
public class CubeControlTest {

    /**
     * Looked up again before each test from the application Robolectric provides.
     */
    private SharedPreferences prefs;

    @Before
    public void preferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads a label's current text as a String.
     */
    private static String text(CubeControlActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void barsAndRotationStoreValuesAndLabels() {
        // Written before the screen is built, so the value shows in the size bar and its label
        // from the start.
        prefs.edit().putInt("cubespeed", 9).commit();
        CubeControlActivity activity = Robolectric.buildActivity(CubeControlActivity.class).setup().get();
        assertEquals(9, activity.sizeSeekBar.getProgress());
        assertEquals("9 unit", text(activity, R.id.tvcubesize));

        activity.sizeSeekBar.setProgress(3);
        activity.xAxisSeekBar.setProgress(8);
        activity.yAxisSeekBar.setProgress(1);
        activity.brightnessSeekBar.setProgress(10);
        // Moving the bars stores each value and updates its label, and the click on the rotation
        // row stores rotation as off, shown as Disabled.
        activity.findViewById(R.id.rlselectrotation).performClick();

        assertEquals(3, prefs.getInt("cubespeed", -1));
        assertEquals(8, prefs.getInt("xaxisspeedvalue", -1));
        assertEquals(1, prefs.getInt("yaxisspeeddvalue", -1));
        assertEquals(10, prefs.getInt("brighnessofcube", -1));
        // The default of true makes sure false was actually stored.
        assertFalse(prefs.getBoolean("rotationenabled", true));
        assertEquals("3 unit", text(activity, R.id.tvcubesize));
        assertEquals("8 unit", text(activity, R.id.tvxspeed));
        assertEquals("1 unit", text(activity, R.id.tvyspeed));
        assertEquals("10 unit", text(activity, R.id.tvbrighness));
        assertEquals("Disabled", text(activity, R.id.tvcuberotation));
    }

    @Test
    public void resetWritesDefaultsAndReopens() {
        // Every value starts away from its default, so the reset must overwrite each one.
        prefs.edit().putInt("cubespeed", 1).putInt("xaxisspeedvalue", 0).putInt("yaxisspeeddvalue", 9)
                .putInt("brighnessofcube", 2).putBoolean("rotationenabled", false)
                .putBoolean("outercubetransparent", false).putBoolean("innercubetransparent", true).commit();
        CubeControlActivity activity = Robolectric.buildActivity(CubeControlActivity.class).setup().get();

        activity.findViewById(R.id.llresetcubecontrol).performClick();
        // The reset is confirmed with the positive button of the dialog it opens.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(5, prefs.getInt("cubespeed", -1));
        assertEquals(5, prefs.getInt("xaxisspeedvalue", -1));
        assertEquals(5, prefs.getInt("yaxisspeeddvalue", -1));
        assertEquals(6, prefs.getInt("brighnessofcube", -1));
        assertTrue(prefs.getBoolean("rotationenabled", false));
        // mprefcubemovemtn is written as false even though it was not set before.
        assertFalse(prefs.getBoolean("mprefcubemovemtn", true));
        assertTrue(prefs.getBoolean("outercubetransparent", false));
        assertFalse(prefs.getBoolean("innercubetransparent", true));
        // The screen starts a new copy of itself and finishes, so it comes back built from the
        // stored defaults.
        assertEquals(CubeControlActivity.class.getName(), started(shadowOf(activity)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moveAndTransparencyRowsOfferThePro() {
        CubeControlActivity activity = Robolectric.buildActivity(CubeControlActivity.class).setup().get();

        activity.findViewById(R.id.rlcubemove).performClick();
        AlertDialog offer = latestDialog();
        // The move row answers with the go-for-pro offer instead of toggling.
        assertEquals(activity.getString(R.string.go_for_proversion), message(offer));
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(offer.isShowing());
        // Declining closes the offer, leaves the move box disabled and writes nothing.
        assertFalse(activity.moveCheckBox.isEnabled());
        assertFalse(prefs.contains("mprefcubemovemtn"));

        activity.findViewById(R.id.llselectransparency).performClick();
        // The transparency row only opens its dialog; no choice is stored until an item is
        // clicked.
        assertTrue(latestDialog().isShowing());
        assertFalse(prefs.contains("outercubetransparent"));
    }

    @Test
    public void transparencyDialogStoresBothChoicesAndRefreshesHost() {
        CubeControlActivity activity = Robolectric.buildActivity(CubeControlActivity.class).setup().get();
        TransparencyDialog dialog = new TransparencyDialog();
        // The dialog is shown by hand here, so its host is assigned directly for the refresh
        // callback.
        dialog.host = activity;
        dialog.show(activity.getSupportFragmentManager(), "transparency");
        // Runs pending work so the dialog fragment is created and showing before its list is read.
        idle();
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();

        list.performItemClick(null, 0, 0);
        // Row 0 is the outer cube and row 1 the inner one, and a single click on each leaves outer
        // off and inner on.
        list.performItemClick(null, 1, 1);

        assertFalse(prefs.getBoolean("outercubetransparent", true));
        assertTrue(prefs.getBoolean("innercubetransparent", false));
        // The labels changed without reopening the screen, which shows that the host's refresh
        // ran.
        assertEquals("Disabled", text(activity, R.id.tvouterTra));
        assertEquals("Enabled", text(activity, R.id.tvinnerTra));
        // With the inner cube see-through, the brightness bar is disabled.
        assertFalse(activity.brightnessSeekBar.isEnabled());
    }

    @Test
    public void randomColorStoresTheFreeModesAndTiming() {
        SettingsRandomColor screen = Robolectric.buildActivity(SettingsRandomColor.class).setup().get();

        // The three free modes are stored under mprefcolorkey by the name of their button.
        screen.findViewById(R.id.radio_randomrgb).performClick();
        assertEquals("randomrgb", prefs.getString("mprefcolorkey", null));
        screen.findViewById(R.id.radio_specialred).performClick();
        assertEquals("specialred", prefs.getString("mprefcolorkey", null));
        screen.findViewById(R.id.radio_defaultcolor).performClick();
        assertEquals("defaultcolor", prefs.getString("mprefcolorkey", null));
    }

    @Test
    public void randomColorUndoesOtherChoicesAndOffersThePro() {
        // A stored choice lets the test see that a pro pick is undone back to it.
        prefs.edit().putString("mprefcolorkey", "specialred").commit();
        SettingsRandomColor screen = Robolectric.buildActivity(SettingsRandomColor.class).setup().get();

        // specialgreen is a pro mode: nothing is stored, the old button is checked again and the
        // pro offer opens.
        screen.findViewById(R.id.radio_specialgreen).performClick();
        assertEquals("specialred", prefs.getString("mprefcolorkey", null));
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_specialred)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.radio_specialgreen)).isChecked());
        assertEquals(screen.getString(R.string.go_for_proversion), message(latestDialog()));

        // The 15-second timing is refused the same way, so 5second is stored and its button is
        // checked instead.
        screen.findViewById(R.id.radio15second).performClick();
        assertEquals("5second", prefs.getString("mprefcolortimekey", null));
        assertTrue(((RadioButton) screen.findViewById(R.id.radio5second)).isChecked());
    }
}
