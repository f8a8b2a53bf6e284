package com.dormefen.sdk.abroadlib;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands for Play services' Google sign-in page answering the page the SDK started (request code
 * 10): the result Intent it returns, with the account and the status that
 * GoogleSignIn.getSignedInAccountFromIntent reads.
 */
public final class GoogleSignInAnswer {

    /** The page's result for the account with this id (none when null) and ID token. */
    public static Intent account(String id, String idToken) throws Exception {
        JSONObject json = new JSONObject().put("id", id).put("tokenId", idToken)
                .put("email", id + "@example.com").put("obfuscatedIdentifier", "o" + id)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("profile").put("email"));
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** The page's result without an account: 16 when the player backs out, else an error. */
    public static Intent status(int code) {
        return new Intent().putExtra("googleSignInStatus", new Status(code));
    }

    /** The player signs in on the page that {@code from} started. */
    public static void signIn(Activity from, String id, String idToken) throws Exception {
        answer(from, Activity.RESULT_OK, account(id, idToken));
    }

    /** The page closes with this status and no account. */
    public static void refuse(Activity from, int code) {
        answer(from, Activity.RESULT_CANCELED, status(code));
    }

    private static void answer(Activity from, int resultCode, Intent data) {
        IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
            if (started == null) {
                throw new AssertionError("no Google sign-in page started");
            }
        } while (started.requestCode != XianyuSDK.REQUEST_GOOGLE_CODE);
        shadowOf(from).receiveResult(started.intent, resultCode, data);
    }
}
