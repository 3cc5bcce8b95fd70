/*
 * Launches the app through AppHarness and checks that the application is App, that the drawer has
 * five items and that the premium card is visible. It then waits until the protocol 1 list has
 * more rows than its leading "Optimal Server" entry.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
    }

    @Test
    public void startsThroughSplashToMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity main = AppHarness.launch();

        MaterialDrawerSliderView slider = main.findViewById(R.id.slider);
        assertEquals(5, slider.getItemAdapter().getAdapterItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.premium_contain).getVisibility());
        ListView list = main.findViewById(R.id.listview);
        AppHarness.idleUntil("the protocol 1 list", () -> list.getAdapter().getCount() > 1);
    }
}
