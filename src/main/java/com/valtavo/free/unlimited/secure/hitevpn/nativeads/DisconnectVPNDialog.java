/*
 * A confirm-disconnect dialog with an embedded native ad, shown over MainActivity. The constructor
 * inflates the layout, finds every ad view, builds the dialog and starts the first ad load. Each
 * dismissal reloads the ad, or builds a new one, so the next showing has a fresh ad. Disconnect
 * calls back into the activity and then dismisses, and a click on the ad also dismisses.
 */
package com.valtavo.free.unlimited.secure.hitevpn.nativeads;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calrevel.Channel;
import com.calrevel.channel.admob.AdMobNativeOptions;
import com.calrevel.nativead.GenericNativeAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.MatrixNativeAdAbsListener;
import com.calrevel.nativead.MatrixNativeAdMediaView;
import com.calrevel.nativead.MatrixNativeAdView;
import com.valtavo.free.unlimited.secure.hitevpn.App;
import com.valtavo.free.unlimited.secure.hitevpn.MainActivity;
import com.valtavo.free.unlimited.secure.hitevpn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DisconnectVPNDialog {
    /**
     * Held weakly, so an open or cached dialog does not keep the activity alive; callers catch
     * exceptions, including a cleared reference.
     */
    private WeakReference<MainActivity> activityRef;
    TextView btnDisconnect;
    TextView ivAds;

    ConstraintLayout layoutAd;
    FrameLayout layoutAdChoice;
    MatrixNativeAdView layoutAdContainer;
    FrameLayout layoutNativeAdIcon;

    TextView nativeAdBody;
    TextView nativeAdCtaBtn;
    MatrixNativeAdMediaView nativeAdMediaView;
    TextView nativeAdTitle;

    public AlertDialog dialog;

    /**
     * The ad load starts here, before the first showDialog, so an ad can already be in place when
     * the dialog appears.
     */
    public DisconnectVPNDialog(MainActivity mainActivity) {
        activityRef = new WeakReference<>(mainActivity);
        View dialogView = View.inflate(activityRef.get(), R.layout.disconnect_vpn_dialog, null);

        btnDisconnect = dialogView.findViewById(R.id.btn_disconnect);
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disconnect();
            }
        });

        ivAds = dialogView.findViewById(R.id.iv_ads);

        layoutAd = dialogView.findViewById(R.id.layout_ad);
        layoutAdChoice = dialogView.findViewById(R.id.layout_ad_choice);
        layoutAdContainer = dialogView.findViewById(R.id.layout_ad_container);
        layoutNativeAdIcon = dialogView.findViewById(R.id.layout_native_ad_icon);

        nativeAdBody = dialogView.findViewById(R.id.native_ad_body);
        nativeAdCtaBtn = dialogView.findViewById(R.id.native_ad_cta_btn);
        nativeAdMediaView = dialogView.findViewById(R.id.native_ad_media_view);
        nativeAdTitle = dialogView.findViewById(R.id.native_ad_title);

        dialog = new AlertDialog.Builder(activityRef.get(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(dialogView)
                .create();
        // Every dismissal, whether from Disconnect, an ad click or the system, goes through
        // onDialogDismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                onDialogDismissed(dialogInterface);
            }
        });

        loadNativeAd();
    }

    /**
     * Reuses the existing ad object when there is one. Otherwise it builds and loads a new one.
     */
    public void onDialogDismissed(DialogInterface dialogInterface) {
        if(nativeAd != null) {
            nativeAd.reload();
        } else {
            loadNativeAd();
        }
    }

    /**
     * Dismissing after the activity call also triggers the ad reload. Any exception, for example
     * from a cleared activity reference, is printed and the dialog stays open.
     */
    public void disconnect() {
        try {
            activityRef.get().disconnectManually();
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skips showing when the activity is finishing or the dialog is already up, so repeated calls
     * do not stack windows.
     */
    public void showDialog() {
        try {
            if(!activityRef.get().isFinishing()) {
                if(!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides only the ad parts, so the dialog remains usable with just the disconnect button.
     */
    public void hideAdViews() {
        layoutAdChoice.setVisibility(View.GONE);
        nativeAdMediaView.setVisibility(View.GONE);
        layoutNativeAdIcon.setVisibility(View.GONE);
        nativeAdTitle.setVisibility(View.GONE);
        nativeAdBody.setVisibility(View.GONE);
        nativeAdCtaBtn.setVisibility(View.GONE);
        ivAds.setVisibility(View.GONE);
    }

    public MatrixNativeAd nativeAd;

    /**
     * Builds the native ad for the "dialog_disconnect" placement with AdMob enabled, using the
     * disconnect-dialog ad unit. The assignment replaces any earlier ad object.
     */
    private void loadNativeAd() {
        List<String> testDevices = new ArrayList<>();
        // Registered as a test device in the AdMob options.
        testDevices.add("84DABC58B572A7CB13D623643E041C0F");
        nativeAd = ((MatrixNativeAd.Builder) ((MatrixNativeAd.Builder) new MatrixNativeAd.Builder(activityRef.get())
                .setEnabled(true)
                .setAdPlacementName("dialog_disconnect")
                .setAdMobOptions(new AdMobNativeOptions.Builder()
                        .setDeviceList(testDevices)
                        .setAdUnitId(App.NATIVE_DISCONNECT_DIALOG)
                        .setEnabled(true)
                        .build()
                ))
                .setListener(new MatrixNativeAdAbsListener() {
                    // Each view is registered with the container before mapView, so the loaded ad
                    // fills these specific views.
                    @Override
                    public void onAdLoaded(GenericNativeAd ad) {
                        super.onAdLoaded(ad);
                        layoutAdContainer.setLayoutAd(layoutAd);
                        layoutAdContainer.setLayoutAdIcon(layoutNativeAdIcon);
                        layoutAdContainer.setAdTitle(nativeAdTitle);
                        layoutAdContainer.setAdBody(nativeAdBody);
                        layoutAdContainer.setAdCallToAction(nativeAdCtaBtn);
                        layoutAdContainer.setMediaView(nativeAdMediaView);
                        layoutAdContainer.setLayoutAdChoice(layoutAdChoice);
                        MatrixNativeAdListener listener = new MatrixNativeAdListener(activityRef.get());
                        layoutAdContainer.setAdViewListener(listener);
                        nativeAd.mapView(ad, layoutAdContainer);
                    }

                    @Override
                    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String message, int code) {
                        super.onAdFailedToLoad(ad, channel, message, code);
                        // Only the disabled error hides the ad views; other failures leave them
                        // visible.
                        if(code == MatrixNativeAd.ERROR_DISABLED) {
                            hideAdViews();
                        }
                    }

                    @Override
                    public void onAdClicked(GenericNativeAd ad) {
                        super.onAdClicked(ad);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })).build();
        // Starts the request; results come back through the listener above.
        nativeAd.load();
    }
}
