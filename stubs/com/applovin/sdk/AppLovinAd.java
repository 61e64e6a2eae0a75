// Stand-in for an ad served by the AppLovin SDK (no ad network here): an ad a test made.
package com.applovin.sdk;

public class AppLovinAd {
}
