package com.misaza.models;

/**
 * Carries the updatedAt string of a user update reply.
 */
public class UpdateUserResponse {
    private String updatedAt;

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
