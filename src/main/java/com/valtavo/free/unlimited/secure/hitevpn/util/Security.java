package com.valtavo.free.unlimited.secure.hitevpn.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of a purchase against the app's public key.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /**
     * Decodes a Base64 X.509 RSA public key. Returns null for a key that can't be used.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            Log.e(TAG, "Invalid key specification.", e);
            return null;
        }
    }

    /**
     * True only when signature is a valid Base64 SHA1withRSA signature of signedData under publicKey.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        if (publicKey == null || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed.", e);
            return false;
        }
    }
}
