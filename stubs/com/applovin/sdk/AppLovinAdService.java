// Stand-in for the AppLovin SDK's ad service: no ad network here. A load answers on the main
// thread, as the real SDK does, with the ad a test gave the SDK or else with no fill.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public final class AppLovinAdService {

    /** Error code for a load that found no ad to serve. */
    public static final int NO_FILL = 204;

    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    /**
     * Ignores size and fetches nothing, unlike the real service; the answer is the SDK's fill.
     */
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        final AppLovinAd ad = sdk.fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(NO_FILL);
                }
            }
        });
    }
}
