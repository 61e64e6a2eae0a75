/*
 * Checks the interstitial ads across the app's screens with Robolectric. The AppLovinSdk
 * instance's fill field chooses whether an ad is delivered, and each screen's public
 * AppLovinInterstitialAdDialog is read by reflection to see what was shown. open builds a screen
 * and pumps the main looper until the AsyncTask pool is idle, so loading work is finished before
 * assertions run. The ad timing lives in the default preferences under NEXT_AD. Before every test,
 * noAdYet clears the static AppState.loadedAd and the delivered ad so that no ad carries over.
 */
package incredible.apps.amazing.cube.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import app.state.AppState;
import incredible.apps.amazing.cube.lite.cubecontrol.CubeControlActivity;
import incredible.apps.amazing.cube.lite.cubecontrol.SettingsRandomColor;
import incredible.apps.amazing.cube.lite.downloadtask.ThemesAcitvity;
import incredible.apps.amazing.cube.lite.effects.EffectSelectionScreen;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * Preference key for the earliest time, in milliseconds, at which the next ad may show.
     */
    private static final String NEXT_AD = "prefnextadshowtime";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A single ad object, so assertSame can prove the exact delivered ad reached the dialog.
     */
    private final AppLovinAd ad = new AppLovinAd();

    @Before
    public void noAdYet()
    {
        AppState.loadedAd = null;
        AppLovinSdk.getInstance(app).fill = null;
        // The themes screen asks this machine (nothing listens there) for its list.
        prefs.edit().putString("themeserverurl", "http://127.0.0.1:9/wallpapers.json").commit();
    }

    @Test
    public void appStartInitialisesTheAdSdk()
    {
        AppLovinSdk sdk = AppLovinSdk.getInstance(app);
        assertTrue(app instanceof App);
        // Creating the application has already initialised the SDK, with max as the mediation
        // provider.
        assertTrue(sdk.initialized);
        assertEquals("max", sdk.mediationProvider);
    }

    @Test
    public void screensShowADeliveredAdOnPauseOnceItsTimeHasCome() throws Exception
    {
        // Each screen is checked twice, once with an ad delivered and once without.
        Class<?>[] screens = { CubeControlActivity.class, SettingsRandomColor.class,
                EffectSelectionScreen.class, ThemesAcitvity.class,
                SelectOuterImageActivity.class, SelectInnerImageActivity.class };
        for (Class<?> screen : screens)
        {
            for (boolean delivered : new boolean[] { true, false })
            {
                AppState.loadedAd = null;
                AppLovinSdk.getInstance(app).fill = delivered ? ad : null;
                // A time of 1 lies long in the past, so the ad is due as soon as the screen
                // pauses.
                prefs.edit().putLong(NEXT_AD, 1).commit();
                ActivityController<? extends Activity> screenController = open(screen);
                long before = System.currentTimeMillis();
                screenController.pause();
                // After a shown ad, the next time is set 120000 ms ahead of the moment it was
                // shown. Subtracting that amount must therefore land between before and now.
                long moved = prefs.getLong(NEXT_AD, 0) - 120000;
                String name = screen.getSimpleName() + (delivered ? " with an ad" : " without");
                assertSame(name, delivered ? ad : null, adDialog(screenController.get()).shownAd);
                // Without a delivered ad nothing is shown and the stored time of 1 stays
                // unchanged.
                if (delivered)
                    assertTrue(name, moved >= before && moved <= System.currentTimeMillis());
                else
                    assertEquals(name, 1, prefs.getLong(NEXT_AD, 0));
                // The screen is torn down before the next round so its dialog and tasks do not
                // carry over.
                screenController.stop().destroy();
            }
        }
    }

    @Test
    public void effectScreenShowsADeliveredAdOnceItsPreviewsAreMade() throws Exception
    {
        AppLovinSdk.getInstance(app).fill = ad;
        Activity screen = open(EffectSelectionScreen.class).get();
        // An array_size equal to the length of arr_effects shows the effect previews were all made
        // before the check.
        assertEquals(app.getResources().getStringArray(R.array.arr_effects).length,
                prefs.getInt("array_size", 0));
        // No pause happens in this test, so the ad was shown once the preview work ended.
        assertSame(ad, adDialog(screen).shownAd);
    }

    @Test
    public void buyButtonOpensTheProVersionsStorePageOrElseItsWebPage()
    {
        Activity screen = open(SelectOuterImageActivity.class).get();
        // This button opens an offer dialog whose positive button leads to the pro version.
        screen.findViewById(R.id.button_custom_outer2).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(android.R.id.button1).performClick();
        // The store start is posted, so the looper must run before the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first choice is the market link to the pro package.
        assertEquals("market://details?id=incredible.apps.amazing.cube", store.getDataString());

        // With no store app, the same page opens in a browser.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=incredible.apps.amazing.cube"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities makes Robolectric refuse intents that nothing resolves. The market
        // intent therefore fails, and only the browser registered for the web link can open it.
        shadowOf(app).checkActivities(true);
        offer.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());
        // The second press started exactly one activity, the web page.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Opens a screen as the app does and runs the main looper until its background work is done. */
    private ActivityController<? extends Activity> open(Class<?> screen)
    {
        // Every screen gets the dialogtype extra set to outer.
        Intent intent = new Intent(app, screen).putExtra("dialogtype", "outer");
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Pumps the main looper, then waits 20 ms, until the AsyncTask pool has no running or
        // queued task. Posts from finished tasks are handled on the next round. The 3000-round cap
        // ends the wait after roughly a minute of sleeping.
        int rounds = 0;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && ++rounds < 3000);
        // A last pass handles results posted by the final task.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static AppLovinInterstitialAdDialog adDialog(Activity screen) throws Exception
    {
        // getFields lists public fields, inherited ones included, and the first field of the ad
        // dialog type is used.
        for (Field field : screen.getClass().getFields())
        {
            if (field.getType() == AppLovinInterstitialAdDialog.class)
            {
                return (AppLovinInterstitialAdDialog) field.get(screen);
            }
        }
        throw new AssertionError("no ad dialog in " + screen);
    }
}
