package com.quatetia.wordsmasking;

/**
 * Told the text of a chat message after its banned words were filtered.
 */
public interface ChatMaskingFilterCallback {
    void OnFiltered(String input);
}
