// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player), which ships only inside Unity
// builds. Only UnitySendMessage is called: here it records each message and prints it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /**
     * Every message sent, in order, as {gameObject, method, message}.
     */
    public static final List<String[]> sent = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sent.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
