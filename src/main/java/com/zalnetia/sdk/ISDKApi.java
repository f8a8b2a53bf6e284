package com.zalnetia.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * What the game engine calls on the SDK bridge.
 */
public interface ISDKApi {

    void Init(Activity activity);

    /**
     * Handles one message from the game and returns the reply text.
     */
    String OnGameMessageReturn(Context context, String msg);
}
