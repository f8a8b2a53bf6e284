package com.dormefen.sdk.abroadlib.billing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.dormefen.sdk.abroadlib.SdkTestCase;
import com.dormefen.sdk.abroadlib.XianyuSDK;
import com.dormefen.sdk.abroadlib.entity.PayInfo;
import com.dormefen.sdk.abroadlib.entity.PurchaseData;
import com.dormefen.sdk.abroadlib.util.FileUtil;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;

import java.security.KeyPairGenerator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestCase {

    /**
     * Shared-preferences key where the purchase awaiting its report is kept as serialized
     * PurchaseData.
     */
    private static final String RECEIPT = "order_info_receipt";

    @Before
    public void logIn() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("success", initSdk());
    }

    /**
     * Only the product id is set. A null id makes the server refuse the order.
     */
    private Heard pay(String sku) {
        PayInfo info = new PayInfo();
        info.setProductID(sku);
        Heard heard = new Heard();
        XianyuSDK.getInstance().pay(game, info, heard);
        return heard;
    }

    private void awaitPurchaseScreen() {
        // The purchase screen counts as open once the billing flow has launched an intent sender.
        waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != null);
    }

    private List<String> owned() {
        return playStore.getPurchases(3, game.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    private void saveReceipt(String orderId, String json) throws Exception {
        // Writes a receipt in the same serialized form the pay flow saves, as if a report had not
        // yet gone out.
        PurchaseData data = new PurchaseData();
        data.mOrderID = orderId;
        data.mOriginalJson = json;
        data.mSignature = "sig";
        SharePrefUtil.saveString(game, RECEIPT, FileUtil.serialize(data));
    }

    @Test
    public void unpaidPurchaseScreenCancels() {
        Heard heard = pay("gem_100");
        awaitPurchaseScreen();
        // Answering the screen without a payment reports "cancel", and the server's order later
        // reads status "1".
        answerPurchaseScreen();
        assertEquals("cancel", heard.await());
        String order = SERVER.lastOrderId();
        waitFor(() -> "1".equals(SERVER.orderStatus(order)));
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() throws Exception {
        Heard heard = pay("gem_100");
        awaitPurchaseScreen();
        // Only a purchase signed with the PLAY_KEYS private key passes the SDK's signature check.
        playStore.payNextPurchaseWith(PLAY_KEYS.getPrivate());
        answerPurchaseScreen();
        String order = SERVER.lastOrderId();
        // Saved as soon as the purchase screen answers, before consume and report.
        PurchaseData saved = (PurchaseData) FileUtil.deSerialization(SharePrefUtil.getString(game, RECEIPT));
        assertEquals(order, saved.mOrderID);

        assertEquals("success", heard.await());
        // After success the order reads "3" and stores the purchase JSON exactly as saved. Nothing
        // stays owned, and the saved receipt is removed.
        assertEquals("3", SERVER.orderStatus(order));
        assertEquals(saved.mOriginalJson, SERVER.orderReceipt(order));
        assertTrue(owned().isEmpty());
        assertNull(SharePrefUtil.getString(game, RECEIPT));
    }

    @Test
    public void refusedOrderFails() {
        assertEquals("fail:missing product", pay(null).await());
        // A refused order never opens the purchase screen.
        assertNull(shadowOf(game).getLastIntentSenderRequest());
    }

    @Test
    public void badSignatureFailsWithVerificationCode() throws Exception {
        Heard heard = pay("gem_100");
        awaitPurchaseScreen();
        // A newly generated key signs the purchase, so verification fails with -1003 and the order
        // later reads "2".
        playStore.payNextPurchaseWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        answerPurchaseScreen();
        assertEquals("fail:Payment failed (-1003)", heard.await());
        String order = SERVER.lastOrderId();
        waitFor(() -> "2".equals(SERVER.orderStatus(order)));
    }

    @Test
    public void ownedPurchaseIsConsumedBeforeAnyNewPurchase() {
        // A purchase already owned is consumed and reported under the new order before any screen
        // would open. That is why no intent sender is recorded.
        playStore.addOwnedPurchase("gem_100", PLAY_KEYS.getPrivate());
        assertEquals("success", pay("gem_100").await());
        String order = SERVER.lastOrderId();
        assertEquals("3", SERVER.orderStatus(order));
        assertTrue(SERVER.orderReceipt(order).contains("\"productId\":\"gem_100\""));
        assertNull(shadowOf(game).getLastIntentSenderRequest());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void initPayReplaysSavedReceipt() throws Exception {
        pay("gem_100");
        awaitPurchaseScreen();
        String order = SERVER.lastOrderId();
        // A receipt saved for the open order stands in for a purchase whose report did not go out.
        saveReceipt(order, "{\"productId\":\"gem_100\"}");
        Heard heard = new Heard();
        XianyuSDK.getInstance().initPay(game, heard);
        assertEquals("success", heard.await());
        assertEquals("3", SERVER.orderStatus(order));
        assertEquals("{\"productId\":\"gem_100\"}", SERVER.orderReceipt(order));
        assertNull(SharePrefUtil.getString(game, RECEIPT));
    }

    @Test
    public void initPayKeepsReceiptTheServerRefuses() throws Exception {
        // The server refuses an unknown order with 1008, and the receipt is kept for a later try.
        saveReceipt("XY-unknown", "{}");
        Heard heard = new Heard();
        XianyuSDK.getInstance().initPay(game, heard);
        assertEquals("fail:Payment failed (1008)", heard.await());
        assertNotNull(SharePrefUtil.getString(game, RECEIPT));
    }

    @Test
    public void initPayWithNothingSavedStaysSilent() {
        Heard heard = new Heard();
        XianyuSDK.getInstance().initPay(game, heard);
        // With nothing saved, even five seconds of main-looper time bring no callback.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(heard.events.isEmpty());
    }

    @Test
    public void onDestroyUnbindsBillingService() {
        pay("gem_100");
        awaitPurchaseScreen();
        // The billing service stays bound while a purchase is open. onDestroy unbinds exactly one
        // connection.
        assertTrue(shadowOf(game.getApplication()).getUnboundServiceConnections().isEmpty());
        XianyuSDK.getInstance().onDestroy();
        assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void missingBillingServiceFailsSetupThenNextPayWorks() {
        Intent bind = new Intent(PlayStoreBillingStandIn.BIND_ACTION).setPackage(PlayStoreBillingStandIn.PACKAGE);
        ResolveInfo service = game.getPackageManager().queryIntentServices(bind, 0).get(0);
        // Removing the service's resolve info makes the bind fail. Setup then reports code 3 with
        // its message, and the order later reads "2".
        shadowOf(game.getPackageManager()).removeResolveInfosForIntent(bind, PlayStoreBillingStandIn.PACKAGE);
        assertEquals("fail:Payment failed: Billing service unavailable on device. (3)", pay("gem_100").await());
        String order = SERVER.lastOrderId();
        waitFor(() -> "2".equals(SERVER.orderStatus(order)));

        // Once the service resolves again, the next pay sets up billing afresh and the purchase
        // succeeds.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(bind, service);
        playStore.payNextPurchaseWith(PLAY_KEYS.getPrivate());
        Heard heard = pay("gem_100");
        awaitPurchaseScreen();
        answerPurchaseScreen();
        assertEquals("success", heard.await());
    }
}
