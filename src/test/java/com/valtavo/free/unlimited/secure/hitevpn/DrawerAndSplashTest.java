/*
 * Covers SplashActivity's offline retry dialog and the four drawer actions of MainActivity. The
 * splash test clears the active network through Robolectric's connectivity shadow and presses
 * retry once while offline. It then presses retry again after restoring the saved network, and
 * only the second press starts MainActivity and finishes the splash. The drawer test selects items
 * 1 to 4 and checks the intent or dialog each one produces through shadowOf(main).
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndSplashTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
    }

    @Test
    public void offlineSplashRetriesUntilOnline() throws Exception {
        AppHarness.setUpProviders();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved here so it can be restored later in the test.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so pressing retry is the only way past it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // A retry while still offline shows a new dialog instance and starts no activity.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirIntentsAndDialog() throws Exception {
        MainActivity main = AppHarness.launch();
        MaterialDrawerSliderView slider = main.findViewById(R.id.slider);

        slider.setSelection(1, true);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Item 1 starts a chooser, and the mail intent itself travels inside its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@vpnapp.example", mail.getData().getSchemeSpecificPart());
        assertEquals("HiteVPN Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        slider.setSelection(2, true);
        // Item 2 opens an about dialog instead of an activity, and its positive button closes it.
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertFalse(about.isShowing());

        slider.setSelection(3, true);
        // Item 3 also goes through a chooser. Its text is share_text followed by " :- " and the
        // store page for the package.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.share_text) + " :- https://play.google.com/store/apps/details?id=" + AppHarness.PKG,
                share.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, Robolectric's startActivity fails for intents that nothing
        // resolves. This makes item 4's choice depend on which ResolveInfo entries are registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=" + AppHarness.PKG;
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        // At first only the web address resolves, so item 4 opens it. Once the market address also
        // resolves, the same item opens the market address instead.
        slider.setSelection(4, true);
        assertEquals("no store app: the web page", web, shadowOf(main).getNextStartedActivity().getDataString());
        String market = "market://details?id=" + AppHarness.PKG;
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), new ResolveInfo());
        slider.setSelection(4, true);
        assertEquals(market, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
