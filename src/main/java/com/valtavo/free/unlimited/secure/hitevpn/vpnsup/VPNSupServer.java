package com.valtavo.free.unlimited.secure.hitevpn.vpnsup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.Connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.strongswan.android.data.VpnType;

public class VPNSupServer {
    /**
     * Gson fills these from each element of the server list's servers array, so the names must
     * match the JSON keys; load stays a string and is parsed as an integer when a row is drawn.
     */
    public String alisa_name;
    public String country_name;
    public String country;
    public String host;
    public String password;
    public String seeds;
    public String load;
    public String memo;

    private static final char[] hexDigits = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Writes uppercase hex, two characters per byte, high nibble first. Masking with 0x0f after
     * the shift cancels sign extension, so (byte)0xF1 (-15) gives -15>>4 = -1, masked to 15 'F',
     * then -15&0x0f = 1, giving "F1". Null or empty input gives an empty string.
     */
    private static String toHex(byte[] ba) {
        if (ba == null) return "";

        int length = ba.length;
        if (length <= 0) return "";

        char[] buf = new char[length << 1];

        for (int i = 0, j = 0; i < length; i++) {
            buf[j++] = hexDigits[(ba[i] >> 4) & 0x0f];
            buf[j++] = hexDigits[ba[i] & 0x0f];
        }
        return new String(buf);
    }

