/*
 * Shows the long number and verifies the code the user types, or opens VerifyActivity on the
 * service's page for the current token. Every service call goes through a Call. Its constructor
 * puts up a preloader, and its callbacks take the preloader down before they run done or show the
 * error. Both ways to succeed end in verified, which sets finishAll and returns RESULT_OK.
 */
package com.eltavia.ringcaptcha;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltavia.ringcaptcha.widget.utils.Utils;

/*
 * Takes the code that the SMS brought and verifies it, or opens the service's verification page.
 * RESULT_OK and finishAll tell SetNumberActivity that the number is verified.
 */
public class CodeActivity extends BaseActivity {

	/**
	 * Request code for VerifyActivity, matched in onActivityResult so that only its RESULT_OK
	 * counts as a verification.
	 */
	public static final int LAUNCH_VERIFYINTENT = 3;

	private EditText code;
	/**
	 * Holds the preloader of the latest Call, which that Call's onSuccess or onError dismisses.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareLayout(Utils.intIDFromResource(this, "activity_code", "layout"));
		setBarTitle(Utils.stringFromResource(this, "title_verify"));

		TextView number = (TextView) findViewById(Utils.intIDFromResource(this, "textNumber", "id"));
		number.setText(RingcaptchaApplication.getLongPhoneNumber());
		code = (EditText) findViewById(Utils.intIDFromResource(this, "textCode", "id"));

		findViewById(Utils.intIDFromResource(this, "butVerify", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is read when the button is tapped. By the time done runs, the service
				// and any onboard handler have already been told of the success.
				RingcaptchaApplication.verifyCaptchaWithCodeForWidget(new Call() {
					@Override
					void done() {
						verified();
					}
				}, code.getText().toString());
			}
		});

		findViewById(Utils.intIDFromResource(this, "butVerifyPage", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent verifyIntent = new Intent(getBaseContext(), VerifyActivity.class);
				verifyIntent.putExtra("url", RingcaptchaApplication.getVerificationUrl());
				startActivityForResult(verifyIntent, LAUNCH_VERIFYINTENT);
			}
		});

		// In onboard mode SetNumberActivity leaves sending the code to this screen.
		if (getIntent().getIntExtra("requestCode", 0) == 679) {
			// done has nothing to do here, because Call already dismisses the preloader; errors
			// still show through Call.onError.
			RingcaptchaApplication.sendCaptchaCodeToNumberForWidget(new Call() {
				@Override
				void done() {
				}
			});
		}
	}

	/**
	 * Shared end of both paths. finishAll is set before finish, so the flag is already true when
	 * this screen closes and the caller gets RESULT_OK.
	 */
	private void verified() {
		RingcaptchaApplication.setFinishAll(true);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LAUNCH_VERIFYINTENT && resultCode == RESULT_OK) {
			verified();
		}
	}

	/* A call to the service with a preloader up until it answers; an error is shown. */
	private abstract class Call implements RingcaptchaAPIHandler {
		/**
		 * The preloader appears as soon as a Call is built, before its request goes out.
		 */
		Call() {
			dialog = Utils.emptyPreloader(CodeActivity.this);
		}

		abstract void done();

		@Override
		public void onSuccess() {
			dialog.dismiss();
			done();
		}

		@Override
		public void onError(String errorResourceID) {
			dialog.dismiss();
			showErrroMessage(errorResourceID);
		}
	}
}
