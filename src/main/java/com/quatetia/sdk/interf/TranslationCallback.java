/*
 * Receives either the translated text or the failure message of one translation request.
 */
package com.quatetia.sdk.interf;

/**
 * Answer of QuatetiaSDK.translate.
 */
public interface TranslationCallback {

    void onTranslated(String result);

    void onFailed(String message);
}
