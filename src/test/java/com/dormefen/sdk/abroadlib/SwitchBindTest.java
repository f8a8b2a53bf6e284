/*
 * Drives account switching and binding end to end, from a signed-in guest. Each test starts the
 * switch or bind through the SDK, then answers the provider's sign-in screen with
 * GoogleSignInAnswer or FacebookLoginAnswer. Heard then collects the listener's result. The server
 * keeps its accounts for the life of the JVM, so fresh() gives each new provider account a unique
 * id. UserInfo is the shared store read afterwards for the member id and the bind flags.
 */
package com.dormefen.sdk.abroadlib;

import android.Manifest;
import android.app.Activity;

import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.login.ILogin;
import com.dormefen.sdk.abroadlib.login.SignInResult;
import com.dormefen.sdk.abroadlib.login.google.GoogleSignIn;
import com.dormefen.sdk.abroadlib.login.handler.facebook.FaceBookSignInHandler;
import com.dormefen.sdk.abroadlib.login.handler.google.GoogleSignInHandler;
import com.facebook.login.FacebookLoginAnswer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwitchBindTest extends SdkTestCase {

    private XianyuSDK sdk;

    @Before
    public void logIn() {
        // The SDK needs storage permission to finish init, and each test needs a logged-in guest
        // first.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("success", initSdk());
        sdk = XianyuSDK.getInstance();
    }

    /** An account id no other test uses (the server lives as long as the JVM). */
    static String fresh(String prefix) {
        // nanoTime gives a value that differs between calls, so two tests cannot claim the same
        // provider account.
        return prefix + System.nanoTime();
    }

    static String member() {
        return UserInfo.getInstance().getUserInfo().get(UserInfo.MEMBER_ID);
    }

    @Test
    public void switchSignsInAsTheAccountsMember() throws Exception {
        String guest = member();
        String google = fresh("g");
        Heard heard = new Heard();
        // switchAccount only starts the provider's sign-in; the result comes once the answer
        // helper replies to the sign-in screen.
        sdk.switchAccount(game, "google", heard);
        GoogleSignInAnswer.signIn(game, google, "gt1");
        assertEquals("success", heard.await());
        String googleMember = member();
        assertNotEquals(guest, googleMember);
        assertTrue(UserInfo.getInstance().isBindGoogle());

        heard = new Heard();
        sdk.switchAccount(game, "google", heard);
        // The same Google account signed in again, with a new token, lands on the same member.
        GoogleSignInAnswer.signIn(game, google, "gt2");
        assertEquals("success", heard.await());
        assertEquals(googleMember, member());

        heard = new Heard();
        // Switching to a new Facebook account gives another member. The bind flags follow that
        // member, so Google reads as unbound.
        sdk.switchAccount(game, "facebook", heard);
        FacebookLoginAnswer.signIn(game, fresh("f"), "ft1");
        assertEquals("success", heard.await());
        assertNotEquals(googleMember, member());
        assertTrue(UserInfo.getInstance().isBindFacebook());
        assertFalse(UserInfo.getInstance().isBindGoogle());
    }

    @Test
    public void switchFailsOnCancelErrorAndRefusal() throws Exception {
        String guest = member();
        Heard heard = new Heard();
        // An unknown provider type starts no sign-in screen and never calls the listener.
        sdk.switchAccount(game, "twitter", heard);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(heard.events.isEmpty());

        sdk.switchAccount(game, "google", heard);
        // A Google refusal, a Facebook cancel and a Facebook error each reach the listener as
        // "fail:null". Only the server's refusal brings its own message.
        GoogleSignInAnswer.refuse(game, 16);
        sdk.switchAccount(game, "facebook", heard);
        FacebookLoginAnswer.cancel(game);
        sdk.switchAccount(game, "facebook", heard);
        FacebookLoginAnswer.fail(game, "login page error");
        // Google answers with an account that has no id: the server refuses it.
        sdk.switchAccount(game, "google", heard);
        GoogleSignInAnswer.signIn(game, null, "gt");
        // All four attempts share one Heard, so the test waits for four events instead of awaiting
        // the first.
        waitFor(() -> heard.events.size() == 4);
        assertEquals(List.of("fail:null", "fail:null", "fail:null", "fail:missing account"), heard.events);
        // None of the failures replaces the logged-in guest.
        assertEquals(guest, member());
    }

    @Test
    public void bindAddsTheAccountToThisMember() throws Exception {
        String me = member();
        Heard heard = new Heard();
        sdk.bindAccount(game, "google", heard);
        GoogleSignInAnswer.signIn(game, fresh("g"), "gt");
        // Binding keeps the same member and adds the provider to it. After two binds both flags
        // are set.
        assertEquals("success", heard.await());

        heard = new Heard();
        sdk.bindAccount(game, "facebook", heard);
        FacebookLoginAnswer.signIn(game, fresh("f"), "ft");
        assertEquals("success", heard.await());
        assertTrue(UserInfo.getInstance().isBindGoogle());
        assertTrue(UserInfo.getInstance().isBindFacebook());
        assertEquals(me, member());
    }

    @Test
    public void bindRefusesAnotherMembersAccountAndANullListener() throws Exception {
        String taken = fresh("g");
        Heard heard = new Heard();
        // The taken Google account becomes its own member. The test then switches to a fresh
        // Facebook member, so the current member does not own it.
        sdk.switchAccount(game, "google", heard);
        GoogleSignInAnswer.signIn(game, taken, "gt");
        heard.await();
        sdk.switchAccount(game, "facebook", heard);
        FacebookLoginAnswer.signIn(game, fresh("f"), "ft");
        // await returns on the first event, and the Facebook switch adds a second one to the same
        // Heard.
        waitFor(() -> heard.events.size() == 2);

        Heard bind = new Heard();
        sdk.bindAccount(game, "google", bind);
        GoogleSignInAnswer.signIn(game, taken, "gt");
        // The server refuses to move an account owned by another member, and the Google flag stays
        // false.
        assertEquals("fail:account already bound to another member", bind.await());
        assertFalse(UserInfo.getInstance().isBindGoogle());
        // A null listener throws NullPointerException.
        assertThrows(NullPointerException.class, () -> sdk.bindAccount(game, "google", null));
    }

    @Test
    public void signInHandlersTellCancelFromFailure() {
        List<String> heard = new ArrayList<>();
        ILogin.OnSignInListener listener = new ILogin.OnSignInListener() {
            public void onSuccess(SignInResult result) {
                heard.add("success");
            }

            public void onFailed() {
                heard.add("failed");
            }

            public void onCanceled() {
                heard.add("canceled");
            }
        };
        GoogleSignInHandler google = new GoogleSignInHandler();
        google.setConnectListener(listener);
        FaceBookSignInHandler facebook = new FaceBookSignInHandler();
        facebook.setConnectListener(listener);
        GoogleSignIn signIn = new GoogleSignIn.Builder(game).setHandler(google).build();

        // A null sign-in result reports failed on both handlers.
        google.handleResult(null);
        facebook.handleResult(null);
        // A Google status of 16 is reported as canceled, and a status of 8 as failed.
        signIn.handleResult(10, Activity.RESULT_CANCELED, GoogleSignInAnswer.status(16));
        signIn.handleResult(10, Activity.RESULT_CANCELED, GoogleSignInAnswer.status(8));
        assertEquals(List.of("failed", "failed", "canceled", "failed"), heard);
    }
}
