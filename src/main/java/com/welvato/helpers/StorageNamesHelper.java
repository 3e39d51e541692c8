/*
 * Holds the fixed file name under which the login credentials are stored.
 */
package com.welvato.helpers;

/**
 * Names of the files that StorageHelper keeps.
 */
public class StorageNamesHelper {

    public static final String USER_CREDENTIALS = "user_credentials";
}
