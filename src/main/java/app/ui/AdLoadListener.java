package app.ui;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

import app.state.AppState;

// Keeps the last AppLovin ad that was received
public final class AdLoadListener implements AppLovinAdLoadListener
{
    @Override
	public final void adReceived(final AppLovinAd ad)
	{
        AppState.loadedAd = ad;
	}
	
    /**
     * Failures leave AppState.loadedAd unchanged, so an earlier ad stays.
     */
    @Override
	public final void failedToReceiveAd(final int errorCode) { }
}
