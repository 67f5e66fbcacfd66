/*
 * Stand-in for the Unity engine's message bridge. UnitySendMessage hands a message to the game;
 * here the "game" is whoever reads the printed lines or the list of received messages.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message sent to the game, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        System.out.println("game <- " + method + " " + message);
    }
}
