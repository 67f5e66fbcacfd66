package com.quatetia.wordsmasking;

/**
 * Told a chat message that was shielded (blocked) as a whole.
 */
public interface ChatMaskingShieldCallback {
    void OnShielded(String input);
}
