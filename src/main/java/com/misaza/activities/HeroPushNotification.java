/*
 * Meant for an activity's start: reads the pushed message from the intent and, when push
 * notifications are on, toasts it and opens Intercom's conversations list.
 */
package com.misaza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.misaza.constants.Constants;

import io.intercom.android.sdk.Intercom;

/**
 * Handles an intent that a push notification opened: when push notifications are on in Settings,
 * it shows the pushed message and the Intercom conversations.
 */
public class HeroPushNotification {

    /** The extra that carries the pushed message. */
    public static final String EXTRA_MESSAGE = "push_message";

    private final Activity activity;

    public HeroPushNotification(Activity activity) {
        this.activity = activity;
    }

    public void oncreate(Intent intent) {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // Same preference file and key as SettingsFragment; an unset value means on, as its switch
        // shows.
        boolean pushOn = activity.getSharedPreferences("hero", Context.MODE_PRIVATE)
                .getBoolean(Constants.PUSH_NOTIFICATION, true);
        // Without the extra nothing is shown, whatever the setting.
        if (message != null && pushOn) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            Intercom.client().displayConversationsList();
        }
    }
}
