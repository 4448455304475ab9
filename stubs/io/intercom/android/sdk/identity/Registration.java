/*
 * Stand-in for the Intercom SDK's Registration (see Intercom in the folder above): the user that
 * the app registers, with only the members the app calls.
 */
package io.intercom.android.sdk.identity;

import java.util.Map;

public class Registration {
    private String email;
    private Map<String, ?> userAttributes;

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public Registration withUserAttributes(Map<String, ?> attributes) {
        userAttributes = attributes;
        return this;
    }

    @Override
    public String toString() {
        return "email=" + email + " attributes=" + userAttributes;
    }
}
