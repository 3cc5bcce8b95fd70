/*
 * Robolectric tests drive the in-app update check against a local HTTP server that serves a
 * version JSON at PATH. Before each test, setUp serves a default answer for version 14. Each test
 * then builds MainActivity, whose start-up check shows the dialog, or calls AppUpdater.check
 * through checkWith. It then waits for async work and inspects the dialog Robolectric reports as
 * the latest. The cases cover snoozing a version, forced and repeating dialogs, answers that must
 * show nothing, and which address the positive button opens.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String PATH = "/delta-vpn/hitevpn-version.json";
    private static final String URL = "https://updates.example/delta-vpn/hitevpn.apk";
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServers();
        server.serve(PATH, "{\"latestVersionCode\": 14, \"forceUpdate\": false, \"title\": \"Update ready\", \"updateMessage\": \"Version 14 is out\", \"updateURL\": \"" + URL + "\"}");
    }

    /**
     * Needs main to be set. Serves json when given; null keeps the current answer. It then runs
     * one check and returns the new dialog. It returns null when the latest dialog is the same
     * object as before the check, meaning nothing was shown. awaitAsyncTasks must come before the
     * second read, or the server's answer would not have arrived yet.
     */
    private AlertDialog checkWith(String json) throws Exception {
        if (json != null) {
            server.serve(PATH, json);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        new AppUpdater(main).check();
        AppHarness.awaitAsyncTasks();
        Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : (AlertDialog) after;
    }

    @Test
    public void startShowsDialogAndRemindLaterSnoozesThatVersion() throws Exception {
        AppHarness.setUpProviders();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the start-up check's network answer before the dialog is read.
        AppHarness.awaitAsyncTasks();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update ready", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 14 is out", shadowOf(dialog).getMessage().toString());
        // The answer has forceUpdate false, so the user may dismiss the dialog.
        assertTrue(shadowOf(dialog).isCancelable());

        // The negative button is the remind-later choice; clicking it stores 14 as
        // snoozedVersionCode.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();
        assertEquals(14, PreferenceManager.getDefaultSharedPreferences(main).getInt("snoozedVersionCode", 0));
        // The server still answers 14, so a new check must show nothing while that version is
        // snoozed.
        assertNull(checkWith(null));

        // 15 is above the snoozed 14, so a new activity must show a new dialog even though this
        // answer has no title or URL.
        server.serve(PATH, "{\"latestVersionCode\": 15, \"forceUpdate\": false, \"updateMessage\": \"m\"}");
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.awaitAsyncTasks();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("a higher version shows again", shown != dialog && shown.isShowing());
        // Destroying the activity must also close the dialog it showed.
        again.pause().stop().destroy();
        assertFalse(shown.isShowing());
    }

    @Test
    public void forcedRepeatedAndBrokenAnswers() throws Exception {
        main = AppHarness.launch();
        // 14 is snoozed first, so the next two dialogs show that forceUpdate and force_repeat both
        // override the snooze.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("snoozedVersionCode", 14).apply();

        // A forced answer is not cancelable, takes its title from resources and hides the negative
        // button, so the update can't be put off.
        AlertDialog forced = checkWith("{\"latestVersionCode\": 14, \"forceUpdate\": true, \"updateMessage\": \"m\"}");
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(main.getString(R.string.new_update_required), shadowOf(forced).getTitle().toString());
        assertEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // force_repeat shows the snoozed version again, and show_buttons false hides the positive
        // button.
        AlertDialog repeated = checkWith("{\"latestVersionCode\": 14, \"forceUpdate\": false, \"force_repeat\": true, \"show_buttons\": false, \"updateMessage\": \"m\"}");
        assertEquals(main.getString(R.string.new_update_available), shadowOf(repeated).getTitle().toString());
        assertEquals(View.GONE, repeated.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // A forced answer for 13 must show nothing, which needs the app's own version code to be
        // 13 or more.
        assertNull(checkWith("{\"latestVersionCode\": 13, \"forceUpdate\": true, \"updateMessage\": \"m\"}"));
        // Without a forceUpdate field, even version 20 shows nothing.
        assertNull(checkWith("{\"latestVersionCode\": 20, \"updateMessage\": \"no forceUpdate\"}"));
        // The body would show a forced dialog, but with status 500 it must show nothing.
        server.serve(PATH, 500, "{\"latestVersionCode\": 20, \"forceUpdate\": true, \"updateMessage\": \"m\"}");
        assertNull(checkWith(null));
    }

    @Test
    public void updateOpensUpdateIntentOrFallsBackToUrl() throws Exception {
        main = AppHarness.launch();
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // only the web and market intents registered below can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=hitevpn"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());

        // A resolvable market link opens itself. An empty updateIntent, or one no activity
        // handles, falls back to updateURL, as opened lists.
        String[] updateIntents = {"\"market://details?id=hitevpn\"", "\"\"", "\"nohandler://x\""};
        String[] opened = {"market://details?id=hitevpn", URL, URL};
        for (int i = 0; i < updateIntents.length; i++) {
            AlertDialog dialog = checkWith("{\"latestVersionCode\": 14, \"forceUpdate\": true, \"updateMessage\": \"m\", \"updateURL\": \"" + URL
                    + "\", \"updateIntent\": " + updateIntents[i] + "}");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.idle();
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // its own click.
            assertEquals(opened[i], shadowOf(main).getNextStartedActivity().getDataString());
        }
    }
}
