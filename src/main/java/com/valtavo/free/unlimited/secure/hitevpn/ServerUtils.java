/*
 * Derives the master servers' AES key and decrypts one server's three encrypted fields with it.
 * decryptMasterServer builds one ECB cipher keyed by masterServerKey and reuses it for the
 * username, the password and the config. A failure in any step becomes a single
 * IllegalArgumentException that names the server id.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServerUtils {

    /**
     * conf stays as raw bytes, while username and password are decoded as UTF-8 text.
     */
    public static class DecryptedServerConfig {
        public String username;
        public String password;
        public byte[] conf;
    }

    /**
     * The master servers send userName, password and configData Base64-encoded and AES-encrypted
     * (as VPNSupServer.decryptAes) under a key made of the first 16 bytes of SHA-256(id + certificate).
     */
    public static SecretKeySpec masterServerKey(String id, String certificate) {
        try {
            // The key input is the UTF-8 bytes of id followed directly by the certificate text.
            // The 32-byte digest is cut to 16 bytes, which gives an AES-128 key.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((id + certificate).getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            // The exception is wrapped unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalArgumentException when a field does not decrypt under the server's key.
     */
    public static DecryptedServerConfig decryptMasterServer(String id, String userName, String password, String configData, String certificate) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // One init serves all three doFinal calls, since each doFinal returns the cipher to
            // its initialised state.
            cipher.init(Cipher.DECRYPT_MODE, masterServerKey(id, certificate));
            DecryptedServerConfig config = new DecryptedServerConfig();
            config.username = new String(cipher.doFinal(Base64.decode(userName, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            config.password = new String(cipher.doFinal(Base64.decode(password, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            config.conf = cipher.doFinal(Base64.decode(configData, Base64.NO_WRAP));
            return config;
        } catch (Exception e) {
            // Base64, padding and key errors all end up here alike, with the cause kept.
            throw new IllegalArgumentException("master server " + id + " does not decrypt", e);
        }
    }
}
