/*
 * Runs as a JUnit test only so that Robolectric supplies the Android environment; it asserts
 * nothing and passes unless building a screen throws.
 */
package com.misaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavia.ringcaptcha.RingcaptchaApplication;
import com.misaza.activities.HeroApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start under Robolectric, its host here; not a test. It starts the stand-ins of stubs/
 * on 127.0.0.1, points the app's settings at them, launches the manifest's launcher activity as
 * Android does, lets its delay pass, follows each activity it starts and prints what each screen
 * shows. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServices();
        System.out.println("Verification service: " + System.getProperty(RingcaptchaApplication.URL_PROPERTY)
                + "  backend: " + System.getProperty(HeroApplication.BACKEND_PROPERTY));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each round builds the activity named by the intent the previous screen started, and the
        // loop ends only when a screen starts no activity.
        while (intent != null) {
            // asSubclass throws ClassCastException if the component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + type.getSimpleName() + " (title: " + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView());
            // Five seconds of looper time covers SplashScreen's three-second delay before it
            // starts the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // isShown is false for any view with a hidden ancestor, so hidden subtrees are skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Only text views that hold text are printed, depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
