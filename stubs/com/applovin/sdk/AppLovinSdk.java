// Stand-in for the AppLovin SDK: there is no ad network here. It keeps what the app
// sets and initialises, and loads deliver an ad only when a test's own call gave one.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    private static AppLovinSdk instance;

    public String mediationProvider;
    public boolean initialized;
    /** The ad every load delivers; null (the default) means no fill. */
    public AppLovinAd fill;

    private final AppLovinAdService adService = new AppLovinAdService(this);

    private AppLovinSdk() {
    }

    /**
     * The context is ignored; the real SDK keeps it.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /**
     * Only sets the flag; the real SDK starts its initialisation here.
     */
    public static void initializeSdk(Context context) {
        getInstance(context).initialized = true;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
