package com.zalnetia.sdk;

import android.Manifest;

import com.dormefen.sdk.abroadlib.CallBackManager;
import com.dormefen.sdk.abroadlib.SdkTestCase;
import com.dormefen.sdk.abroadlib.ShadowPlayServices;
import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Unity game's calls: Init, then one JSON message at a time.
 */
public class AnyApiTest extends SdkTestCase {


    private final anyApi mApi = new anyApi();

    @Before
    public void startGame() {
        UnityPlayer.sent.clear();
        mApi.Init(game);
    }

    private String send(String message) {
        return mApi.OnGameMessageReturn(game, message);
    }

    /** isLogin with the storage permission granted; returns the message Unity got. */
    private JSONObject login() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("", send("{\"method\":\"isLogin\"}"));
        waitFor(() -> !UnityPlayer.sent.isEmpty());
        return new JSONObject(UnityPlayer.sent.get(0)[2]);
    }

    /** Whether AppsFlyer (debug log on) sent the event. */
    private static boolean tracked(String event) {
        return ShadowLog.getLogsForTag("AppsFlyer_4.8.13").stream()
                .anyMatch(item -> item.msg.endsWith("sendTrackingWithEvent: " + event));
    }

    @Test
    public void fixedAnswers() {
        assertEquals("any", send("{\"method\":\"getSDK\"}"));
        assertEquals("985", send("{\"method\":\"getPid\"}"));
        assertEquals("1", send("{\"method\":\"getPathid\"}"));
        assertEquals("", send("{\"method\":\"getHost\"}"));
        assertEquals("NO", send("{\"method\":\"hasLoginView\"}"));
        assertEquals("", send("{\"method\":\"isPublic\"}"));
        assertEquals("Use SDK", send("{\"method\":\"showLoginView\",\"platForm\":\"google\"}"));
    }

    @Test
    public void isLoginSavesLandscapeAndSendsUidAndToken() throws Exception {
        JSONObject message = login();
        assertEquals(6, SharePrefUtil.getInt(game, "orientation"));
        assertEquals("SDKMgr.OnSDKMessage", UnityPlayer.sent.get(0)[0] + "." + UnityPlayer.sent.get(0)[1]);
        assertEquals("sdk_logined", message.getString("method"));
        assertEquals(UserInfo.getInstance().getUserInfo().get("member_id"), message.getString("uid"));
        assertEquals(UserInfo.getInstance().getUserInfo().get("app_token"), message.getString("token"));
        waitFor(() -> tracked("af_complete_registration"));
    }

    @Test
    public void purchaseWithoutPlayServicesOnlyToasts() {
        ShadowPlayServices.status = 9;
        assertEquals("", send("{\"method\":\"purchase\",\"Param\":{}}"));
        assertEquals("GooglePlay Service is Unavailable！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseOrdersAtTheFullPrice() throws Exception {
        login();
        watchNetwork(null);
        assertEquals("", send("{\"method\":\"purchase\",\"Param\":{\"xianyu_android_id\":\"gems_60\",\"ext\":\"o1\","
                + "\"product_price\":6.99,\"role_id\":\"r1\",\"role_name\":\"Hero\",\"server_id\":\"s1\","
                + "\"product_numberId\":\"60\"}}"));
        waitFor(() -> SENT.size() == 2);
        JSONObject order = sentBody(1).getJSONObject("contents");
        assertEquals("gems_60", order.getString("xy_product_id"));
        assertEquals("6.99", order.getString("order_fee"));
        assertEquals("6.99", order.getString("pay_fee"));
    }

    @Test
    public void onConnectedWithNothingSavedDoesNothing() {
        assertEquals("", send("{\"method\":\"onConnected\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void doLogoutOpensUserCenterUnlessDropGame() throws Exception {
        login();
        assertEquals("", send("{\"method\":\"doLogout\",\"Data\":{\"drop_game\":\"drop_game\"}}"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("Do not logout", send("{\"method\":\"doLogout\",\"Data\":{\"drop_game\":\"\"}}"));
        assertEquals(XianyuUserCenterActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doLogoutBeforeIsLoginTellsUnityOfASwitch() throws Exception {
        // The SDK still holds the user it logged in before this bridge was created.
        UserInfo.getInstance().getUserInfo().put(UserInfo.MEMBER_ID, "100042");
        assertEquals("Do not logout", send("{\"method\":\"doLogout\"}"));
        // The switch screen reports a switch to the listener the bridge registered.
        CallBackManager.getInstance().getCallback().onSuccess();
        assertEquals("sdk_logouted", new JSONObject(UnityPlayer.sent.get(0)[2]).getString("method"));
    }

    @Test
    public void submitDataTracksAndEnterGameFeedsHelpDesk() throws Exception {
        String uid = login().getString("uid");
        String data = "\"Data\":{\"server_id\":\"s1\",\"server_name\":\"North\",\"role_id\":\"r1\","
                + "\"role_name\":\"Hero\",\"role_grade\":\"3\",\"role_create_time\":\"1700000000\"}}";
        assertNull(send("{\"method\":\"SubmitData\",\"tag\":\"OnLevelUp\"," + data));
        assertNull(send("{\"method\":\"SubmitData\",\"tag\":\"OnEnterGame\"," + data));
        assertEquals("", send("{\"method\":\"openAIHelp\"}"));
        assertArrayEquals(new String[]{"Hero", uid, "s1", "1"}, ELvaChatServiceSdk.getLastShown());
        waitFor(() -> tracked("af_level_achieved") && tracked("af_login"));
    }

    @Test
    public void guideStep26TracksTutorialCompletion() {
        assertEquals("", send("{\"method\":\"update_guide\",\"guideCount\":\"26\",\"guideTotal\":\"30\"}"));
        waitFor(() -> tracked("af_tutorial_completion"));
    }

    @Test
    public void exitUnknownAndBadJson() {
        assertNull(send("{\"method\":\"exit\"}"));
        assertEquals("", send("{\"method\":\"fly\"}"));
        assertEquals("", send("not json"));
    }
}
