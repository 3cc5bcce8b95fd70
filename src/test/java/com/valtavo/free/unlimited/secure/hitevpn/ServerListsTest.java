/*
 * Checks how the three server lists load, group their entries and hand picked servers to a
 * listener. Each test launches MainActivity against StandInServer, and tearDown calls
 * StandInServer.start() after every test, including the ones that shut it down or serve their own
 * routes. Protocol 1 fills a plain ListView, while protocols 2 and 3 fill ExpandableListViews
 * opened through AppHarness.showExpandable. Failures are checked through the refresh spinner
 * stopping and the latest toast.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.Api;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.VPNMasterServer;
import com.valtavo.free.unlimited.secure.hitevpn.vpnsup.VPNSupServer;

import eo.view.signalstrength.SignalStrengthView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerListsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
        main = AppHarness.launch();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.start();
    }

    @Test
    public void protocol1ListsKnownCountriesAfterOptimalAndRefreshes() throws Exception {
        ListView list = main.findViewById(R.id.listview);
        List<String> expected = Arrays.asList("Optimal Server", "United States", "Japan", "Germany", "Singapore");
        // The wait is for the exact count of five, so the comparison below never runs on a
        // half-filled list.
        AppHarness.idleUntil("protocol 1", () -> list.getAdapter().getCount() == expected.size());
        assertEquals(expected, AppHarness.rows(list.getAdapter()));
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_container);
        assertFalse(refresh.isRefreshing());

        ((ServerListFragment) main.getSupportFragmentManager().findFragmentById(R.id.server_list_container)).onRefresh();
        assertTrue(refresh.isRefreshing());
        AppHarness.idleUntil("the reload", () -> !refresh.isRefreshing());
        assertEquals(expected, AppHarness.rows(list.getAdapter()));
    }

    @Test
    public void serverDownGivesToastAndStopsSpinner() throws Exception {
        // The server is shut down before the click, so the protocol 1 fetch fails and the spinner
        // must still stop.
        StandInServer.shutdown();
        main.findViewById(R.id.protocol_1).performClick();
        AppHarness.idle();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_container);
        AppHarness.idleUntil("the failure", () -> !refresh.isRefreshing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Protocol 1 Server Loading Failed."));
    }

    @Test
    public void protocol2GroupsByCountryWithOptimalFirstAndOneGroupOpen() throws Exception {
        ExpandableListView list = AppHarness.showExpandable(main, R.id.protocol_2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Each group label carries its child count, so "Germany (2)" holds the two servers with
        // code de, and the optimal group comes first.
        assertEquals(Arrays.asList("Optimal Servers (1)", "Germany (2)", "Japan (1)", "Singapore (1)"), AppHarness.groups(adapter));
        assertEquals(Arrays.asList("Singapore"), AppHarness.children(adapter, 3));

        // After expanding group 1 and then group 2, only group 2 is open, so expanding one group
        // collapses the one already open.
        list.expandGroup(1);
        list.expandGroup(2);
        assertFalse(list.isGroupExpanded(1));
        assertTrue(list.isGroupExpanded(2));
    }

    @Test
    public void protocol2GroupsUpperCaseCodesUnderTheirCountry() throws Exception {
        // The sample is rewritten from "de" to "DE" before it is encrypted and served. The same
        // four groups result, so grouping ignores the case of country codes.
        StandInServer.start().serve("/api/servers.json", StandInServer.encryptMasterServers(
                AppHarness.sample("master-servers.json").replace("\"de\"", "\"DE\"")));
        ExpandableListView list = AppHarness.showExpandable(main, R.id.protocol_2);
        assertEquals(Arrays.asList("Optimal Servers (1)", "Germany (2)", "Japan (1)", "Singapore (1)"), AppHarness.groups(list.getExpandableListAdapter()));
    }

    @Test
    public void protocol3DecryptsAndNumbersChildrenWithSignalFromLoad() throws Exception {
        ExpandableListView list = AppHarness.showExpandable(main, R.id.protocol_3);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(Arrays.asList("Japan (2)", "United States (1)"), AppHarness.groups(adapter));
        // Children are named after their country with a 1-based index, giving "Japan 1" and "Japan
        // 2" for the two Japan servers.
        assertEquals(Arrays.asList("Japan 1", "Japan 2"), AppHarness.children(adapter, 0));
        // The child view is built directly from the adapter. Its signal level of 35 comes from
        // that server's load figure in the protocol 3 data.
        SignalStrengthView signal = adapter.getChildView(0, 1, true, null, null).findViewById(R.id.signal_strength);
        assertEquals(35, signal.getSignalLevel());
    }

    @Test
    public void protocol3WithTheCodesBlankKeyFails() throws Exception {
        // With VPNSuperDecryptor.key overwritten, loading protocol 3 must fail: the adapter ends
        // with no groups and the failure toast appears.
        com.valtavo.free.unlimited.secure.hitevpn.vpnsup.VPNSuperDecryptor.key = new byte[0];
        main.findViewById(R.id.protocol_3).performClick();
        AppHarness.idle();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_container);
        AppHarness.idleUntil("the failure", () -> !refresh.isRefreshing());
        assertEquals(0, ((ExpandableListView) main.findViewById(R.id.listview)).getExpandableListAdapter().getGroupCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Protocol 3 Server Loading Failed."));
    }

    @Test
    public void pickedServersReachMainActivityWithTheirFields() throws Exception {
        List<ServerLocationManager.ServerLocation> picked = new ArrayList<>();
        ListView plain = main.findViewById(R.id.listview);
        AppHarness.idleUntil("protocol 1", () -> plain.getAdapter().getCount() > 2);
        ServerListFragment first = (ServerListFragment) main.getSupportFragmentManager().findFragmentById(R.id.server_list_container);
        // MainActivity is the default listener. It is replaced by picked::add so that clicks are
        // recorded instead of starting a connection.
        assertSame(main, first.serverSelectedListener);
        first.serverSelectedListener = picked::add;
        plain.performItemClick(null, 2, 0);

        ExpandableListView master = AppHarness.showExpandable(main, R.id.protocol_2);
        ((ExpandableServerListFragment) main.getSupportFragmentManager().findFragmentById(R.id.server_list_container)).serverSelectedListener = picked::add;
        AppHarness.clickChild(master, 0, 0);

        ExpandableListView fast = AppHarness.showExpandable(main, R.id.protocol_3);
        ((ExpandableServerListFragment) main.getSupportFragmentManager().findFragmentById(R.id.server_list_container)).serverSelectedListener = picked::add;
        AppHarness.clickChild(fast, 0, 1);

        // One pick per protocol in order 1, 2, 3. All three are Japan with code jp and the image
        // URL that Utils.getIMGUrl gives for jp.
        assertEquals(3, picked.size());
        assertEquals(Arrays.asList("Japan", "Japan", "Japan 2"), Arrays.asList(
                picked.get(0).getLocationName(), picked.get(1).getLocationName(), picked.get(2).getLocationName()));
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, picked.get(i).getProtocol());
            assertEquals("jp", picked.get(i).getCountryCode());
            assertEquals(Utils.getIMGUrl("jp"), picked.get(i).getServerImgURL());
        }
        // getExtras holds the chosen server as JSON, which Gson turns back into VPNMasterServer
        // (id 1 with Api.CERTIFICATE) and VPNSupServer (host fast-2).
        VPNMasterServer masterServer = new Gson().fromJson(picked.get(1).getExtras(), VPNMasterServer.class);
        assertEquals(1, masterServer.id);
        assertEquals(Api.CERTIFICATE, masterServer.certificate);
        assertEquals("fast-2.vpn.example", new Gson().fromJson(picked.get(2).getExtras(), VPNSupServer.class).host);
    }
}
