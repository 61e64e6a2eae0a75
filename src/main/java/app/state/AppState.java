package app.state;

import com.applovin.sdk.AppLovinAd;

// Ad state shared by the screens for the app's lifetime
public final class AppState
{
    /** The last interstitial the SDK delivered (set by AdLoadListener), null until one arrives. */
    public static AppLovinAd loadedAd;
}
