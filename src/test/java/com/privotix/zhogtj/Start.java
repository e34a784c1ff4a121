/*
 * Runs the app's launch sequence outside the test suite. It resolves the package's launch intent
 * and builds that activity, then advances the main looper clock until the screen starts another
 * explicit activity. It repeats this for each new screen, up to five hops. When no further start
 * arrives within the wait, it walks the last screen's view tree and prints the activity name with
 * its visible texts.
 */
package com.privotix.zhogtj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would (Robolectric is the host): launches the launcher intent's activity, runs
 * the main looper past the splash time, launches what the app starts, and prints the screen it reaches.
 * Not part of the test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity showing = null;
        for (int hops = 0; intent != null && hops < 5; hops++) {
            // Loads the target by class name; asSubclass throws ClassCastException if that class
            // is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            showing = Robolectric.buildActivity(screen, intent).setup().get();
            intent = null;
            // Per screen, waits up to 15 s of real time while each 50 ms sleep advances the looper
            // clock by 250 ms, so a 3000 ms splash delay fires after about 12 rounds.
            for (long end = System.currentTimeMillis() + 15000; intent == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                intent = shadowOf(showing).getNextStartedActivity();
                // A start without a component, such as an implicit intent, can't be built by class
                // name, so it is dropped and polling goes on.
                if (intent != null && intent.getComponent() == null) {
                    intent = null;
                }
            }
        }
        List<String> texts = new ArrayList<>();
        collect(showing.getWindow().getDecorView(), texts);
        System.out.println("Showing: " + showing.getClass().getSimpleName());
        System.out.println("Texts on screen: " + texts);
    }

    /**
     * Walks depth-first with children in index order, adding only TextViews that are shown and
     * have non-empty text.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
