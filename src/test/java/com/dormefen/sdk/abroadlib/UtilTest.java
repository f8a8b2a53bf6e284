package com.dormefen.sdk.abroadlib;

import android.Manifest;

import com.dormefen.sdk.abroadlib.billing.util.IabResult;
import com.dormefen.sdk.abroadlib.billing.util.Purchase;
import com.dormefen.sdk.abroadlib.entity.PurchaseData;
import com.dormefen.sdk.abroadlib.util.FileUtil;
import com.dormefen.sdk.abroadlib.util.PermissionUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the jobs rest on: receipt serialization, permission results, Play purchase parsing. */
public class UtilTest extends SdkTestCase {

    @Test
    public void receiptSurvivesSerialization() throws Exception {
        PurchaseData data = new PurchaseData();
        data.mOrderID = "XY1";
        data.mOriginalJson = "{\"productId\":\"gem\"}";
        data.mSignature = "c2ln";
        String text = FileUtil.serialize(data);
        assertFalse(text.contains("\n"));
        PurchaseData back = (PurchaseData) FileUtil.deSerialization(text);
        assertEquals("XY1", back.mOrderID);
        assertEquals(data.mOriginalJson, back.mOriginalJson);
        assertEquals("c2ln", back.mSignature);
    }

    @Test
    public void grantIsReportedOnlyForTheLastRequestOnceGranted() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> granted = new ArrayList<>();
        PermissionUtils permissions = new PermissionUtils(game, game);
        assertTrue(permissions.lacksPermissions(storage));
        permissions.requestPermissions(storage, 20);

        permissions.requestPermissionsResult(20, () -> granted.add("still denied"));
        shadowOf(game.getApplication()).grantPermissions(storage);
        permissions.requestPermissionsResult(21, () -> granted.add("other code"));
        permissions.requestPermissionsResult(20, () -> granted.add("granted"));
        assertEquals(List.of("granted"), granted);
    }

    @Test
    public void onlyResponseZeroSucceedsAndPurchaseKeepsPlayJson() throws Exception {
        assertTrue(new IabResult(0, "ok").isSuccess());
        assertTrue(new IabResult(1, "cancelled").isFailure());
        assertTrue(new IabResult(-1005, "user cancelled").isFailure());

        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseToken\":\"tok\","
                + "\"developerPayload\":\"ext\"}";
        Purchase purchase = new Purchase("inapp", json, "sig");
        assertEquals("gem", purchase.getSku());
        assertEquals("tok", purchase.getToken());
        assertEquals(json, purchase.getOriginalJson());
        assertEquals("sig", purchase.getSignature());
    }
}
