// Stand-in for ics-openvpn's VpnProfile (de.blinkt.openvpn): only the fields this app sets or reads. See README.
package de.blinkt.openvpn;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    /** The CA certificate given inline in the config, or null. */
    public String mCaFilename;
    public String mDataCiphers;
    public String obfs;
    public Connection[] mConnections = new Connection[0];
    public String mConnectRetry = "2";
    public String mConnectRetryMax = "-1";
}
