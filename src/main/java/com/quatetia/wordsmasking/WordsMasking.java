package com.quatetia.wordsmasking;

/**
 * Holds the game's chat-masking callbacks.
 */
public class WordsMasking {
    private static ChatMaskingFilterCallback filterCallback;
    private static ChatMaskingShieldCallback shieldCallback;

    /**
     * Replaces any callbacks set before.
     */
    public static void setChatMessageMaskingCallback(ChatMaskingFilterCallback filter, ChatMaskingShieldCallback shield) {
        filterCallback = filter;
        shieldCallback = shield;
    }
}
