package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands for Facebook's login page (FacebookActivity) answering the login the SDK started: the
 * result Intent holding its LoginClient.Result for the pending request. A signed-in answer also
 * gives the Graph "me" profile Facebook would serve, so the profile fetch stays off the network.
 */
public final class FacebookLoginAnswer {

    private static final String RESULT = "com.facebook.LoginFragment:Result";

    /** The player logs in as this Facebook user with this access token. */
    public static void signIn(Activity from, String userId, String token) throws Exception {
        IntentForResult started = started(from);
        LoginClient.Request request = request(started);
        Date now = new Date();
        Date expires = new Date(now.getTime() + 3600000L);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId,
                request.getPermissions(), null, AccessTokenSource.WEB_VIEW, expires, now, expires);
        Method profile = Class.forName("com.facebook.internal.ProfileInformationCache")
                .getMethod("putProfileInformation", String.class, JSONObject.class);
        profile.setAccessible(true);
        profile.invoke(null, token, new JSONObject().put("id", userId).put("name", "Player " + userId));
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RESULT, LoginClient.Result.createTokenResult(request, accessToken)));
    }

    /** The player closes the login page. */
    public static void cancel(Activity from) {
        IntentForResult started = started(from);
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent()
                .putExtra(RESULT, LoginClient.Result.createCancelResult(request(started), "User canceled log in.")));
    }

    /** The login page ends with an error. */
    public static void fail(Activity from, String message) {
        IntentForResult started = started(from);
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RESULT, LoginClient.Result.createErrorResult(request(started), message, null)));
    }

    private static IntentForResult started(Activity from) {
        IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
            if (started == null) {
                throw new AssertionError("no Facebook login page started");
            }
        } while (started.requestCode != LoginClient.getLoginRequestCode());
        return started;
    }

    private static LoginClient.Request request(IntentForResult started) {
        return started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    }
}