    /**
     * Returns null for null or empty input, or when the platform lacks the named algorithm; in
     * that case the stack trace is printed.
     */
    private static byte[] hashBytes(byte[] input, String algorithm) {
        if (input == null || input.length <= 0) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(input);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every hash in this class goes through this fixed algorithm name; a null digest becomes an
     * empty string in hashHex.
     */
    public static byte[] hash(byte[] input) {
        return hashBytes(input, "");
    }

    public static String hashHex(byte[] input) {
        final byte[] hash = hash(input);
        return toHex(hash);
    }

    public static String hashString(String input) {
        if (input == null || input.length() == 0) return "";
        return hashHex(input.getBytes());
    }

    /**
     * Both profile builders use this lowercase hex form for passwords; any exception returns null.
     */
    public static String hashLowerCase(String input) {
        try {
            return hashString(input).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole asset into memory in 1 KB chunks and decodes it with the platform default
     * charset; returns null if opening or reading fails, and ignores errors on close.
     */
    public static String readAsset(Context c, String name) {
        InputStream is;
        ByteArrayOutputStream baos;
        try {
            is = c.getAssets().open(name);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e("PowerVPN", "err", e);
            return null;
        }
        String content = new String(baos.toByteArray());
        try {
            is.close();
            baos.close();
        } catch (IOException e) {
        }
        return content;
    }

    /**
     * On the first call, stores a random UUID without dashes (32 hex characters) under
     * pref_key_uuid; later calls return that stored value. apply() writes in the background, but
     * later reads already see the value.
     */
    public static String getUserName(SharedPreferences sp) {
        String key = sp.getString("pref_key_uuid", "");
        if (!TextUtils.isEmpty(key)) return key;
        key = UUID.randomUUID().toString().replaceAll("-", "");
        sp.edit().putString("pref_key_uuid", key).apply();
        return key;
    }

    /**
     * Takes the input as lowercase hex, two characters per output byte. The first character gives
     * the low nibble. The second gives the high nibble after an XOR with a position key that
     * cycles through 1 to 7 (j % 7 + 1). The bytes are read as UTF-8. Any exception, such as an
     * odd length reading past the end, returns an empty string.
     */
    public static String decodeString(String text) {
        try {
            byte[] textBytes = text.getBytes();
            int len = textBytes.length;
            byte[] keyBytes = new byte[len >> 1];
            byte p, p2, p3;
            int j = 0;
            for (int i = 0; i < len; i++) {
                p = (byte) (j % 7 + 1);
                p2 = (byte) (p & 0x0f);
                // For the first pair "16", p is 1, so the high nibble is 6 ^ 1 = 7 and the byte is
                // 1 ^ 0x70 = 0x71, the letter q; at j = 7 the key wraps back to 1.
                p3 = (byte) ((byte) (textBytes[i + 1] >= 0x30 && textBytes[i + 1] <= 0x39 ? textBytes[i + 1] - 0x30 : textBytes[i + 1] - 0x61 + 10) ^ p2);
                keyBytes[j] = (byte) ((byte) (textBytes[i] >= 0x30 && textBytes[i] <= 0x39 ? (byte) (textBytes[i] - 0x30) : (byte) (textBytes[i] - 0x61 + 10)) ^ (byte) (p3 << 4));
                j++;
                i++;
            }
            return new String(keyBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * decryptAes uses the default-charset bytes of these characters as the AES key, so their byte
     * length must be 16, 24 or 32.
     */
    public static final char[] googleapiClient = {};

    /**
     * These are decoded once at class initialisation; they become the strongSwan remote identity
     * and username.
     */
    public static final String REMOTE_ID = decodeString("");
    public static final String USERNAME = decodeString("");

    /**
     * Takes Base64 text without line wrapping and decrypts it with the provider's default mode and
     * padding for a bare "AES" transformation. Any failure is logged and returns null, and
     * makeServerConfig then returns no profile.
     */
    public static String decryptAes(final String key) {
        String plainText = null;
        try {
            byte[] seckey = (new String(googleapiClient) + "").getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(seckey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            plainText = new String(cipher.doFinal(Base64.decode(key, Base64.NO_WRAP)));
        } catch (Exception e) {
            Log.e("PowerVPN", "err", e);
        }
        return plainText;
    }

    /**
     * Replaces the profile's connections for one transport. Transport 1 uses the first one or two
     * UDP ports, 2 uses the first one or two TCP ports, and any other value leaves the list empty.
     * An error in the UDP branch is logged and keeps any connections already added. An error in
     * the TCP branch reaches the caller.
     */
    private static void applyConnections(VpnProfile p, Bundle params, int transport) {
        String host = params.getString("bundle_host");
        List<Integer> tcpPorts = params.getIntegerArrayList("bundle_tcp_ports");
        List<Integer> udpPorts = params.getIntegerArrayList("bundle_udp_ports");
        ArrayList<Connection> connections = new ArrayList<Connection>();
        // 1 selects UDP, 2 selects TCP
        if (transport == 1) {
            try {
                Connection udpcon = new Connection();
                udpcon.mServerName = host;
                udpcon.mServerPort = udpPorts.get(0).toString();
                udpcon.mUseUdp = true;
                udpcon.mConnectTimeout = 5;
                connections.add(udpcon);
                if (udpPorts.size() > 1) {
                    udpcon = new Connection();
                    udpcon.mServerName = host;
                    udpcon.mServerPort = udpPorts.get(1).toString();
                    udpcon.mUseUdp = true;
                    udpcon.mConnectTimeout = 5;
                    connections.add(udpcon);
                }
            } catch (Exception e) {
                Log.e("PowerVPN", "err", e);
            }
        } else if (transport == 2) {
            Connection tcpcon = new Connection();
            tcpcon.mServerName = host;
            tcpcon.mServerPort = tcpPorts.get(0).toString();
            tcpcon.mUseUdp = false;
            tcpcon.mConnectTimeout = 5;
            connections.add(tcpcon);
            if (tcpPorts.size() > 1) {
                tcpcon = new Connection();
                tcpcon.mServerName = host;
                tcpcon.mServerPort = tcpPorts.get(1).toString();
                tcpcon.mUseUdp = false;
                tcpcon.mConnectTimeout = 5;
                connections.add(tcpcon);
            }
        }
        // This also runs when nothing was built, which leaves an empty array; each built
        // connection has a 5-second connect timeout.
        p.mConnections = connections.toArray(new Connection[connections.size()]);
        p.mConnectRetry = "1";
        p.mConnectRetryMax = "1";
    }

    /**
     * Port lists are stored as JSON arrays in preferences. An empty list is replaced by two
     * defaults and saved back, so TCP becomes [443, 8080], stored as "[443,8080]", and later calls
     * read those stored values.
     */
    public Bundle buildBundle(SharedPreferences sharedPreferences) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_host", host);
        bundle.putString("bundle_seeds", seeds);
        bundle.putString("bundle_pwd", password);
        bundle.putString("bundle_country_code", country);
        bundle.putString("bundle_country_name", country_name);

        Gson gson = new Gson();
        List<Integer> tcpPorts = gson.fromJson(sharedPreferences.getString("pref_tcp_list_key_6", "[]"), new TypeToken<List<Integer>>() {
        }.getType());
        if (tcpPorts.size() == 0) {
            tcpPorts.add(443);
            tcpPorts.add(8080);
            sharedPreferences.edit().putString("pref_tcp_list_key_6", new Gson().toJson(tcpPorts)).apply();
        }
        bundle.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(tcpPorts));

        List<Integer> udpPorts = gson.fromJson(sharedPreferences.getString("pref_udp_list_key_6", "[]"), new TypeToken<List<Integer>>() {
        }.getType());
        if (udpPorts.size() == 0) {
            udpPorts.add(800);
            udpPorts.add(110);
            sharedPreferences.edit().putString("pref_udp_list_key_6", new Gson().toJson(udpPorts)).apply();
        }
        bundle.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(udpPorts));
        return bundle;
    }

    /**
     * Transport 1 means UDP and 2 means TCP. The steps run in order: build the bundle, decrypt and
     * parse the template, set the credentials, then the connections. Any exception is printed and
     * returns null.
     */
    public VpnProfile makeServerConfig(Context c, int transport) {
        final ConfigParser cp = new ConfigParser();
        try {

            Bundle localBundle = buildBundle(PreferenceManager.getDefaultSharedPreferences(c));
            cp.parseConfig(new InputStreamReader(new ByteArrayInputStream((decryptAes(readAsset(c, "open_readme"))).getBytes())));
            VpnProfile p = cp.convertProfile();
            p.mUsername = getUserName(PreferenceManager.getDefaultSharedPreferences(c));
            // The bundle key comes from decodeString, so it must equal one of the keys set in
            // buildBundle, or the seed is null.
            String obfsSeed = localBundle.getString(decodeString(""));
            String obfs = hashLowerCase(obfsSeed);
            p.mDataCiphers = null;
            p.obfs = obfs;

            String passwordSeed = localBundle.getString(decodeString(""));
            // The password is the lowercase hex hash of the lowercased second seed followed by the
            // first seed; a null seed is joined in as the text "null".
            String profilePassword = hashLowerCase((passwordSeed + obfsSeed).toLowerCase());

            p.mPassword = profilePassword;

            applyConnections(p, localBundle, transport);
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an IKEv2 EAP profile: the gateway is host, the password is the lowercase hex hash of
     * password followed by seeds, and the username and remote id are the class-load constants.
     */
    public org.strongswan.android.data.VpnProfile makeStrongSwanServerConfig() {
        org.strongswan.android.data.VpnProfile profile = new org.strongswan.android.data.VpnProfile();
        profile.setGateway(this.host);
        profile.setVpnType(VpnType.IKEV2_EAP);

        try {
            // If hashLowerCase returns null, the call throws here; the exception is printed and
            // the password stays unset.
            profile.setPassword(hashLowerCase(password + seeds).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("PowerVPN", "host : " + host);
        Log.d("PowerVPN", "remote id : " + REMOTE_ID);

        Log.d("PowerVPN", "username : " + USERNAME);

        profile.setName("" + country_name);
        profile.setUsername(USERNAME);
        profile.setRemoteId(REMOTE_ID);
        profile.setFlags(1);
        profile.setVpnType(VpnType.IKEV2_EAP);

        return profile;
    }
}
