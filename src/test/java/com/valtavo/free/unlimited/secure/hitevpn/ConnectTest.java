/*
 * Connects through each of the three protocols against StandInServer and checks the resulting VPN
 * profile and status text. It also covers a failed region fetch, disconnecting through the dialog,
 * and two helpers tested directly: VPNConfig.parse and ServerUtils.decryptMasterServer. Protocols
 * 1 and 2 end in an OpenVPN profile read from VpnStatus, while protocol 3 ends in a strongSwan
 * profile read from VpnStateService. setUp starts the servers and launches MainActivity before
 * every test.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.free.unlimited.secure.hitevpn.nativeads.DisconnectVPNDialog;
import com.valtavo.free.unlimited.secure.hitevpn.touchapi.VPNConfig;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.Api;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.VpnStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
        main = AppHarness.launch();
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.status)).getText().toString();
    }

    /**
     * Only the first remote is checked. The port is compared as a string because Connection stores
     * it that way.
     */
    private static void assertRemote(Connection remote, String host, String port, boolean udp) {
        assertEquals(host, remote.mServerName);
        assertEquals(port, remote.mServerPort);
        assertEquals(udp, remote.mUseUdp);
    }

    @Test
    public void protocol1FetchesRegionConfigAndStartsOpenVpn() throws Exception {
        ListView list = main.findViewById(R.id.listview);
        AppHarness.idleUntil("protocol 1", () -> list.getAdapter().getCount() > 2);
        list.performItemClick(null, 2, 0);
        // The "Connecting" text is already set right after the click, before any idling, while the
        // region config is still being fetched.
        assertEquals("Connecting to Japan…", status());
        AppHarness.idleUntil("the connection", VpnStatus::isVPNActive);

        VpnProfile profile = VpnStatus.getConnectedProfile();
        assertEquals("Japan", profile.mName);
        // Protocol 1 is expected to yield UDP on port 1194, with the credentials taken from the
        // fetched region config.
        assertRemote(profile.mConnections[0], "touch-1.vpn.example", "1194", true);
        assertEquals("sample-user", profile.mUsername);
        assertEquals("sample-pass", profile.mPassword);
        assertEquals("Connected to Japan", status());
        assertEquals(View.VISIBLE, main.findViewById(R.id.disconnect).getVisibility());
    }

    @Test
    public void protocol2DecryptsServerConfigAndStartsOpenVpn() throws Exception {
        // Child 0 of group 0 is the single entry under "Optimal Servers (1)". It connects over TCP
        // on port 443, hence udp is false below.
        AppHarness.clickChild(AppHarness.showExpandable(main, R.id.protocol_2), 0, 0);
        AppHarness.idleUntil("the connection", VpnStatus::isVPNActive);

        VpnProfile profile = VpnStatus.getConnectedProfile();
        assertRemote(profile.mConnections[0], "master-1.vpn.example", "443", false);
        assertEquals("master-user-1", profile.mUsername);
        assertEquals("master-pass-1", profile.mPassword);
        // mCaFilename is compared with the CA text carried in the decrypted master data, not with
        // a file path.
        assertEquals("sample CA of the stand-in master servers", profile.mCaFilename);
    }

    @Test
    public void protocol3StartsIkev2Profile() throws Exception {
        // Child 1 of group 0 in the protocol 3 list is "Japan 2", whose host is fast-2.
        AppHarness.clickChild(AppHarness.showExpandable(main, R.id.protocol_3), 0, 1);
        AppHarness.idleUntil("the connection", VpnStateService::isConnected);

        org.strongswan.android.data.VpnProfile profile = VpnStateService.getProfile();
        assertEquals("fast-2.vpn.example", profile.getGateway());
        assertEquals("Japan", profile.getName());
        assertEquals(VpnType.IKEV2_EAP, profile.getVpnType());
        // An IKEv2 connection leaves OpenVPN's VpnStatus inactive, yet the shared status text
        // still reads connected.
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Connected to Japan", status());
    }

    @Test
    public void unreachableRegionConfigLeavesVpnDown() throws Exception {
        ListView list = main.findViewById(R.id.listview);
        AppHarness.idleUntil("protocol 1", () -> list.getAdapter().getCount() > 2);
        // The route is replaced only after the list has loaded, so the click's region config
        // request alone receives a 500.
        StandInServer.start().serve("/api/regions/jp", 500, "down");
        list.performItemClick(null, 2, 0);
        AppHarness.idleUntil("the failure", () -> status().startsWith("Could not connect"));
        assertFalse(VpnStatus.isVPNActive());
        assertEquals(View.GONE, main.findViewById(R.id.disconnect).getVisibility());
    }

    @Test
    public void disconnectThroughDialogStopsVpn() throws Exception {
        AppHarness.clickChild(AppHarness.showExpandable(main, R.id.protocol_2), 0, 0);
        AppHarness.idleUntil("the connection", VpnStatus::isVPNActive);

        main.findViewById(R.id.disconnect).performClick();
        DisconnectVPNDialog dialog = main.disconnectVPNDialog;
        assertTrue(dialog.dialog.isShowing());
        TextView adTitle = dialog.dialog.findViewById(R.id.native_ad_title);
        assertEquals("Placeholder ad", adTitle.getText().toString());
        // The title is cleared so that the last assertion can tell a freshly loaded ad from the
        // one shown when the dialog opened.
        adTitle.setText("");

        dialog.dialog.findViewById(R.id.btn_disconnect).performClick();
        AppHarness.idle();
        assertFalse(dialog.dialog.isShowing());
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Not connected", status());
        assertEquals(View.GONE, main.findViewById(R.id.disconnect).getVisibility());
        assertEquals("the dismissal reloads the ad", "Placeholder ad", adTitle.getText().toString());
    }

    @Test
    public void vpnConfigReducesProtocolAndGivesEmptyForNoServers() throws Exception {
        JSONObject region = new JSONObject(AppHarness.sample("region-config.json"));
        region.put("protocol", "openvpn-tcp");
        // Trace: "openvpn-tcp" yields "proto tcp", "udp-or-tcp" yields "proto udp", and an empty
        // servers array makes parse return "" instead of a config.
        assertTrue(VPNConfig.parse(region).contains("proto tcp\n"));
        region.put("protocol", "udp-or-tcp");
        assertTrue(VPNConfig.parse(region).contains("proto udp\n"));
        region.put("servers", new JSONArray());
        assertEquals("", VPNConfig.parse(region));
    }

    @Test
    public void masterServerDecryptsOnlyUnderItsOwnId() throws Exception {
        // Element 1 of the encrypted list decrypts only under id "2". Passing id "3" throws
        // IllegalArgumentException with that id in its message, so the key depends on the server's
        // own id.
        JSONObject server = new JSONArray(StandInServer.encryptMasterServers(AppHarness.sample("master-servers.json"))).getJSONObject(1);
        ServerUtils.DecryptedServerConfig config = ServerUtils.decryptMasterServer("2", server.getString("userName"),
                server.getString("password"), server.getString("configData"), Api.CERTIFICATE);
        assertEquals("master-user-2", config.username);
        assertNotNull(config.conf);
        try {
            ServerUtils.decryptMasterServer("3", server.getString("userName"),
                    server.getString("password"), server.getString("configData"), Api.CERTIFICATE);
            fail("decrypted under another server's key");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("3"));
        }
    }
}
