package com.dormefen.sdk.abroadlib;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services: Robolectric's device has none (9), a player's phone has them
 * (0). Tests set {@link #status} to the answer the device gives.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    public static int status = 0;

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class Util {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return status;
        }
    }
}
