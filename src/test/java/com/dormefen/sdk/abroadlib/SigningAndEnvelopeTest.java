/*
 * Tests the request signing and response unwrapping that the network layer uses. One test starts
 * init with a wrong secret while the network is watched, then checks the recorded request. The
 * sign field is the MD5 of the data plus the secret, and the body holds only the common and
 * contents objects. Another test turns a Base64 data field into a typed user response. A third
 * checks which failure texts become the localized network error.
 */
package com.dormefen.sdk.abroadlib;

import android.Manifest;

import com.dormefen.sdk.abroadlib.http.HttpManager;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuBaseResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuUserResponse;
import com.dormefen.sdk.abroadlib.util.Md5Utils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** How requests are signed and how answers are unwrapped. */
public class SigningAndEnvelopeTest extends SdkTestCase {

    @After
    public void restoreNetwork() {
        // watchNetwork swaps in its own network setup, so the shared instance is cleared after
        // each test and the next test builds a fresh one.
        HttpManager.instance = null;
    }

    @Test
    public void bodyIsSignedWithTheGamesSecret() throws Exception {
        InitTest.watchNetwork(null);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Heard heard = new Heard();
        // The secret differs from the game's, so the server answers "sign error", yet the request
        // is still recorded and can be checked.
        XianyuSDK.getInstance().init(game, GAME_ID, "other-secret", heard);
        assertEquals("fail:sign error", heard.await());

        String data = InitTest.SENT.get(0).get("data");
        // The signature is the MD5 of the data string with the secret appended: for data "abc" it
        // is the MD5 of "abcother-secret".
        assertEquals(Md5Utils.encode(data + "other-secret"), InitTest.SENT.get(0).get("sign"));
        JSONObject body = InitTest.sentBody(0);
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // A TreeSet compares the keys regardless of order, so an extra or missing top-level key
        // fails the test.
        assertEquals(new TreeSet<>(Arrays.asList("common", "contents")), keys);
        assertEquals(GAME_ID, body.getJSONObject("common").getString("app_id"));
    }

    @Test
    public void envelopeDataDecodesIntoTypedResponse() {
        // The envelope carries its payload as Base64 text of JSON, and build decodes it into the
        // class it is given.
        String data = Base64.getEncoder().encodeToString(
                "{\"member_id\":\"42\",\"app_token\":\"t\",\"bind_info\":[\"google\"]}".getBytes());
        XianyuBaseResponse envelope = new Gson().fromJson(
                "{\"code\":0,\"msg\":\"success\",\"data\":\"" + data + "\"}", XianyuBaseResponse.class);
        XianyuUserResponse user = envelope.build(XianyuUserResponse.class);
        // member_id comes back through getUid and app_token through getCpToken.
        assertEquals("42", user.getUid());
        assertEquals("t", user.getCpToken());
        assertEquals(Arrays.asList("google"), user.getBindInfo());
    }

    @Test
    public void networkFaultsBecomeNetworkErrorText() {
        String networkError = game.getString(game.getResources().getIdentifier("network_error", "string",
                game.getPackageName()));
        // Connection, timeout, unknown host, HTTP error and EOF texts all map to the network_error
        // string, and the fault text serves as the assertion message.
        for (String fault : new String[]{"java.net.ConnectException: Failed to connect",
                "java.net.SocketTimeoutException: timeout", "java.net.UnknownHostException: host",
                "retrofit2.HttpException: HTTP 404 Not Found", "java.io.EOFException"}) {
            assertEquals(fault, networkError, HttpManager.getMessage(game, fault));
        }
        // Text that matches no known fault is returned unchanged.
        assertEquals("unknown game", HttpManager.getMessage(game, "unknown game"));
    }
}
