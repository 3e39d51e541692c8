/*
 * An immutable record of the email, password and name, saved after sign-in and read back for each
 * authenticated server call.
 */
package com.welvato.models;

import java.io.Serializable;

/**
 * What a login or a new account stores for later server calls.
 */
public class UserCredentials implements Serializable {

    /**
     * Kept fixed so that stored files still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private final String email;
    private final String password;
    private final String name;

    public UserCredentials(String email, String password, String name) {
        this.email = email;
        this.password = password;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
