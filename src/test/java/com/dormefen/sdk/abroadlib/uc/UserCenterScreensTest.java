/*
 * Drives the user-center screens under Robolectric. logInAndOpen signs in a guest and calls
 * openUsercenter, whose listener is center. The home screen starts the switch and bind screens for
 * a result and closes on their success codes. The switch screen asks a guest to type a localized
 * confirmation word before it shows the providers. The bind screen shows each provider's bound
 * state and turns the server's refusal into a toast. switchTo moves the player to a provider
 * account first, where a test needs one.
 */
package com.dormefen.sdk.abroadlib.uc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormefen.sdk.abroadlib.GoogleSignInAnswer;
import com.dormefen.sdk.abroadlib.R;
import com.dormefen.sdk.abroadlib.SdkTestCase;
import com.dormefen.sdk.abroadlib.XianyuSDK;
import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.uc.bind.XianyuUserBindActivity;
import com.dormefen.sdk.abroadlib.uc.sw.XianyuUserSwitchActivity;
import com.facebook.login.FacebookLoginAnswer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterScreensTest extends SdkTestCase {

    /** The listener the game hands to openUsercenter; the switch screen reports to it. */
    private final Heard center = new Heard();

    /** Logs in and opens the user center as a game does; returns the member id. */
    private String logInAndOpen() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("success", initSdk());
        XianyuSDK.getInstance().openUsercenter(game, center);
        return member();
    }

    private static String member() {
        return UserInfo.getInstance().getUserInfo().get(UserInfo.MEMBER_ID);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs the screen through create, start and resume, with no intent of its own.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks a row of the user center and returns the screen it started. */
    private static Intent clickRow(Activity home, int row, Class<?> expected) {
        home.findViewById(row).performClick();
        // Reading the next activity started for a result fails if the row started its screen some
        // other way.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private void switchTo(String type, String account) throws Exception {
        Heard heard = new Heard();
        XianyuSDK.getInstance().switchAccount(game, type, heard);
        // Any type other than google is answered on the Facebook sign-in screen.
        if (type.equals("google")) {
            GoogleSignInAnswer.signIn(game, account, "token");
        } else {
            FacebookLoginAnswer.signIn(game, account, "token");
        }
        assertEquals("success", heard.await());
    }

    @Test
    public void userCenterOpensAfterLoginInTheSavedOrientation() {
        // Before login, openUsercenter starts no screen.
        XianyuSDK.getInstance().openUsercenter(game, center);
        assertNull(shadowOf(game).getNextStartedActivity());

        // The orientation is saved before login and applied when the user center is created.
        // Requested orientation 6 is Android's sensor-landscape constant.
        XianyuSDK.getInstance().setOrientation(XianyuSDK.LAND);
        String member = logInAndOpen();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(XianyuUserCenterActivity.class.getName(), started.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(XianyuUserCenterActivity.class, started).setup().get();
        // The id row is the dormefen_uc_id_format string filled with the member id.
        assertEquals(home.getString(R.string.dormefen_uc_id_format, member), text(home, R.id.dormefen_id_uid));
        assertEquals(6, home.getRequestedOrientation());
    }

    @Test
    public void userCenterRowsOpenTheScreensAndCloseOnTheirSuccess() {
        logInAndOpen();
        Activity home = open(XianyuUserCenterActivity.class);
        Intent sw = clickRow(home, R.id.dormefen_id_switch, XianyuUserSwitchActivity.class);
        // SWITCH_FAIL and BIND_FAIL leave the home screen open. BIND_SUCCESS shows the
        // bind-succeeded toast and finishes it.
        shadowOf(home).receiveResult(sw, XianyuUserCenterActivity.SWITCH_FAIL, null);
        Intent bind = clickRow(home, R.id.dormefen_id_bind, XianyuUserBindActivity.class);
        shadowOf(home).receiveResult(bind, XianyuUserCenterActivity.BIND_FAIL, null);
        assertFalse(home.isFinishing());
        shadowOf(home).receiveResult(bind, XianyuUserCenterActivity.BIND_SUCCESS, null);
        assertEquals(home.getString(R.string.dormefen_bind_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());

        home = open(XianyuUserCenterActivity.class);
        sw = clickRow(home, R.id.dormefen_id_switch, XianyuUserSwitchActivity.class);
        // SWITCH_SUCCESS also finishes the home screen.
        shadowOf(home).receiveResult(sw, XianyuUserCenterActivity.SWITCH_SUCCESS, null);
        assertTrue(home.isFinishing());

        home = open(XianyuUserCenterActivity.class);
        home.findViewById(R.id.dormefen_id_back).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestConfirmsThenSwitchesThroughAProvider() throws Exception {
        String guest = logInAndOpen();
        Activity sw = open(XianyuUserSwitchActivity.class);
        View normal = sw.findViewById(R.id.dormefen_id_layout_normal);
        View guestPanel = sw.findViewById(R.id.dormefen_id_guest_layout);
        View confirm = sw.findViewById(R.id.dormefen_id_confirm);
        EditText word = sw.findViewById(R.id.dormefen_id_edit);
        // A guest first sees the guest panel, and the provider list stays hidden.
        assertEquals(View.VISIBLE, guestPanel.getVisibility());
        assertEquals(View.GONE, normal.getVisibility());
        word.setText("confirm");
        // The check is case-sensitive: "confirm" leaves the button disabled, and only "Confirm"
        // enables it in English.
        assertFalse(confirm.isEnabled());
        word.setText("Confirm");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals(View.GONE, guestPanel.getVisibility());
        assertEquals(View.VISIBLE, normal.getVisibility());

        View google = sw.findViewById(R.id.dormefen_id_google);
        google.performClick();
        // The Google button stays unclickable while its sign-in is pending, and a refusal makes it
        // clickable again.
        assertFalse(google.isClickable());
        GoogleSignInAnswer.refuse(sw, 12500);
        assertTrue(google.isClickable());
        sw.findViewById(R.id.dormefen_id_fb).performClick();
        FacebookLoginAnswer.signIn(sw, "f" + System.nanoTime(), "ft");
        waitFor(sw::isFinishing);
        // A successful switch finishes the screen with SWITCH_SUCCESS.
        assertEquals(XianyuUserCenterActivity.SWITCH_SUCCESS, shadowOf(sw).getResultCode());
        // The switch screen reports each attempt to the openUsercenter listener: the refusal as
        // "fail:null", then the success.
        assertEquals(List.of("fail:null", "success"), center.events);
        assertNotEquals(guest, member());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseGuestTypesTheChineseWordOrCancels() {
        logInAndOpen();
        Activity sw = open(XianyuUserSwitchActivity.class);
        View confirm = sw.findViewById(R.id.dormefen_id_confirm);
        EditText word = sw.findViewById(R.id.dormefen_id_edit);
        word.setText("Confirm");
        // Under the zh locale, the English word no longer enables the button, and only the
        // localized word does.
        assertFalse(confirm.isEnabled());
        word.setText("\u786e\u8ba4");
        assertTrue(confirm.isEnabled());
        sw.findViewById(R.id.dormefen_id_cancel).performClick();
        assertTrue(sw.isFinishing());
        // Cancel finishes the switch screen with SWITCH_FAIL.
        assertEquals(XianyuUserCenterActivity.SWITCH_FAIL, shadowOf(sw).getResultCode());
    }

    @Test
    public void boundPlayerSeesTheProvidersAndBackLeavesWith21() throws Exception {
        logInAndOpen();
        switchTo("google", "g" + System.nanoTime());
        Activity sw = open(XianyuUserSwitchActivity.class);
        // A player bound to a provider skips the guest panel and sees the providers directly.
        assertEquals(View.GONE, sw.findViewById(R.id.dormefen_id_guest_layout).getVisibility());
        assertEquals(View.VISIBLE, sw.findViewById(R.id.dormefen_id_layout_normal).getVisibility());
        sw.findViewById(R.id.dormefen_id_back).performClick();
        assertTrue(sw.isFinishing());
        // Back finishes the screen with SWITCH_FAIL.
        assertEquals(XianyuUserCenterActivity.SWITCH_FAIL, shadowOf(sw).getResultCode());
    }

    @Test
    public void bindScreenBindsAndShowsTheServersRefusal() throws Exception {
        logInAndOpen();
        String taken = "g" + System.nanoTime();
        switchTo("google", taken);
        // After these switches the current member is bound to Facebook only, and the taken Google
        // account belongs to another member.
        switchTo("facebook", "f" + System.nanoTime());
        Activity bind = open(XianyuUserBindActivity.class);
        View google = bind.findViewById(R.id.dormefen_id_bind_google);
        assertEquals("Not bound", text(bind, R.id.dormefen_id_account_google_state));
        assertEquals("Bound", text(bind, R.id.dormefen_id_account_fb_state));
        // The bind button of a provider already bound is disabled.
        assertFalse(bind.findViewById(R.id.dormefen_id_bind_fb).isEnabled());

        google.performClick();
        GoogleSignInAnswer.signIn(bind, taken, "gt");
        // The server's refusal text appears as the latest toast, and the Google button becomes
        // clickable again.
        waitFor(() -> "account already bound to another member".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(google.isClickable());
        google.performClick();
        GoogleSignInAnswer.signIn(bind, "g" + System.nanoTime(), "gt");
        // Binding a new account finishes the screen with BIND_SUCCESS.
        waitFor(bind::isFinishing);
        assertEquals(XianyuUserCenterActivity.BIND_SUCCESS, shadowOf(bind).getResultCode());

        bind = open(XianyuUserBindActivity.class);
        // Reopened, the screen disables Google now that it is bound. Back finishes it with
        // BIND_FAIL.
        assertFalse(bind.findViewById(R.id.dormefen_id_bind_google).isEnabled());
        bind.findViewById(R.id.dormefen_id_back).performClick();
        assertEquals(XianyuUserCenterActivity.BIND_FAIL, shadowOf(bind).getResultCode());
    }
}
