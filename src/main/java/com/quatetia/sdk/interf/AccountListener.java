package com.quatetia.sdk.interf;

/**
 * Account results for the game: login, logout, binding and account deletion.
 */
public interface AccountListener {

    void didLoginSuccess(String userId, String userToken);

    void didLogout();

    void didBindSuccess(String userId, String userToken);

    void didAccountDeleted(String userId);
}
