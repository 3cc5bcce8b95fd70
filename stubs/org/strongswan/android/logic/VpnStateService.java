// Stand-in for strongSwan's VPN engine (org.strongswan.android.logic): the engine is a device, so
// connecting records the profile and reports the VPN up, disconnecting reports it down; no tunnel is made.
// See README.
package org.strongswan.android.logic;

import android.content.Context;
import android.util.Log;

import org.strongswan.android.data.VpnProfile;

public class VpnStateService {
    private static VpnProfile profile;

    public static void connect(Context context, VpnProfile vpnProfile) {
        Log.i("StrongSwanStandIn", "connect " + vpnProfile.getName() + " -> " + vpnProfile.getGateway());
        profile = vpnProfile;
    }

    public static void disconnect() {
        Log.i("StrongSwanStandIn", "disconnect");
        profile = null;
    }

    public static boolean isConnected() {
        return profile != null;
    }

    public static VpnProfile getProfile() {
        return profile;
    }
}
