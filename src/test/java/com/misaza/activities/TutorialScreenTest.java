/*
 * Covers TutorialScreen's three ways in. A first-time user pages through the tutorial and starts
 * number verification, and a user whose first_time is false goes on to the conversations and
 * EmptyScreen. A push intent shows its message only while push notifications are on. State is set
 * through the "hero" preferences before the activity is built, and effects are read from started
 * intents, toasts and the logged Intercom calls.
 */
package com.misaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.eltavia.ringcaptcha.SetNumberActivity;
import com.indiependent.hero.R;
import com.misaza.TestSupport;
import com.misaza.constants.Constants;
import com.misaza.utils.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {

    @Test
    public void turningAPageMovesTheIndicatorAndTheButtonStartsVerification() {
        TutorialScreen tutorial = Robolectric.buildActivity(TutorialScreen.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialPager);
        CirclePageIndicator indicator = (CirclePageIndicator) tutorial.findViewById(R.id.indicator);
        assertEquals(0, indicator.getCurrentItem());

        // The indicator follows the pager, moving from 0 to 2 without any looper idle.
        pager.setCurrentItem(2);
        assertEquals(2, indicator.getCurrentItem());

        tutorial.findViewById(R.id.btnVerify).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The widget's intent carries requestCode in its extras, and it is read back here as 68.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SetNumberActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(68, started.getIntExtra("requestCode", 0));
    }

    @Test
    public void aReturningUserSeesTheConversationsThenTheProfile() {
        // first_time false marks a user who has already verified.
        RuntimeEnvironment.getApplication().getSharedPreferences("hero", 0).edit().putBoolean("first_time", false).commit();

        TutorialScreen tutorial = Robolectric.buildActivity(TutorialScreen.class).setup().get();

        // A returning user gets the conversation list, is sent on to EmptyScreen, and the tutorial
        // finishes.
        assertTrue(TestSupport.intercomCalls().contains("displayConversationsList"));
        assertEquals(EmptyScreen.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aPushShowsItsMessageAndTheConversationsOnlyWhenPushIsOn() {
        // EXTRA_MESSAGE carries the pushed text, which appears as a toast.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TutorialScreen.class)
                .putExtra(HeroPushNotification.EXTRA_MESSAGE, "Your cab is here");
        Robolectric.buildActivity(TutorialScreen.class, push).setup();
        assertEquals("Your cab is here", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.intercomCalls().contains("displayConversationsList"));

        // The toast and log are reset so that the first run's output cannot mask the second run.
        // With the push preference off, the same intent shows no toast and makes no Intercom call,
        // and an unset preference counts as on.
        ShadowToast.reset();
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("hero", 0).edit()
                .putBoolean(Constants.PUSH_NOTIFICATION, false).commit();
        Robolectric.buildActivity(TutorialScreen.class, push).setup();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.intercomCalls().isEmpty());
    }
}
