/*
 * A page of the EmptyScreen pager with one switch for push notifications. The switch starts from
 * the hero preferences and is on when unset. Save writes it under the key HeroPushNotification
 * reads, then asks the activity to show page 2.
 */
package com.misaza.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import com.misaza.activities.EmptyScreen;
import com.misaza.constants.Constants;
import com.indiependent.hero.R;

/**
 * Settings page of the pager: the push notifications flag, on by default. Save stores it and moves
 * the pager to page 2.
 */
public class SettingsFragment extends Fragment {
    private Switch switchPush;
    private Button btnSave;
    private EmptyScreen emptyScreen;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an EmptyScreen; any other activity fails this cast.
        emptyScreen = (EmptyScreen) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        setupUI(rootView);
        return rootView;
    }

    /**
     * <p>
     * Method to initialize the UI and to set the listeners
     *
     * @param view holds the reference to root view of file R.layout.fragment_settings
     */
    private void setupUI(View view) {
        // prefs depends on emptyScreen, so setupUI must run after onAttach, as it does when
        // onCreateView calls it.
        final SharedPreferences prefs = emptyScreen.getSharedPreferences("hero", Context.MODE_PRIVATE);
        switchPush = (Switch) view.findViewById(R.id.switchPush);
        switchPush.setChecked(prefs.getBoolean(Constants.PUSH_NOTIFICATION, true));

        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Save stores the switch; leaving the page without tapping it keeps the old
                // value. apply writes to disk in the background.
                prefs.edit().putBoolean(Constants.PUSH_NOTIFICATION, switchPush.isChecked()).apply();
                emptyScreen.setFragmentInPager(2);
            }
        });
    }
}
