/*
 * Hosts TutorialFragment and verifies the phone number with the Ringcaptcha library, either
 * interactively through verifyNumber or automatically when opened from a link carrying a pin query
 * parameter. Both success paths write "first_time" false, plus "verified" and "phone", into the
 * shared "hero" preferences, from which EmptyScreen later reads its phone. onResume checks that
 * flag, so once verification has succeeded, the next resume closes this screen and opens
 * EmptyScreen.
 */
package com.misaza.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.misaza.fragments.TutorialFragment;
import com.indiependent.hero.R;
import com.eltavia.ringcaptcha.RingcaptchaApplication;
import com.eltavia.ringcaptcha.RingcaptchaApplicationHandler;
import com.eltavia.ringcaptcha.RingcaptchaVerification;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 
 * This class shows TutorialFragment where user has to verify his/her phone
 * number.
 * 
 */
public class TutorialScreen extends FragmentActivity {

	private SharedPreferences prefs;
	private HeroPushNotification heroPushNotification;
	private static final String TAG = "Ringcaptcha";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_screen);

		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, new TutorialFragment(),
				TutorialFragment.class.getName());
		ft.setBreadCrumbTitle(TutorialFragment.class.getName());
		// commitAllowingStateLoss lets the transaction go through even if the activity's state has
		// already been saved.
		ft.commitAllowingStateLoss();
		// Must be set before checkData and onResume, which both read it.
		prefs = getSharedPreferences("hero", MODE_PRIVATE);

		checkData();

	}

	private void checkData() {

		heroPushNotification = new HeroPushNotification(TutorialScreen.this);
		heroPushNotification.oncreate(getIntent());

		// Defaults to true, so on a fresh install the conversation list is not opened here.
		boolean isFirstTime = prefs.getBoolean("first_time", true);
		if (!isFirstTime) {
			Intercom.client().displayConversationsList();
		}

		// auto-verification of phone number if clicked on text message.

		Uri data = getIntent().getData();
		if (data != null) {
			// Only a launch whose data URI has a pin query parameter takes this path; any other
			// launch skips verification here.
			if (data.getQueryParameter("pin") != null) {

				String pin = data.getQueryParameter("pin");

				RingcaptchaApplication.onboard(getApplicationContext(),
						"YOUR_RINGCAPTCHA_APP_KEY", "YOUR_RINGCAPTCHA_SECRET_KEY", pin,
						new RingcaptchaApplicationHandler() {

							@Override
							public void onSuccess(RingcaptchaVerification ringObj) {

								Log.i(TAG, "success");

								Toast.makeText(TutorialScreen.this,
										"Hurrey!! Your number is verified.", Toast.LENGTH_SHORT)
										.show();
								// Unlike verifyNumber's success path, this one does not call
								// trackEvent.
								storeValuesInPref(ringObj);

								Intercom.client().displayMessageComposer();
							}

							@Override
							public void onCancel() {
								Log.i(TAG, "cancel");
							}
						});

			}
		}
	}

	public void verifyNumber() {

		RingcaptchaApplication.onboard(getApplicationContext(),
				"YOUR_RINGCAPTCHA_APP_KEY", "YOUR_RINGCAPTCHA_SECRET_KEY",
				new RingcaptchaApplicationHandler() {

					@Override
					public void onSuccess(RingcaptchaVerification rcObj) {
						Log.i(TAG, "success");
						Toast.makeText(TutorialScreen.this,
								"Hurrey!! Your number is verified.", Toast.LENGTH_SHORT)
								.show();
						trackEvent(rcObj);
						storeValuesInPref(rcObj);

						Intercom.client().displayMessageComposer();

					}

					@Override
					public void onCancel() {
						Log.i(TAG, "cancel");

					}
				});

		return;

	}

	private void trackEvent(RingcaptchaVerification rcObj) {

		Map<String, String> eventProperties = new HashMap<String, String>();
		eventProperties.put("phone", rcObj.getPhoneNumber());
		// The verification status is stored as a string, so true becomes "true".
		eventProperties.put("isVerified",
				Boolean.toString(rcObj.isVerified()));

		return;
	}

	protected void storeValuesInPref(RingcaptchaVerification ringObj) {
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing first_time is what makes onResume redirect to EmptyScreen, and checkData open
		// the conversation list, on later launches.
		editor.putBoolean("first_time", false);
		editor.putBoolean("verified", ringObj.isVerified());
		editor.putString("phone", ringObj.getPhoneNumber());
		editor.apply();

		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The redirect happens on a resume after the flag is written, not inside the success
		// callbacks themselves.
		if (!prefs.getBoolean("first_time", true)) {
			finish();
			Intent intent = new Intent(TutorialScreen.this,
					EmptyScreen.class);
			startActivity(intent);
		}
	}

}
