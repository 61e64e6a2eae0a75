/*
 * Application class that picks the locale for the whole process before any component starts, then
 * starts the ad SDK. attachBaseContext prefers the language saved under "mpreflanguagestring" and
 * otherwise falls back to the system language it records itself.
 */
package incredible.apps.amazing.cube.lite;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinSdk;

import app.ui.LocaleUtils;

public class App extends Application {

    @Override
    public final void attachBaseContext(Context base) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(base);
            // The system language is read and saved again on every start, so the fallback follows
            // the device setting when that changes.
            String systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
            preferences.edit().putString("mdafaultsystemlanguage", systemLanguage).commit();
            // An empty or absent choice, for example after Home's reset clears the default
            // preferences, falls back to the system language saved just above.
            String lang = preferences.getString("mpreflanguagestring", "");
            if (!lang.equalsIgnoreCase("")) {
                super.attachBaseContext(LocaleUtils.applyLocale(base, lang));
            } else {
                super.attachBaseContext(LocaleUtils.applyLocale(base, preferences.getString("mdafaultsystemlanguage", "en")));
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // The mediation provider is set before initializeSdk is called.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this);

    }
}
