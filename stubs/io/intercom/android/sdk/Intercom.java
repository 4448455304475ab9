/*
 * Stand-in for the Intercom SDK, which no registry serves in a version with these calls and which
 * needs Intercom's servers. Only the members the app calls: it keeps the user and attributes it is
 * given, logs each call under the tag "Intercom" and shows no screen.
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {
    private static final String TAG = "Intercom";
    private static Intercom client;

    private Registration user;
    private Map<String, ?> userAttributes;

    /**
     * apiKey is ignored and no connection is made, unlike the real SDK, which uses the key and app
     * ID to reach the Intercom workspace.
     */
    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
        Log.i(TAG, "initialize " + appId);
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
        Log.i(TAG, "registerIdentifiedUser " + registration);
    }

    public void updateUser(Map<String, ?> attributes) {
        userAttributes = attributes;
        Log.i(TAG, "updateUser " + attributes);
    }

    public void displayConversationsList() {
        Log.i(TAG, "displayConversationsList");
    }

    public void displayMessageComposer() {
        Log.i(TAG, "displayMessageComposer");
    }
}
