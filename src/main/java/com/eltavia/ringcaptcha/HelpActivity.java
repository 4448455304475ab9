/*
 * One layout serves both help and the privacy policy; the is_policy extra picks both the bar title
 * and the text, by resource name.
 */
package com.eltavia.ringcaptcha;

import android.os.Bundle;
import android.widget.TextView;

import com.eltavia.ringcaptcha.widget.utils.Utils;

/*
 * The help text, or the privacy policy when started with is_policy=true.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareLayout(Utils.intIDFromResource(this, "activity_help", "layout"));

		// A missing extra reads as false, so a plain start shows help.
		boolean isPolicy = getIntent().getBooleanExtra("is_policy", false);
		setBarTitle(Utils.stringFromResource(this, isPolicy ? "privacy" : "help"));
		TextView text = (TextView) findViewById(Utils.intIDFromResource(this, "helpText", "id"));
		text.setText(Utils.stringFromResource(this, isPolicy ? "privacy_policy" : "help_text"));
	}
}
