// Stand-in for the AppLovin SDK's ad size (no ad network here).
package com.applovin.sdk;

public final class AppLovinAdSize {

    /**
     * Only INTERSTITIAL exists here; the real class also has banner sizes.
     */
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
