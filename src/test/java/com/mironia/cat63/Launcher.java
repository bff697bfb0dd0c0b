/*
 * Launches MainActivity through Robolectric and prints the counter, the animal name and which ad
 * banner is up.
 */
package com.mironia.cat63;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches MainActivity in Robolectric and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Counter: " + ((TextView) activity.findViewById(R.id.imageNumberTextViewId)).getText());
        System.out.println("Name:    " + ((TextView) activity.findViewById(R.id.nameTextViewID)).getText());
        // Mobclix is printed whenever the AdMob view is not VISIBLE, whether it is INVISIBLE or
        // GONE.
        System.out.println("Banner:  " + (activity.findViewById(R.id.ad).getVisibility() == View.VISIBLE ? "AdMob" : "Mobclix"));
    }
}
