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

    public static String hashLowerCase(String input) {
        try {
            return hashString(input).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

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
        String m = new String(baos.toByteArray());
        try {
            is.close();
            baos.close();
        } catch (IOException e) {
        }
        return m;
    }

    public static String getUserName(SharedPreferences sp) {
        String key = sp.getString("pref_key_uuid", "");
        if (!TextUtils.isEmpty(key)) return key;
        key = UUID.randomUUID().toString().replaceAll("-", "");
        sp.edit().putString("pref_key_uuid", key).apply();
        return key;
    }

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

    public static final char[] googleapiClient = {};

    public static final String REMOTE_ID = decodeString("");
    public static final String USERNAME = decodeString("");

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

    private static void applyConnections(VpnProfile p, Bundle params, int m) {
        String host = params.getString("bundle_host");
        List<Integer> tcp_ports = params.getIntegerArrayList("bundle_tcp_ports");
        List<Integer> udp_ports = params.getIntegerArrayList("bundle_udp_ports");
        ArrayList<Connection> cposts = new ArrayList<Connection>();
        // 1 selects UDP, 2 selects TCP
        if (m == 1) {
            try {
                Connection udpcon = new Connection();
                udpcon.mServerName = host;
                udpcon.mServerPort = udp_ports.get(0).toString();
                udpcon.mUseUdp = true;
                udpcon.mConnectTimeout = 5;
                cposts.add(udpcon);
                if (udp_ports.size() > 1) {
                    udpcon = new Connection();
                    udpcon.mServerName = host;
                    udpcon.mServerPort = udp_ports.get(1).toString();
                    udpcon.mUseUdp = true;
                    udpcon.mConnectTimeout = 5;
                    cposts.add(udpcon);
                }
            } catch (Exception e) {
                Log.e("PowerVPN", "err", e);
            }
        } else if (m == 2) {
            Connection tcpcon = new Connection();
            tcpcon.mServerName = host;
            tcpcon.mServerPort = tcp_ports.get(0).toString();
            tcpcon.mUseUdp = false;
            tcpcon.mConnectTimeout = 5;
            cposts.add(tcpcon);
            if (tcp_ports.size() > 1) {
                tcpcon = new Connection();
                tcpcon.mServerName = host;
                tcpcon.mServerPort = tcp_ports.get(1).toString();
                tcpcon.mUseUdp = false;
                tcpcon.mConnectTimeout = 5;
                cposts.add(tcpcon);
            }
        }
        p.mConnections = cposts.toArray(new Connection[cposts.size()]);
        p.mConnectRetry = "1";
        p.mConnectRetryMax = "1";
    }

    public Bundle buildBundle(SharedPreferences sharedPreferences) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_host", host);
        bundle.putString("bundle_seeds", seeds);
        bundle.putString("bundle_pwd", password);
        bundle.putString("bundle_country_code", country);
        bundle.putString("bundle_country_name", country_name);

        Gson gson = new Gson();
        List<Integer> tcp_ports = gson.fromJson(sharedPreferences.getString("pref_tcp_list_key_6", "[]"), new TypeToken<List<Integer>>() {
        }.getType());
        if (tcp_ports.size() == 0) {
            tcp_ports.add(443);
            tcp_ports.add(8080);
            sharedPreferences.edit().putString("pref_tcp_list_key_6", new Gson().toJson(tcp_ports)).apply();
        }
        bundle.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(tcp_ports));

        List<Integer> udp_ports = gson.fromJson(sharedPreferences.getString("pref_udp_list_key_6", "[]"), new TypeToken<List<Integer>>() {
        }.getType());
        if (udp_ports.size() == 0) {
            udp_ports.add(800);
            udp_ports.add(110);
            sharedPreferences.edit().putString("pref_udp_list_key_6", new Gson().toJson(udp_ports)).apply();
        }
        bundle.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(udp_ports));
        return bundle;
    }

    public VpnProfile makeServerConfig(Context c, int m) {
        final ConfigParser cp = new ConfigParser();
        try {

            Bundle localBundle = buildBundle(PreferenceManager.getDefaultSharedPreferences(c));
            cp.parseConfig(new InputStreamReader(new ByteArrayInputStream((decryptAes(readAsset(c, "open_readme"))).getBytes())));
            VpnProfile p = cp.convertProfile();
            p.mUsername = getUserName(PreferenceManager.getDefaultSharedPreferences(c));
            String PACKAGE_CONFIGURATION_TOKEN_SEPARATOR = localBundle.getString(decodeString(""));
            String BUILD_ID = hashLowerCase(PACKAGE_CONFIGURATION_TOKEN_SEPARATOR);
            p.mDataCiphers = null;
            p.obfs = BUILD_ID;

            String DISPLAY_GENERAL_ERROR = localBundle.getString(decodeString(""));
            String PERSISTENT_ID_OAUTH_TOKEN = hashLowerCase((DISPLAY_GENERAL_ERROR + PACKAGE_CONFIGURATION_TOKEN_SEPARATOR).toLowerCase());

            p.mPassword = PERSISTENT_ID_OAUTH_TOKEN;

            applyConnections(p, localBundle, m);
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public org.strongswan.android.data.VpnProfile makeStrongSwanServerConfig() {
        org.strongswan.android.data.VpnProfile ikev2_vpn = new org.strongswan.android.data.VpnProfile();
        ikev2_vpn.setGateway(this.host);
        ikev2_vpn.setVpnType(VpnType.IKEV2_EAP);

        String pwd = null;
        try {
            pwd = (hashLowerCase(password + seeds).toLowerCase());
            ikev2_vpn.setPassword(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("PowerVPN", "host : " + host);
        String ikev2_cert_vpn_remote_id = REMOTE_ID;
        Log.d("PowerVPN", "remote id : " + ikev2_cert_vpn_remote_id);

        String username = USERNAME;
        Log.d("PowerVPN", "username : " + username);

        ikev2_vpn.setName("" + country_name);
        ikev2_vpn.setUsername(username);
        ikev2_vpn.setRemoteId(ikev2_cert_vpn_remote_id);
        ikev2_vpn.setFlags(1);
        ikev2_vpn.setVpnType(VpnType.IKEV2_EAP);

        return ikev2_vpn;
    }
}
