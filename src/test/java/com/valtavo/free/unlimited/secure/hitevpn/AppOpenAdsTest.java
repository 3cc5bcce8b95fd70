/*
 * Checks when the app-open ad manager exists and when an ad dialog appears as the app returns to
 * the foreground. setUp starts the servers and keeps the App instance for each test. The
 * foreground helper pauses, stops, restarts and resumes MainActivity, and reports a dialog only if
 * it is new and showing. The main test counts those returns with the VPN down, connected and then
 * manually disconnected, and reads the "open_ad_interval" preference to see what was stored.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdsTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void appMakesManagerFromDefaultsOnlyForNonSubscribers() throws Exception {
        AppHarness.idle();
        assertNotNull(app.appOpenAdsManager);
    }

    @Test
    public void subscriberGetsNoManager() throws Exception {
        // The flag is set before AppHarness.idle, so the app is already a subscriber when the
        // manager field is checked.
        App.setSubscribed(true);
        AppHarness.idle();
        assertNull(app.appOpenAdsManager);
    }

    /** Sends the app to the background and back: one process start. Returns the ad shown, or null. */
    private static Dialog foreground(ActivityController<MainActivity> main) {
        main.pause().stop();
        // One second passes on the main looper while the activity is stopped, so the restart
        // counts as a separate return to the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog before = ShadowDialog.getLatestDialog();
        main.restart().resume();
        AppHarness.idle();
        Dialog after = ShadowDialog.getLatestDialog();
        // The latest dialog is compared with the one present before the restart, so a leftover or
        // already dismissed dialog gives null rather than a false hit.
        return after != before && after.isShowing() ? after : null;
    }

    @Test
    public void withVpnUpEveryIntervalthStartShowsTheAd() throws Exception {
        AppHarness.setUpProviders();
        AppHarness.idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.idle();
        assertNull("VPN down", foreground(main));

        ListView list = main.get().findViewById(R.id.listview);
        AppHarness.idleUntil("protocol 1", () -> list.getAdapter().getCount() > 2);
        // Position 2 of the protocol 1 list is Japan, after "Optimal Server" and "United States".
        list.performItemClick(null, 2, 0);
        AppHarness.idleUntil("the connection", VpnStatus::isVPNActive);

        // Trace with the VPN up: the first return only loads an ad, the second shows it, the third
        // and fourth show nothing, and the fifth shows the ad loaded after the first dismissal.
        assertNull("the first start only loads an ad", foreground(main));
        Dialog ad = foreground(main);
        assertNotNull("count 0 of interval 3", ad);
        ad.dismiss();
        AppHarness.idle();
        assertNull(foreground(main));
        assertNull(foreground(main));
        ad = foreground(main);
        assertNotNull("count 3, with the ad loaded after the dismissal", ad);
        ad.dismiss();
        AppHarness.idle();
        // The read falls back to 0, so reading 4 proves that the two shown ads wrote the stored
        // interval.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("open_ad_interval", 0));

        // After a manual disconnect, three returns show nothing while the interval stays at 4 and
        // an ad is still loaded, so only the VPN state holds the ad back here.
        main.get().disconnectManually();
        assertNull(foreground(main));
        assertNull(foreground(main));
        assertNull(foreground(main));
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("open_ad_interval", 0));
        assertTrue(app.appOpenAdsManager.isAdAvailable());
    }
}
