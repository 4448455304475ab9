/*
 * The app's Application. After the widget's onCreate it keeps itself as the instance and starts
 * Intercom. addToRequestQueue sends backend requests through one queue, made on first use, whose
 * URL rewriter can redirect the default backend.
 */
package com.misaza.activities;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.eltavia.ringcaptcha.RingcaptchaApplication;
import com.misaza.constants.Constants;

import io.intercom.android.sdk.Intercom;

/**
 * The app's Application: starts Intercom, sets up the phone verification widget (through its
 * parent) and holds the one Volley queue of the backend's requests.
 */
public class HeroApplication extends RingcaptchaApplication {

    /** The system property that points the app at another backend, such as a stand-in. */
    public static final String BACKEND_PROPERTY = "hero.backend.url";
    private static final String BACKEND = "https://api.parse.com";

    private static HeroApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        // Runs RingcaptchaApplication.onCreate first, so the widget's countries and session exist
        // before anything else.
        super.onCreate();
        // Set in onCreate, so getInstance returns null before the application has been created.
        instance = this;
        Intercom.initialize(this, Constants.INTERCOM_API_KEY, Constants.INTERCOM_APP_ID);
    }

    public static HeroApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    // Only URLs on the default backend change: the default base is cut off, and
                    // the property's value, or the default when the property is unset, is put in
                    // its place in front of the rest of the URL.
                    if (!url.startsWith(BACKEND)) {
                        return url;
                    }
                    return System.getProperty(BACKEND_PROPERTY, BACKEND) + url.substring(BACKEND.length());
                }
            }));
        }
        request.setTag(tag);
        requestQueue.add(request);
    }
}
