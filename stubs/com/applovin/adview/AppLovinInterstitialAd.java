// Stand-in for the AppLovin SDK's interstitial factory (no ad network here).
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    /**
     * Ignores both arguments; the real SDK ties the dialog to them.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
