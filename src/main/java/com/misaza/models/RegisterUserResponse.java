/*
 * Gson fills this from the backend's answer; a field stays null when the answer lacks it.
 */
package com.misaza.models;

/**
 * The backend's answer to a new record: its objectId and createdAt, kept as unparsed strings.
 */
public class RegisterUserResponse {
    private String objectId;
    private String createdAt;

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
