package com.quatetia.sdk.mod.interf;

/**
 * Receives the third-party payment page address.
 */
public interface ModTppCallback {

    void urlCallBack(String url);
}
