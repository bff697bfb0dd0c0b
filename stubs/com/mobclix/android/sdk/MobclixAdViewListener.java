/*
 * Stand-in for the Mobclix banner's listener: the calls MainActivity's listener answers.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
    String query();

    String keywords();

    boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);

    void onCustomAdTouchThrough(MobclixAdView view, String string);

    void onSuccessfulLoad(MobclixAdView view);

    void onFailedLoad(MobclixAdView view, int errorCode);

    void onAdClick(MobclixAdView view);
}
