package com.dormefen.sdk.abroadlib.billing.util;

import android.text.TextUtils;
import android.util.Base64;

import com.dormefen.sdk.abroadlib.util.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's Base64 RSA public key.
 */
class Security {

    /**
     * True only if the signature is a valid SHA1withRSA signature of the data; empty input fails.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            LogUtils.e("Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                LogUtils.e("Signature verification failed.");
                return false;
            }
            return true;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException: the key or the signature is not valid Base64.
            LogUtils.e("Purchase verification failed: " + e);
            return false;
        }
    }
}
