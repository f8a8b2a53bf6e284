// Stand-in for the AIHelp (ELva) customer-service SDK, com.ljoy.chatbot.sdk.ELvaChatServiceSdk,
// which no public registry serves. Only the members the SDK calls: init marks it initialised and
// runs the callback; showElva records what it was asked to show. No UI.
package com.ljoy.chatbot.sdk;

import android.app.Activity;

public class ELvaChatServiceSdk {

    private static OnInitializationCallback sCallback;
    private static boolean sInitialized;
    private static String[] sLastShown;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        sInitialized = true;
        if (sCallback != null) {
            sCallback.onInitialized();
        }
    }

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        sCallback = callback;
    }

    /**
     * Records the request as {userName, userId, serverId, showConversationFlag}.
     */
    public static void showElva(String userName, String userId, String serverId, String showConversationFlag) {
        sLastShown = new String[]{userName, userId, serverId, showConversationFlag};
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * The last showElva arguments, or null when it was never called.
     */
    public static String[] getLastShown() {
        return sLastShown;
    }

    public interface OnInitializationCallback {
        void onInitialized();
    }
}
