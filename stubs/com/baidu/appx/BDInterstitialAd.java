// Stand-in for the Baidu ad SDK's interstitial ad (an ad service, not rebuilt).
package com.baidu.appx;

public class BDInterstitialAd {
}
