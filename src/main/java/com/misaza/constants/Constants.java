/*
 * Holds shared string constants: one key entry and one secret entry each for Intercom, Parse and
 * RingCaptcha, followed by short key names for user details, preferences, registration and
 * first-run flags.
 */
package com.misaza.constants;

public class Constants {
    /*intercom constants*/
    public static final String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    public static final String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";

    /*parse constants*/
    public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static final String PARSE_REST_API_KEY = "YOUR_PARSE_REST_API_KEY";

    /*Ring captcha constants*/
    public static final String RINGCAPTCHA_APP_KEY = "YOUR_RINGCAPTCHA_APP_KEY";
    public static final String RINGCAPTCHA_API_SECRET = "YOUR_RINGCAPTCHA_API_SECRET";

    /**
     * These values are plain key names; changing one changes every key built from it, so data
     * saved under the old name is no longer found.
     */
    public static final String FULLNAME = "fullName";
    public static final String EMAIL = "email";
    public static final String VERIFIED = "verified";
    public static final String PHONE_NUMBER = "phone";
    public static final String ADDRESS = "address";
    public static final String HOTEL = "hotel";
    public static final String CAB = "cab";
    public static final String AIRLINE = "airline";
    public static final String OBJECT_ID = "parse_object_id";
    public static final String USER_REGISTERED = "user_registered";

    public static final String PUSH_NOTIFICATION = "push";
    public static final String FIRST_TIME = "first_time";
}
