/*
 * Sets up a common portrait-only screen frame whose action bar shows only a custom layout with a
 * title text, a help button and a back button, found at runtime by resource name through Utils.
 * onCreate must run, through super.onCreate in subclasses, before any other helper here, because
 * it fills the actionBar, barTitleTextView and backBtt fields those helpers use. The help button
 * and the help menu item both go through launchHelpActivity. showErrroMessage turns a string
 * resource name into a message shown with Utils.errorAlert.
 */
package com.eltavia.ringcaptcha;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltavia.ringcaptcha.widget.utils.Utils;

/*
 * The base Activity type for all views.
 * Provides standard services such 
 * as error display, help window, launch activities, etc
 */
public class BaseActivity extends ActionBarActivity {
	protected ActionBar actionBar;
	private TextView barTitleTextView;
	
	/**
	 * Kept so showBackButton and hideBackButton can toggle it; it stays null until onCreate runs,
	 * so calling either earlier throws a NullPointerException.
	 */
	private ImageButton backBtt;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks every subclass screen to portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Show the ActionBar - standard behavior
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// setDisplayOptions replaces all flags with only DISPLAY_SHOW_CUSTOM, which turns off the
		// home and title parts and leaves the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(Utils.intIDFromResource(this, "main_bar", "layout"));
		actionBar.setBackgroundDrawable(null);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// These views are looked up inside the custom bar view, so main_bar must contain these
		// ids; a missing one gives null and the setOnClickListener calls below throw.
		barTitleTextView = (TextView) actionBar.getCustomView().findViewById(Utils.intIDFromResource(this, "barTitleTextView", "id"));
		
		ImageButton helpBtt = (ImageButton) actionBar.getCustomView().findViewById(Utils.intIDFromResource(this, "helpBtt", "id"));
		helpBtt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//pop over the help activity
				launchHelpActivity();
			}
		});

		backBtt = (ImageButton) actionBar.getCustomView().findViewById(Utils.intIDFromResource(this, "backBtt", "id"));
		backBtt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//left activity - simple go back
				finish();
			}
		});		
	}
	
	protected ActionBar getBar() {
		return actionBar;
	}
	
	protected void showBackButton() {
		backBtt.setVisibility(View.VISIBLE);
	}
	
	protected void hideBackButton() {
		// INVISIBLE keeps the button's layout space, unlike GONE, so the rest of the bar does not
		// shift.
		backBtt.setVisibility(View.INVISIBLE);
	}
	
	protected void prepareLayout(int layoutResourceID) {
		setContentView(layoutResourceID);
	}
	
	protected void setTitleText(String _title) {
		// A title of 4 or fewer characters is replaced by the title_verify string, so "abc" gives
		// the verify title while "Hello" is kept; a null title throws. This sets the activity
		// title, not the custom bar text.
		if (_title.length() <= 4) {
			setTitle(Utils.stringFromResource(this, "title_verify"));
		}
		else {
			setTitle(_title);
		}
	}
	
	protected void setTitleText(int _titleResourceID) {
		setTitle(_titleResourceID);
	}
	
	/**
	 * Writes to the custom bar's text view, separate from the activity title set by setTitleText.
	 */
	protected void setBarTitle(int _titleResourceID) {
		barTitleTextView.setText(_titleResourceID);
	}
	
	protected void setBarTitle(String _title) {
		barTitleTextView.setText(_title);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemID = Utils.intIDFromResource(this, "menu_help", "id");
		
		boolean handled = false;
		if (item.getItemId() == menuItemID) {
			launchHelpActivity();
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	protected void launchHelpActivity() {
		Intent helpActivity = new Intent(getBaseContext(), HelpActivity.class);
		startActivity(helpActivity);
	}
	
	protected void showErrroMessage(String errorResourceID) {
		// The argument is a resource name, not an id; getIdentifier returns 0 when no string has
		// that name, and the message then falls back to ERROR_DEFAULT_MESSAGE.
		int rId = this.getResources().getIdentifier(errorResourceID, "string", this.getPackageName());
		if (rId == 0) {
			rId = Utils.intIDFromResource(this, "ERROR_DEFAULT_MESSAGE", "string");
		}
		
		String errorMsg = getResources().getString(rId);		
		Utils.errorAlert(this, errorMsg);
	}
}
