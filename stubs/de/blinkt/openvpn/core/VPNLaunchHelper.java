// Stand-in for ics-openvpn's VPN engine (de.blinkt.openvpn.core): the engine is a device, so starting
// records the profile and reports the VPN up, stopping reports it down; no tunnel is made. See README.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    private static final String TAG = "OpenVPNStandIn";

    public static void startOpenVpn(VpnProfile profile, Context context) {
        Connection remote = profile.mConnections.length > 0 ? profile.mConnections[0] : null;
        Log.i(TAG, "start " + profile.mName + " -> " + (remote == null ? "no remote" : remote.mServerName + ":" + remote.mServerPort));
        VpnStatus.setConnectedProfile(profile);
    }

    public static void stopOpenVpn(Context context) {
        Log.i(TAG, "stop");
        VpnStatus.setConnectedProfile(null);
    }
}
