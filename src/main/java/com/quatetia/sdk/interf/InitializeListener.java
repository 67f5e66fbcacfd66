package com.quatetia.sdk.interf;

/**
 * Outcome of QuatetiaSDK.init, told once the ipc answer arrives.
 */
public interface InitializeListener {

    void onInitializeSuccess();

    void onInitializeFailure(String message);
}
