/*
 * Builds the navigation drawer for a host activity: four clickable entries with a divider, plus an
 * inflated account header, and a single click listener that dispatches on each entry's numeric
 * identifier. The identifiers 1 to 4 set when the entries are created must match the cases of that
 * switch. Entry 1 opens a chooser for composing an email, 2 an about dialog, 3 a plain-text share
 * of the store link, and 4 the app's store page. setUpDrawer looks the slider up by id, so it must
 * run after the activity's layout containing that view has been set.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.widget.AccountHeaderView;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import kotlin.jvm.functions.Function3;

class DrawerBuilder {

    /**
     * Kept as a field because the click listener reads it later to reach the drawer layout, not
     * only during setup.
     */
    private MaterialDrawerSliderView materialDrawerSliderView;
    private Activity activity;

    public DrawerBuilder(Activity activity) {
        this.activity = activity;
    }

    public void setUpDrawer() {
        materialDrawerSliderView = activity.findViewById(R.id.slider);
        // One tint shared by all four drawer icons.
        int drawerItemIconColor = Color.parseColor("#23B1AB");
        PrimaryDrawerItem contactUs = new PrimaryDrawerItem();
        // The identifier is the key the click switch below dispatches on, so changing it here
        // means changing the matching case.
        contactUs.setIdentifier(1);
        contactUs.setName(new StringHolder(R.string.drawer_item_contact_us));
        contactUs.setIcon(new ImageHolder(IconicsUtil.Companion.getDrawable(activity, GoogleMaterial.Icon.gmd_contact_mail, drawerItemIconColor)));
        PrimaryDrawerItem aboutUs = new PrimaryDrawerItem();
        aboutUs.setIdentifier(2);
        aboutUs.setName(new StringHolder(R.string.drawer_item_about_us));
        aboutUs.setIcon(new ImageHolder(IconicsUtil.Companion.getDrawable(activity, GoogleMaterial.Icon.gmd_info, drawerItemIconColor)));
        PrimaryDrawerItem share = new PrimaryDrawerItem();
        share.setIdentifier(3);
        share.setName(new StringHolder(R.string.drawer_item_share));
        share.setIcon(new ImageHolder(IconicsUtil.Companion.getDrawable(activity, GoogleMaterial.Icon.gmd_share, drawerItemIconColor)));
        PrimaryDrawerItem rate = new PrimaryDrawerItem();
        rate.setIdentifier(4);
        rate.setName(new StringHolder(R.string.drawer_item_rate));
        rate.setIcon(new ImageHolder(IconicsUtil.Companion.getDrawable(activity, GoogleMaterial.Icon.gmd_star, drawerItemIconColor)));
        // Items appear in the order added, so the divider separates contact and about from share
        // and rate.
        materialDrawerSliderView.getItemAdapter().add(
                contactUs,
                aboutUs,
                new DividerDrawerItem(),
                share,
                rate
        );
        // Inflated without a parent view and then handed to the slider, which places it at the top
        // of the drawer.
        AccountHeaderView accountHeader = (AccountHeaderView) activity.getLayoutInflater().inflate(R.layout.account_header, null);
        materialDrawerSliderView.setAccountHeader(accountHeader);
        // Returning true marks the click as handled here; false, for any unknown identifier,
        // leaves it to the library.
        materialDrawerSliderView.setOnDrawerItemClickListener(new Function3<View, IDrawerItem<?>, Integer, Boolean>() {
            @Override
            public Boolean invoke(View view, IDrawerItem<?> iDrawerItem, Integer integer) {
                // Identifiers are longs; the cast to int is exact for the small values 1 to 4 used
                // above.
                switch ((int) iDrawerItem.getIdentifier()) {
                    case 1: {
                        // The drawer is closed before leaving for the mail app, so it is not still
                        // open on return.
                        materialDrawerSliderView.getDrawerLayout().close();
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // email addresses.
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "support@vpnapp.example", null));
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "HiteVPN Support");
                        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.send_message_using)));
                        return true;
                    }
                    case 2: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.about_us)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    // The handler is empty; pressing OK only dismisses the dialog,
                                    // which AlertDialog does on its own.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;
                    }
                    case 3: {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The link is built from the package name, so for a package "a.b" the text
                        // ends with the store details URL carrying id=a.b.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                activity.getString(R.string.share_text) + " :- https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
                        return true;
                    }
                    case 4: {
                        // The market scheme is handled by an installed store app; without one,
                        // startActivity throws and the catch below opens the web page instead.
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT
                        // with MULTIPLE_TASK opens it as its own task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            // No store app installed, fall back to the web page
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                        // Reports the click handled whether the store app or the web page was
                        // opened.
                        return true;
                    }
                    default:
                        // Any other identifier, such as one not assigned above, is left unhandled.
                        return false;

                }
            }
        });
    }

}
