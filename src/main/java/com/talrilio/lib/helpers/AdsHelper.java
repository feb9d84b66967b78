/*
 * Requests the ads of one activity. The banner is looked up among the activity's views and loaded
 * in place, while each interstitial is built fresh, loaded, and shown from its own load callback.
 * Both paths do nothing unless ApplicationData.ADS is true, so with ads off no ad view is touched.
 */
package com.talrilio.lib.helpers;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talrilio.wlp.gn1.ApplicationData;

/**
 * Loads the ads of a screen; with ApplicationData.ADS off it requests none.
 */
public class AdsHelper {

    private AppCompatActivity mActivity;

    public AdsHelper(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * The banner's ad unit comes with its view in the layout, so an empty adUnitId keeps it.
     */
    public void loadBannerAd(int adViewId, String adUnitId) {
        if (ApplicationData.ADS) {
            // The view must exist in the activity's current layout and be an AdView, so this
            // belongs after setContentView.
            AdView adView = (AdView) mActivity.findViewById(adViewId);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The full-screen ad is shown as soon as it has loaded.
     */
    public void loadInterstitialAd(String adUnitId) {
        if (ApplicationData.ADS) {
            // A new ad is made on every call, so two calls load and show two ads.
            final InterstitialAd interstitialAd = new InterstitialAd(mActivity);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
