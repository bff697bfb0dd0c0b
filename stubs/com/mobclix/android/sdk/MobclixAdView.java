/*
 * Stand-in for the Mobclix banner: a plain view. No ad server can be reached here, so each
 * listener added is told on the UI thread that the ad failed to load.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MobclixAdView extends View {

    private static final int NO_AD_SERVER = -1;

    public MobclixAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMobclixAdViewListener(final MobclixAdViewListener listener) {
        // Never requests an ad, unlike Mobclix's view; each listener only gets onFailedLoad with
        // -1, posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onFailedLoad(MobclixAdView.this, NO_AD_SERVER);
            }
        });
    }
}
