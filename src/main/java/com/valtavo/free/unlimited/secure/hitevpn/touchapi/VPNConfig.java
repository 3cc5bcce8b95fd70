/*
 * Builds OpenVPN client configuration text by filling placeholder tokens in fixed templates. parse
 * takes a server-list response, picks one server at random from its "servers" array, normalises
 * the protocol and fills the template that carries a CA certificate. The overload without a
 * certificate uses a template that has no <ca> block. Any failure inside parse yields an empty
 * string rather than an exception.
 */
package com.valtavo.free.unlimited.secure.hitevpn.touchapi;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VPNConfig {

    /**
     * Each token is replaced everywhere it appears, and the protocol is lowercased, so "UDP"
     * becomes "proto udp".
     */
    public static String createVPNConfigFromTemplate(String protocol, String IPAddress, String port, String userName, String password, String certificate){
        String template = readTemplateFile();
        return
        template.replace(":templateProtocol:", protocol.toLowerCase())
                .replace(":templateIPAddress:", IPAddress)
                .replace(":templatePort:", port)
                .replace(":templateUserName:", userName)
                .replace(":templateCertificate:", certificate)
                .replace(":templateUserPassword:", password);
    }

    public static String createVPNConfigFromTemplate(String protocol, String IPAddress, String port, String userName, String password){
        String template = readTemplateFileWithoutCert();
        return
        template.replace(":templateProtocol:", protocol.toLowerCase())
                .replace(":templateIPAddress:", IPAddress)
                .replace(":templatePort:", port)
                .replace(":templateUserName:", userName)
                .replace(":templateUserPassword:", password);
    }

    public static String parse(JSONObject obj){
        String vpnConfig = "";
        try {
            JSONArray servers = obj.getJSONArray("servers");
            Random rn = new Random();
            // nextInt throws for an empty servers array, and the catch below turns that into an
            // empty config.
            int randomServerIndex = rn.nextInt(servers.length());
            JSONObject jsonServer = servers.getJSONObject(randomServerIndex);
            String protocol = obj.getString("protocol");
            // Reduces protocol labels to the bare name the template expects; for example,
            // "openvpn_udp" becomes "udp". A label containing neither name passes on unchanged,
            // and because udp is checked first, a label holding both becomes udp.
            if (protocol.contains("udp")) {
                protocol = "udp";
            } else if (protocol.contains("tcp")) {
                protocol = "tcp";
            }
            // Address and port come from the randomly chosen server entry, while the credentials
            // and certificate are shared by the whole response.
            vpnConfig = createVPNConfigFromTemplate(
                    protocol,
                    jsonServer.getString("address"),
                    jsonServer.getString("port"),
                    obj.getString("username"),
                    obj.getString("password"),
                    obj.getString("openvpn_cert")
            );

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("PowerVPN","err", e);
        }
        // Empty when a key was missing or the array was empty, so callers must check for an empty
        // result before using it.
        return vpnConfig;
    }

    /**
     * Template containing :templateX: tokens. The certificate token sits inside the <ca> block,
     * and the settings after it match the certificate-free template.
     */
    private static String readTemplateFile(){
        return "client\n" +
                "\n" +
                "proto :templateProtocol:\n" +
                "\n" +
                "remote :templateIPAddress: :templatePort:\n" +
                "\n" +
                "<auth-user-pass>\n" +
                ":templateUserName:\n" +
                ":templateUserPassword:\n" +
                "</auth-user-pass>\n" +
                "\n" +
                "<ca>\n" +
                ":templateCertificate:\n" +
                "</ca>\n" +
                "\n" +
                "verb 0\n" +
                "route-nopull\n" +
                "nobind\n" +
                "route 0.0.0.0 0.0.0.0\n" +
                "dhcp-option DNS 8.8.8.8\n" +
                "dhcp-option DNS 8.8.4.4";
    }

    private static  String readTemplateFileWithoutCert(){
        return "client\n" +
                "\n" +
                "proto :templateProtocol:\n" +
                "\n" +
                "remote :templateIPAddress: :templatePort:\n" +
                "\n" +
                "<auth-user-pass>\n" +
                ":templateUserName:\n" +
                ":templateUserPassword:\n" +
                "</auth-user-pass>\n" +
                "\n" +
                "\n" +
                "verb 0\n" +
                "route-nopull\n" +
                "nobind\n" +
                "route 0.0.0.0 0.0.0.0\n" +
                "dhcp-option DNS 8.8.8.8\n" +
                "dhcp-option DNS 8.8.4.4";
    }
}
