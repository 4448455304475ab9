/*
 * Builds the application id and REST key headers that every backend request sends.
 */
package com.misaza.common;

import com.misaza.constants.Constants;

import java.util.HashMap;

/**
 * What every request to the backend carries.
 */
public class VolleyServiceHelper {

    /**
     * A new map on each call, so a caller may add headers without affecting other requests.
     */
    public static HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Parse-Application-Id", Constants.PARSE_APPLICATION_ID);
        headers.put("X-Parse-REST-API-Key", Constants.PARSE_REST_API_KEY);
        return headers;
    }
}
