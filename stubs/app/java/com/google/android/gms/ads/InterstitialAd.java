/*
 * Stand-in for the ad service's full-screen ad (not served, and not rebuilt): it loads at once, tells
 * its listener, and shows as a plain full-screen dialog that reads "Ad".
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class InterstitialAd {

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Loads and reports at once; the real InterstitialAd loads over the network and calls back
     * later.
     */
    public void loadAd(AdRequest request) {
        mLoaded = true;
        if (mListener != null) {
            mListener.onAdLoaded();
        }
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(mContext);
        placeholder.setText("Ad " + mAdUnitId);
        dialog.setContentView(placeholder);
        dialog.show();
    }
}
