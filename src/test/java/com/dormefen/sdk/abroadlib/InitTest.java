/*
 * Drives XianyuSDK.init from the game activity against the local SDK server, as a game would.
 * Storage is requested with code 20, and login waits for the grant from either the dialog or the
 * settings screen. With ads on, the login answer becomes the package's login_res row; with ads
 * off, it goes to the key-value store instead. Network failures, missing Play services and the
 * common fields of later requests are covered too.
 */
package com.dormefen.sdk.abroadlib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dormefen.sdk.abroadlib.base.BaseApplication;
import com.dormefen.sdk.abroadlib.entity.PurchaseData;
import com.dormefen.sdk.abroadlib.event.XianyuEventSDK;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalManager;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;
import com.dormefen.sdk.abroadlib.repository.local.entity.UserBean;
import com.dormefen.sdk.abroadlib.util.FileUtil;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ConnectException;
import java.util.Locale;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** XianyuSDK.init and the calls around it, as a game makes them. */
public class InitTest extends SdkTestCase {

    /**
     * Grants on the application shadow, so every later permission check by the SDK sees storage as
     * granted.
     */
    private void grantStorage() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Null until a login answer fills the map, and again after a test clears it.
     */
    private String memberId() {
        return XianyuSDK.getInstance().getUserInfo().getUserInfo().get("member_id");
    }

    private UserBean storedUser() {
        return new TaskLocalRepository(game).getUser(game.getPackageName());
    }

    @Test
    public void asksForStorageThenLogsIn() {
        // Deleted first, so its presence at the end shows that this login wrote it.
        File deviceFile = new File(Environment.getExternalStorageDirectory(), "xianyusdk_abroad_config.txt");
        deviceFile.delete();
        Heard heard = new Heard();
        XianyuSDK.getInstance().init(game, GAME_ID, SECRET, heard);
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing is reported at this point, since the player has not answered yet.
        assertEquals(20, shadowOf(game).getLastRequestedPermission().requestCode);
        assertTrue(heard.events.isEmpty());

        grantStorage();
        // The same code 20 comes back through the game activity, which forwards it to the SDK.
        game.onRequestPermissionsResult(20, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("success", heard.await());
        Map<String, String> info = XianyuSDK.getInstance().getUserInfo().getUserInfo();
        assertNotNull(info.get("member_id"));
        // The login answer is also kept as the package's row, with a non-empty SDK token.
        assertEquals(info.get("member_id"), storedUser().member_id);
        assertEquals(info.get("app_token"), storedUser().app_token);
        assertFalse(storedUser().sdk_token.isEmpty());
        assertTrue(deviceFile.exists());
    }

    /**
     * The player grants storage on the settings screen instead, so Android reports code 20 through
     * onActivityResult with result 0 and no data. The login then rests on the permission being
     * granted now, not on anything in the result.
     */
    @Test
    public void resumesWhenGrantedInSettings() {
        Heard heard = new Heard();
        XianyuSDK.getInstance().init(game, GAME_ID, SECRET, heard);
        grantStorage();
        game.onActivityResult(20, 0, null);
        assertEquals("success", heard.await());
        assertEquals(memberId(), storedUser().member_id);
    }

    /**
     * With ads off, no storage request is made and the login is kept in the key-value store rather
     * than in login_res.
     */
    @Test
    public void withoutAdsKeepsUserInPreferences() {
        BaseApplication.isNeedGoogleAd = false;
        // Such a game starts the event SDK first: saving the device id reports it there. No
        // AppsFlyer key, so AppsFlyer sends nothing.
        XianyuEventSDK.getIntance().initEventSDK(game.getApplication(), "", null);
        assertEquals("success", initSdk());
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(memberId(), TaskLocalManager.getInstance().get(game, "uid"));
        assertFalse(TaskLocalManager.getInstance().get(game, "sdkToken").isEmpty());
        assertFalse(TaskLocalManager.getInstance().get(game, "deviceID").isEmpty());
        assertNull(storedUser());
    }

    /**
     * Clearing the in-memory map makes the second memberId come from the second login, which signs
     * the same member in from the stored row.
     */
    @Test
    public void secondInitLogsSameMemberIn() {
        grantStorage();
        initSdk();
        String first = memberId();
        XianyuSDK.getInstance().getUserInfo().getUserInfo().clear();
        assertEquals("success", initSdk());
        assertEquals(first, memberId());
    }

    /**
     * Deleting the row is what makes the next init sign in a different member.
     */
    @Test
    public void logOutForgetsStoredUser() {
        grantStorage();
        initSdk();
        String first = memberId();
        XianyuSDK.getInstance().logOut();
        assertNull(storedUser());
        initSdk();
        assertNotEquals(first, memberId());
    }

    /**
     * A connection failure is reported with the text of the host's network_error string resource.
     */
    @Test
    public void unreachableServerGivesNetworkError() {
        watchNetwork(chain -> {
            throw new ConnectException("Failed to connect to /127.0.0.1");
        });
        grantStorage();
        assertEquals("fail:" + game.getString(game.getResources().getIdentifier("network_error", "string",
                game.getPackageName())), initSdk());
    }

    /**
     * A 502 with an empty body reports a fixed retry text, not the network_error string.
     */
    @Test
    public void emptyAnswerAsksToTryAgain() {
        watchNetwork(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(502).message("Bad Gateway").body(ResponseBody.create(null, "")).build());
        grantStorage();
        assertEquals("fail:please try again...", initSdk());
    }

    /**
     * Any status other than 0 fails the Play services check. The SDK then only shows a dialog
     * whose Close button finishes the game activity, and no login result is reported.
     */
    @Test
    public void missingPlayServicesShowsDialogOnly() {
        ShadowPlayServices.status = 9;
        Heard heard = new Heard();
        XianyuSDK.getInstance().init(game, GAME_ID, SECRET, heard);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Google Play services are not available on this device.",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
        assertTrue(heard.events.isEmpty());
    }

    /**
     * setUp turned the flag on, so reading false here shows that onCreate sets it from the
     * package's meta-data and treats missing meta-data as ads off.
     */
    @Test
    public void appWithoutMetaDataStartsWithAdsOff() {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = null;
        ((BaseApplication) game.getApplication()).onCreate();
        assertFalse(BaseApplication.isNeedGoogleAd);
    }

    @Test
    public void laterRequestsCarryLanguageAndStoredDeviceId() throws Exception {
        watchNetwork(null);
        grantStorage();
        initSdk();
        // The first request, the init login, carries the device's own language by default.
        String device = Locale.getDefault().getLanguage();
        assertEquals(device, sentBody(0).getJSONObject("common").getString("language"));

        XianyuSDK.getInstance().setLanguage(game, "fr");
        PurchaseData receipt = new PurchaseData();
        receipt.mOrderID = "XY1";
        // With a serialized receipt saved under ORDER_INFO_RECEIPT, initPay is expected to send
        // the second recorded request, which carries the chosen language and the stored soft
        // device id.
        SharePrefUtil.saveString(game, Common.CommonKey.ORDER_INFO_RECEIPT, FileUtil.serialize(receipt));
        Heard heard = new Heard();
        XianyuSDK.getInstance().initPay(game, heard);
        heard.await();
        assertEquals("fr", sentBody(1).getJSONObject("common").getString("language"));
        assertEquals(storedUser().soft_device_id, sentBody(1).getJSONObject("common").getString("soft_device_id"));

        // An empty language falls back to the device language.
        XianyuSDK.getInstance().setLanguage(game, "");
        assertEquals(device, TaskLocalManager.getInstance().get(game, "language"));
    }
}
