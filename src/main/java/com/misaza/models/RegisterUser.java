/*
 * The profile sent to the backend as JSON; only Gson reads its fields, which have no getters.
 */
package com.misaza.models;

/**
 * The profile sent to the backend; Gson writes its fields as they are named.
 */
public class RegisterUser {
    private String fullName;
    private String email;
    private String phone;
    private String address;

    public RegisterUser(String fullName, String email, String phone, String address) {
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.address = address;
    }
}
