package com.prinelia.agency.utils;

/**
 * App-wide state shared by the screens.
 */
public class EKZCore {

    /**
     * Set by the paths that send the user back to sign in (logout, new phone, new password).
     * LoginActivity then shows the form instead of signing in with the saved account.
     */
    public static boolean isLoginOut = false;
}
