package com.valtavo.free.unlimited.secure.hitevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;
import com.valtavo.free.unlimited.secure.hitevpn.vpnsup.VPNSuperDecryptor;

import de.blinkt.openvpn.core.VPNLaunchHelper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.logic.VpnStateService;

import standin.StandInServer;

/**
 * The host's part of a start (the manifest's providers, which Robolectric lists but does not create),
 * the stand-in servers with the sample answers from stubs/standin, and waiting for background work.
 */
public final class AppHarness {
    public static final String PKG = "com.valtavo.free.unlimited.secure.hitevpn";
    /** The key and IV this run encrypts the fast server list with; the code's own stay blank. */
    public static final byte[] RUN_DES_KEY = "runkey01".getBytes(StandardCharsets.UTF_8);
    public static final byte[] RUN_DES_IV = "runiv-01".getBytes(StandardCharsets.UTF_8);

    private AppHarness() {
    }

    public static String sample(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/standin", name)), StandardCharsets.UTF_8);
    }

    /**
     * Starts the stand-in servers with the sample answers, and resets what lives on between tests in
     * one sandbox (the engines' state, the cached subscription, the DES key).
     */
    public static StandInServer startServers() throws Exception {
        VPNLaunchHelper.stopOpenVpn(RuntimeEnvironment.getApplication());
        VpnStateService.disconnect();
        App.setSubscribed(false);
        VPNSuperDecryptor.key = RUN_DES_KEY;
        VPNSuperDecryptor.iv = RUN_DES_IV;
        StandInServer server = StandInServer.start();
        server.clear();
        server.serve("/delta-vpn/hitevpn-version.json", sample("version.json"));
        server.serve("/api/countries", sample("countries.json"));
        for (String code : new String[]{"any", "us", "jp", "de", "sg"}) {
            server.serve("/api/regions/" + code, sample("region-config.json"));
        }
        server.serve("/api/servers.json", StandInServer.encryptMasterServers(sample("master-servers.json")));
        server.serve("/fast/master/fast_ALL.json", StandInServer.encryptFastServers(sample("fast-servers.json")));
        return server;
    }

    /**
     * A device starts each run in a new process with a new ProcessLifecycleOwner; here tests share one
     * sandbox, so its counters and observers from earlier tests are put back to a fresh start first.
     */
    public static void setUpProviders() throws Exception {
        Object owner = ProcessLifecycleOwner.get();
        Object[][] fresh = {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true},
                {"mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get())}};
        for (Object[] field : fresh) {
            Field f = ProcessLifecycleOwner.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(owner, field[1]);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, PKG + ".lifecycle-process");
        Robolectric.setupContentProvider(PicassoProvider.class, PKG + ".com.squareup.picasso");
        Robolectric.setupContentProvider(InitializationProvider.class, PKG + ".androidx-startup");
    }

    /** Starts the launcher SplashActivity and follows it to MainActivity, as a device would. */
    public static MainActivity launch() throws Exception {
        setUpProviders();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Switches the main screen to the list of protocol 2 or 3 and waits for its groups. */
    public static ExpandableListView showExpandable(MainActivity main, int button) throws InterruptedException {
        main.findViewById(button).performClick();
        idle();
        ExpandableListView list = main.findViewById(R.id.listview);
        idleUntil("the expandable list", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    /** Taps a child row, as a user does after opening its group. */
    public static void clickChild(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
    }

    /** The names the rows of a list show. */
    public static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(rowText(adapter.getView(i, null, null)));
        }
        return rows;
    }

    /** The group labels of an expandable list. */
    public static List<String> groups(ExpandableListAdapter adapter) {
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.add(rowText(adapter.getGroupView(g, false, null, null)));
        }
        return groups;
    }

    /** The names the children of one group show. */
    public static List<String> children(ExpandableListAdapter adapter, int group) {
        List<String> children = new ArrayList<>();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            children.add(rowText(adapter.getChildView(group, c, c == adapter.getChildrenCount(group) - 1, null, null)));
        }
        return children;
    }

    private static String rowText(android.view.View row) {
        return ((TextView) row.findViewById(R.id.regionSpinnerRowText)).getText().toString();
    }

    /** Waits until the AsyncTasks started so far have finished, then delivers their results. */
    public static void awaitAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            fail("AsyncTasks did not finish");
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads finish their work. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
