/*
 * Runs the main screen: sets up the drawer and premium card, swaps a server-list fragment into one
 * container per protocol button, and handles the server a list reports. onServerSelected builds a
 * profile on a pool thread through makeProfile, then startVpn on the UI thread stops any tunnel of
 * either engine and starts OpenVPN or strongSwan, picked by the profile's type. updateStatus reads
 * both engines' state to set the status text and the Disconnect button's visibility. It runs at
 * creation, after each start and after disconnectManually.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.valtavo.free.unlimited.secure.hitevpn.nativeads.DisconnectVPNDialog;
import com.valtavo.free.unlimited.secure.hitevpn.touchapi.VPNConfig;
import com.valtavo.free.unlimited.secure.hitevpn.touchapi.Vpnapi;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.VPNMasterServer;
import com.valtavo.free.unlimited.secure.hitevpn.vpnsup.VPNSupServer;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.StringReader;

import org.strongswan.android.logic.VpnStateService;

/**
 * The main screen: drawer, premium card, the server lists of the three protocols, and the
 * connection status with its Disconnect button. Picking a server connects to it.
 */
public class MainActivity extends InAppBillingActivity implements onServerSelectedListener {

    TextView status;
    Button disconnect;
    AppUpdater appUpdater;
    DisconnectVPNDialog disconnectVPNDialog;

    @Override
    public String getIABPublicKey() {
        return "YOUR_IAB_PUBLIC_KEY";
    }

    @Override
    public String getSubscriptionSKU() {
        return "YOUR_SUBSCRIPTION_SKU";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        status = findViewById(R.id.status);
        disconnect = findViewById(R.id.disconnect);

        new DrawerBuilder(this).setUpDrawer();

        PremiumCardPromoHelper premiumCardPromoHelper = new PremiumCardPromoHelper(this);
        premiumCardPromoHelper.init();
        // Only non-subscribers get the skip button, and it hides the premium container on this
        // screen only.
        if (!App.isSubscribed()) {
            premiumCardPromoHelper.showSkipButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.premium_contain).setVisibility(View.GONE);
                }
            });
        }

        disconnectVPNDialog = new DisconnectVPNDialog(this);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disconnectVPNDialog.showDialog();
            }
        });

        // Protocol 1 uses the flat list and protocols 2 and 3 the expandable one. Each tap
        // replaces whichever list is showing.
        findViewById(R.id.protocol_1).setOnClickListener(view -> showServerList(ServerListFragment.newInstance(1)));
        findViewById(R.id.protocol_2).setOnClickListener(view -> showServerList(ExpandableServerListFragment.newInstance(2)));
        findViewById(R.id.protocol_3).setOnClickListener(view -> showServerList(ExpandableServerListFragment.newInstance(3)));
        // After recreation the fragment manager restores the list that was showing, so protocol 1
        // is forced only on a first start.
        if (savedInstanceState == null) {
            showServerList(ServerListFragment.newInstance(1));
        }

        appUpdater = new AppUpdater(this);
        appUpdater.check();
        updateStatus();
    }

    private void showServerList(Fragment serverList) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.server_list_container, serverList)
                .commit();
    }

    /**
     * Builds the picked server's VPN profile off the main thread, then starts it on the main thread.
     */
    @Override
    public void onServerSelected(final ServerLocationManager.ServerLocation serverLocation) {
        // The status changes at once, before the blocking profile work starts.
        status.setText(getString(R.string.connecting, serverLocation.getLocationName()));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The profile stays null when makeProfile throws, and startVpn shows that as a
                // failed connect.
                Object profile = null;
                try {
                    profile = makeProfile(serverLocation);
                } catch (Exception e) {
                    Log.e("PowerVPN", "connect", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                final Object vpnProfile = profile;
                // startVpn touches views and starts the engines, so it is posted back to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVpn(serverLocation, vpnProfile);
                    }
                });
            }
        });
    }

    /**
     * Protocol 1 and 2 give an OpenVPN profile, protocol 3 a strongSwan IKEv2 profile.
     */
    private Object makeProfile(ServerLocationManager.ServerLocation serverLocation) throws Exception {
        // Protocol 1 fetches its region config over the network by country code, which is why this
        // runs off the main thread. Protocols 2 and 3 decode the server JSON carried in extras.
        switch (serverLocation.getProtocol()) {
            case 1: {
                VpnProfile profile = parseOpenVpnConfig(VPNConfig.parse(new Vpnapi(this).getRegionConfig(serverLocation.getCountryCode())));
                profile.mName = serverLocation.getLocationName();
                return profile;
            }
            case 2: {
                VPNMasterServer server = new Gson().fromJson(serverLocation.getExtras(), VPNMasterServer.class);
                // Called before configData, userName and password are read from server.
                server.decryptServerConfig();
                VpnProfile profile = parseOpenVpnConfig(server.configData);
                profile.mName = serverLocation.getLocationName();
                profile.mUsername = server.userName;
                profile.mPassword = server.password;
                return profile;
            }
            case 3:
                return new Gson().fromJson(serverLocation.getExtras(), VPNSupServer.class).makeStrongSwanServerConfig();
            default:
                // The exception is caught in onServerSelected, which turns it into a null profile
                // and the connect_failed text.
                throw new IllegalArgumentException("Unknown protocol " + serverLocation.getProtocol());
        }
    }

    /**
     * Parse errors propagate to the caller, so a bad config ends up as a failed connect.
     */
    private static VpnProfile parseOpenVpnConfig(String config) throws IOException, ConfigParser.ConfigParseError {
        ConfigParser configParser = new ConfigParser();
        configParser.parseConfig(new StringReader(config));
        return configParser.convertProfile();
    }

    private void startVpn(ServerLocationManager.ServerLocation serverLocation, Object profile) {
        // The background work can finish after the screen has closed, and then nothing is started.
        if (isFinishing()) {
            return;
        }
        if (profile == null) {
            status.setText(getString(R.string.connect_failed, serverLocation.getLocationName()));
            return;
        }
        // Both engines are stopped first, so switching servers or protocols leaves only the new
        // tunnel running.
        stopVpn();
        // Protocols 1 and 2 yield an OpenVPN VpnProfile. Any other profile is the strongSwan one
        // from protocol 3.
        if (profile instanceof VpnProfile) {
            VPNLaunchHelper.startOpenVpn((VpnProfile) profile, this);
        } else {
            VpnStateService.connect(this, (org.strongswan.android.data.VpnProfile) profile);
        }
        updateStatus();
    }

    private void stopVpn() {
        if (VpnStatus.isVPNActive()) {
            VPNLaunchHelper.stopOpenVpn(this);
        }
        if (VpnStateService.isConnected()) {
            VpnStateService.disconnect();
        }
    }

    /**
     * Called by DisconnectVPNDialog's Disconnect button.
     */
    public void disconnectManually() {
        // This uses the same stop as a server switch, followed by a status refresh.
        stopVpn();
        updateStatus();
    }

    private void updateStatus() {
        String connectedTo = null;
        // OpenVPN is checked first, so if both engines report a tunnel, its profile name is shown.
        if (VpnStatus.isVPNActive()) {
            connectedTo = VpnStatus.getConnectedProfile().mName;
        } else if (VpnStateService.isConnected()) {
            connectedTo = VpnStateService.getProfile().getName();
        }
        status.setText(connectedTo == null ? getString(R.string.not_connected) : getString(R.string.connected, connectedTo));
        // Disconnect is visible only while one of the engines reports a tunnel.
        disconnect.setVisibility(connectedTo == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        appUpdater.destroy();
        super.onDestroy();
    }
}
