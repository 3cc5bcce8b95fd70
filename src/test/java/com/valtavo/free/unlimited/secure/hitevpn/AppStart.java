/*
 * Drives a launched MainActivity through the three protocol buttons and prints what it finds to
 * standard output. For each protocol it waits for the list to fill, picks the first server and
 * waits until the status text leaves "Connecting". It then saves a screenshot and disconnects
 * through the dialog, so the next protocol starts from a disconnected state. Native graphics mode
 * is set so that drawing the decor view into a bitmap produces real pixels.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: not a test, but the app started the way the host (Robolectric)
 * runs it, against the stand-in servers with their sample answers. It prints what the main screen shows,
 * picks the first server of each list and disconnects again, tries Subscribe, and writes
 * target/main-screen-N.png, one per list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHarness.startServers();
        MainActivity main = AppHarness.launch();
        System.out.println("== " + main.getClass().getSimpleName() + " of " + main.getString(R.string.app_name));
        System.out.println("status: " + ((TextView) main.findViewById(R.id.status)).getText());
        System.out.println("premium card shown: " + (main.findViewById(R.id.premium_contain).getVisibility() == View.VISIBLE));
        MaterialDrawerSliderView slider = main.findViewById(R.id.slider);
        for (IDrawerItem<?> item : slider.getItemAdapter().getAdapterItems()) {
            // Drawer items that are not Nameable, or that have no name, print as "----" instead of
            // failing on a null name.
            System.out.println("drawer: " + (item instanceof Nameable && ((Nameable) item).getName() != null
                    ? ((Nameable) item).getName().getText(main) : "----"));
        }
        // The array is indexed by protocol minus one, so protocols 1 to 3 map to indexes 0 to 2.
        int[] buttons = {R.id.protocol_1, R.id.protocol_2, R.id.protocol_3};
        for (int protocol = 1; protocol <= 3; protocol++) {
            main.findViewById(buttons[protocol - 1]).performClick();
            AppHarness.idle();
            View list = main.findViewById(R.id.listview);
            // Which view sits under R.id.listview depends on the protocol chosen, so the type
            // check picks between the grouped branch and the plain branch.
            if (list instanceof ExpandableListView) {
                ExpandableListView expandable = (ExpandableListView) list;
                // At least one group must exist before the first child of group 0 can be clicked.
                AppHarness.idleUntil("protocol " + protocol, () -> expandable.getExpandableListAdapter().getGroupCount() > 0);
                for (int g = 0; g < expandable.getExpandableListAdapter().getGroupCount(); g++) {
                    System.out.println("protocol " + protocol + ": " + AppHarness.groups(expandable.getExpandableListAdapter()).get(g)
                            + " " + AppHarness.children(expandable.getExpandableListAdapter(), g));
                }
                AppHarness.clickChild(expandable, 0, 0);
            } else {
                ListView plain = (ListView) list;
                // More than one row is required because row 0 is the "Optimal Server" entry, so
                // position 1 is the first real server.
                AppHarness.idleUntil("protocol " + protocol, () -> plain.getAdapter().getCount() > 1);
                System.out.println("protocol " + protocol + ": " + AppHarness.rows(plain.getAdapter()));
                plain.performItemClick(null, 1, 0);
            }
            TextView status = main.findViewById(R.id.status);
            // The wait ends on any status not starting with "Connecting", so a failed connection
            // also ends it and gets printed.
            AppHarness.idleUntil("the connection", () -> !status.getText().toString().startsWith("Connecting"));
            System.out.println("picked the first server: " + status.getText());
            screenshot(main, new File("target/main-screen-" + protocol + ".png"));
            main.findViewById(R.id.disconnect).performClick();
            // The disconnect button only opens disconnectVPNDialog, and the click on its
            // btn_disconnect is what ends the connection.
            main.disconnectVPNDialog.dialog.findViewById(R.id.btn_disconnect).performClick();
            AppHarness.idle();
            System.out.println("Disconnect in the dialog: " + status.getText());
        }
        main.findViewById(R.id.subscribe).performClick();
        AppHarness.idle();
        // The billing outcome is only visible as a toast, so the latest toast text is printed.
        System.out.println("Subscribe: " + ShadowToast.getTextOfLatestToast());
    }

    private static void screenshot(MainActivity main, File file) throws Exception {
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, with four bytes per pixel in ARGB_8888.
        // If the view has not been laid out, a zero width makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws. For PNG the quality value
        // 100 has no effect because the format is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
