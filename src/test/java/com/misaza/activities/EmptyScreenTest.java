/*
 * Tests EmptyScreen's three pager pages in order: personal info, settings and preferences. Each
 * page's save button advances the pager, and the last one posts the profile to the ParseStandIn
 * server and then registers or updates the user with Intercom. Setup writes a phone number, name,
 * email and address into the "hero" preferences before building the screen, because the first page
 * fills its fields from them. Requests finish off the main thread, so the tests wait in
 * TestSupport.await and then check both the backend's in-memory records and the logged Intercom
 * calls.
 */
package com.misaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.indiependent.hero.R;
import com.misaza.TestSupport;
import com.misaza.constants.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmptyScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences hero = app.getSharedPreferences("hero", 0);
    private EmptyScreen screen;

    @Before
    public void open() throws Exception {
        TestSupport.startServices();
        // Must be written before the build below, which reads these values.
        hero.edit().putString("phone", "+12015550123").putString("fullName", "Ann Lee")
                .putString("email", "ann@example.com").putString("address", "1 Main St").commit();
        screen = Robolectric.buildActivity(EmptyScreen.class).setup().get();
    }

    private ViewPager pager() {
        return (ViewPager) screen.findViewById(R.id.pager);
    }

    /** The page's fragment view, once the pager shows it. */
    private View page(int position) {
        // Idling after setCurrentItem lets the pager attach the page. The tag follows
        // FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form, and a page that
        // was never created gives null, so getView throws.
        pager().setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    @Test
    public void personalInfoIsPrefilledAndRefusedWithAnEmptyField() {
        View profile = page(0);
        assertEquals("+12015550123", ((EditText) profile.findViewById(R.id.edtPhone)).getText().toString());
        EditText address = (EditText) profile.findViewById(R.id.edtAddress);

        address.setText("");
        // One empty field refuses the save with a toast and leaves the pager on page 0.
        profile.findViewById(R.id.btnSave).performClick();
        assertEquals("All fields are compulsary", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager().getCurrentItem());

        address.setText("2 Side St");
        profile.findViewById(R.id.btnSave).performClick();
        assertEquals(1, pager().getCurrentItem());
        // A successful save copies the edited field into the activity's address field before
        // moving on to page 1.
        assertEquals("2 Side St", screen.address);
    }

    @Test
    public void settingsStoreThePushFlagAndMoveOn() {
        View settings = page(1);
        Switch push = (Switch) settings.findViewById(R.id.switchPush);
        // With the preference unset, the switch starts on.
        assertTrue(push.isChecked());

        push.setChecked(false);
        settings.findViewById(R.id.btnSave).performClick();
        // Read with a default of true, so false proves that the save wrote it.
        assertFalse(hero.getBoolean(Constants.PUSH_NOTIFICATION, true));
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void preferencesRegisterTheUserThenUpdateItsRecord() throws Exception {
        View preferences = page(2);
        ((Spinner) preferences.findViewById(R.id.spinnerAirline)).setSelection(14);
        // Position 14 is the airline that the fresh screen below is expected to restore as
        // "IndiGo".
        preferences.findViewById(R.id.btnSave).performClick();
        // No objectId is stored yet, so this save creates the record, and the test waits for the
        // objectId from the answer to be stored.
        TestSupport.await(() -> hero.contains(Constants.OBJECT_ID));
        JsonObject record = TestSupport.backend.records.get(hero.getString(Constants.OBJECT_ID, null));
        assertEquals("Ann Lee", record.get("fullName").getAsString());
        // Registration's toString gives "email=... attributes=...", so this matches the registered
        // email and attributes.
        assertTrue(TestSupport.intercomCalls().contains("registerIdentifiedUser email=ann@example.com attributes="
                + screen.userAttributes));
        // The progress dialog must close once the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen.fullName = "Ann B. Lee";
        // With an objectId now stored, this save updates the same record instead of creating
        // another. record is the live map entry, so updatedAt appearing in it marks the update,
        // and Intercom gets updateUser instead of a second registration.
        preferences.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> record.has("updatedAt"));
        assertEquals("Ann B. Lee", record.get("fullName").getAsString());
        assertTrue(TestSupport.intercomCalls().contains("updateUser " + screen.userAttributes));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A fresh EmptyScreen restores the saved airline. Coming back to page 2 from page 0 still
        // gives a list of 26 entries.
        screen = Robolectric.buildActivity(EmptyScreen.class).setup().get();
        assertEquals("IndiGo", ((Spinner) page(2).findViewById(R.id.spinnerAirline)).getSelectedItem());
        page(0);
        assertEquals(26, ((Spinner) page(2).findViewById(R.id.spinnerAirline)).getCount());
    }

    @Test
    public void aFailedRequestShowsItsErrorAndClosesTheDialog() throws Exception {
        // Nothing listens on port 1 of localhost, so the request fails with a ConnectException
        // whose text reaches a toast.
        System.setProperty(HeroApplication.BACKEND_PROPERTY, "http://127.0.0.1:1");
        page(2).findViewById(R.id.btnSave).performClick();

        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Restoring the address shows that the same page can still save after a failure.
        System.setProperty(HeroApplication.BACKEND_PROPERTY, TestSupport.backendUrl);
        page(2).findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> hero.contains(Constants.OBJECT_ID));
    }

    @Test
    public void theUpButtonOpensTheConversations() {
        // Cleared first so that get(0) is the Up button's call.
        ShadowLog.clear();
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals("displayConversationsList", TestSupport.intercomCalls().get(0));
    }
}
