// Stand-in for the Unity engine's UnityPlayer (Unity can't be had here): prints each message the
// plug-in sends to Unity and keeps them, in order, for the Unity host stand-in and the tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Each message as "method message", in the order it was sent, from any thread. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(method + " " + message);
        System.out.println("Unity <- " + gameObject + "." + method + "(\"" + message + "\")");
    }
}
