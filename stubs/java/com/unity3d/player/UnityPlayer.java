/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine; Unity's classes.jar is on
 * no registry). Only the members the project calls, plus the list of sent messages that the
 * example host and the tests read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every message sent to the game, oldest first. */
    public static final List<SentMessage> sentMessages = Collections.synchronizedList(new ArrayList<SentMessage>());

    /** Keeps the message for the host and prints it to standard output. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        SentMessage sent = new SentMessage(gameObject, methodName, message);
        sentMessages.add(sent);
        System.out.println(sent);
    }

    public static final class SentMessage {
        public final String gameObject;
        public final String methodName;
        public final String message;

        SentMessage(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return "UnitySendMessage " + gameObject + "." + methodName + ": " + message;
        }
    }
}
