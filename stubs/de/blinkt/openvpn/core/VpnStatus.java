// Stand-in for ics-openvpn's VpnStatus (de.blinkt.openvpn.core): the connection state that the stand-in
// engine (VPNLaunchHelper) reports. See README.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

public class VpnStatus {
    private static VpnProfile connectedProfile;

    public static boolean isVPNActive() {
        return connectedProfile != null;
    }

    public static VpnProfile getConnectedProfile() {
        return connectedProfile;
    }

    static void setConnectedProfile(VpnProfile profile) {
        connectedProfile = profile;
    }
}
