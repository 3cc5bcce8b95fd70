/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the shared static
 * key and iv; ciphertext is passed around as Base64.
 */
package com.valtavo.free.unlimited.secure.hitevpn.vpnsup;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VPNSuperDecryptor {

    /**
     * Every call reads these public mutable fields. The key needs at least 8 bytes (DESKeySpec
     * uses the first 8), the iv needs exactly 8, and both must be set before any call.
     */
    public static byte[] key = null;
    public static byte[] iv = null;

    static {
        key = new byte[]{};
        iv = new byte[]{};
    }

    public static String decrypt(String data) {
        return decrypt(data.getBytes());
    }

    /**
     * Base64-decodes the input, decrypts it, and reads the plaintext with the default charset; any
     * failure prints the stack trace and returns null.
     */
    public static String decrypt(byte[] data) {
        try {
            data = Base64.decode(data, Base64.DEFAULT);
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            IvParameterSpec paramSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
            data = cipher.doFinal(data);
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String data) {
        return encrypt(data.getBytes());
    }

    /**
     * The output uses Base64 default flags, so long results contain line breaks and end with a
     * newline; decrypt's decoding accepts this.
     */
    public static String encrypt(byte[] data) {
        try {
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
            data = cipher.doFinal(data);
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
