/*
 * Shows a progress bar for three seconds using a Handler on the main thread, then closes itself
 * and opens TutorialScreen. The delayed Runnable and onDestroy share the handler, which drops the
 * pending Runnable if the activity is destroyed first.
 */
package com.misaza.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.indiependent.hero.R;

/**
 * 
 * This class shows SplashScreen for 3 seconds, then routes to the tutorial
 * screen.
 * 
 * 
 */

public class SplashScreen extends Activity {

	private Handler handler;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			progressBar.setVisibility(View.INVISIBLE);
			// finish() only schedules this activity to close, so startActivity below still runs
			// with a valid context.
			finish();
			
				Intent intent = new Intent(SplashScreen.this,TutorialScreen.class);
				startActivity(intent);
			
		}
	};

	private ProgressBar progressBar;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		setupUI();

		handler = new Handler();

		handler.postDelayed(runnable, 3000);

	}

	@Override
	protected void onDestroy() {
		// Back within the 3 s leaves the app; the tutorial must not open after that.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void setupUI() {
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		prefs = getSharedPreferences("hero", MODE_PRIVATE);
	}

}
