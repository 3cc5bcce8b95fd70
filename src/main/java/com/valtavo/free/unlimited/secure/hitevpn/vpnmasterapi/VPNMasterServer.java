/*
 * Holds one server from the server list, filled by Gson from the JSON by field name and then named
 * by the adapter. decryptServerConfig turns its encrypted fields into usable credentials and
 * config text.
 */
package com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi;

import com.valtavo.free.unlimited.secure.hitevpn.ServerUtils;

public class VPNMasterServer {
    public long id;
    public String countryCode;
    public String countryName;
    public String configData;
    public String userName;
    public String password;
    public String group;

    public String certificate;

    // The signal level the list reports for the server, and its flag URL (set by the adapter).
    public int score;
    public String image;

    /**
     * Only the exact, case-sensitive group "optimal" counts, and a null group is not optimal.
     */
    public boolean isOptimal() {
        return group != null && group.equals("optimal");
    }

    /**
     * Overwrites userName, password and configData in place with the decrypted values, so it must
     * run on the fields as received. Code that reads them afterwards gets the decrypted values.
     */
    public void decryptServerConfig() {
        ServerUtils.DecryptedServerConfig conf = ServerUtils
                .decryptMasterServer(String.valueOf(this.id), this.userName, this.password, this.configData, Api.CERTIFICATE);
        this.userName = conf.username;
        this.password = conf.password;
        this.configData = new String(conf.conf);
    }

    public void setCertificate() {
        this.certificate = Api.CERTIFICATE;
    }
    public VPNMasterServer(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }
    public VPNMasterServer () {}
}
