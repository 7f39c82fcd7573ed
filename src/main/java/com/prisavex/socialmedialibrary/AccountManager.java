/*
 * Contract for an account session: query login state, log in, log out.
 */
package com.prisavex.socialmedialibrary;

public interface AccountManager {

    public abstract boolean isLoggedIn();

    public abstract void login();

    public abstract void logout();
}
