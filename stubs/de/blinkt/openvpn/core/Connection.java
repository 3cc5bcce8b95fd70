// Stand-in for ics-openvpn's Connection (de.blinkt.openvpn.core): one remote of a profile. See README.
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName = "openvpn.example.com";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public int mConnectTimeout = 0;
}
