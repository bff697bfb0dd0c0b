/*
 * Stand-in for the AdMob banner: a plain view, since no ad server can be reached here.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Requests and draws no ad, unlike AdMob's view.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
