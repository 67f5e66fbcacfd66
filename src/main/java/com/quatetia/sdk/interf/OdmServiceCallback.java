package com.quatetia.sdk.interf;

/**
 * Whether the ODM service blocks the player (the account lacks a bound email or phone).
 */
public interface OdmServiceCallback {

    void odmHandleBlock(boolean isBlock);
}
