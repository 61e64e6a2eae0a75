// Stand-in for the AppLovin SDK's interstitial dialog (no ad network here): it shows nothing
// and keeps the ad it was asked to show.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;

public final class AppLovinInterstitialAdDialog {

    /** The last ad passed to showAndRender, null until one is shown. */
    public AppLovinAd shownAd;

    /**
     * Only records the ad; the real dialog displays it.
     */
    public void showAndRender(AppLovinAd ad) {
        shownAd = ad;
    }
}
