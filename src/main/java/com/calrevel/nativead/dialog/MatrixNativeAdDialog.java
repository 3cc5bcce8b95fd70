/*
 * Shows a native ad inside an AlertDialog. The dialog's layout is found by resource name and has a
 * header (icon, title, background color) and a clickable body (icon, text). The Builder gathers
 * the look, two action callbacks and an optional MatrixNativeAd.Builder, and build() runs the
 * constructor. The constructor inflates the views, binds the values, starts the ad load and
 * creates the dialog. The dialog makes itself the ad's listener and passes each ad event on to the
 * listener the ad held before. Call showDialog() to display the dialog and destroy() to release
 * the ad.
 */
package com.calrevel.nativead.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.viewoptionbuilder.ResourceUtils;

import com.calrevel.CalreVelLogger;
import com.calrevel.Channel;
import com.calrevel.nativead.GenericNativeAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.MatrixNativeAdListener;
import com.calrevel.nativead.MatrixNativeAdView;
import com.calrevel.nativead.MatrixNativeAdViewListener;

public class MatrixNativeAdDialog implements MatrixNativeAdListener {

    public Builder builder;
    /**
     * The listener the built ad held before this dialog replaced it; every ad event is passed on
     * to it when it is non-null.
     */
    private MatrixNativeAdListener adListener;
    private MatrixNativeAdView adView;
    private View dialogView;
    private MatrixNativeAd nativeAd;
    public Context context;
    /**
     * Stays null if setup threw in the constructor; showDialog() then retries setup.
     */
    public Dialog dialog;

    /**
     * Setup errors are logged, not thrown, so build() still returns an instance even when
     * inflation or a view lookup failed.
     */
    private MatrixNativeAdDialog(Builder builder) {
        try {
            this.builder = builder;
            this.context = builder.context;

            initDialog();
        } catch (Exception e) {
            CalreVelLogger.getInstance(context).log(e);
        }
    }

    private void initDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the root's XML layout params are not applied; the view is later
        // handed to the AlertDialog through setView.
        dialogView = inflater.inflate(ResourceUtils.getLayoutRes(context, "layout_dialog_template"), (ViewGroup) null, false);

        // The view with this id must be a MatrixNativeAdView, or the assignment throws
        // ClassCastException, which the constructor catches and logs.
        adView = dialogView.findViewById(ResourceUtils.getIdRes(context, "ad_placeholder"));

        AppCompatImageView buttonClose = dialogView.findViewById(ResourceUtils.getIdRes(context, "iv_icon_close"));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The close callback runs before dismiss, so it still sees the dialog showing;
                    // the isShowing check makes a repeated tap do nothing more.
                    if (builder != null && builder.actionCloseListener != null) {
                        builder.actionCloseListener.onActionClose();
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    CalreVelLogger.getInstance(context).log(e);
                }
            }
        });

        View viewEnter = dialogView.findViewById(ResourceUtils.getIdRes(context, "view_body"));
        // The whole body view acts as the enter button: a tap calls the enter callback, then
        // dismisses.
        viewEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (builder != null && builder.actionEnterListener != null) {
                        builder.actionEnterListener.onActionEnter();
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    CalreVelLogger.getInstance(context).log(e);
                }
            }
        });

        AppCompatImageView ivHeaderIcon = dialogView.findViewById(ResourceUtils.getIdRes(context, "iv_header_icon"));
        View viewHeader = dialogView.findViewById(ResourceUtils.getIdRes(context, "view_header"));
        AppCompatImageView ivBodyIcon = dialogView.findViewById(ResourceUtils.getIdRes(context, "iv_body_icon"));
        TextView tvHeaderTitle = dialogView.findViewById(ResourceUtils.getIdRes(context, "tv_header_title"));
        TextView tvBodyContent = dialogView.findViewById(ResourceUtils.getIdRes(context, "tv_body_content"));

        // Unset int fields stay 0; a color of 0 is ARGB 0x00000000, fully transparent, so an unset
        // header background or title color shows nothing.
        ivHeaderIcon.setImageResource(builder.headerIcon);
        viewHeader.setBackgroundColor(builder.headerBackgroundColor);
        ivBodyIcon.setImageResource(builder.bodyIcon);
        tvHeaderTitle.setTextColor(builder.headerTitleColor);

        if (builder.headerTitle != null) {
            tvHeaderTitle.setText(builder.headerTitle);
        }

        // Plain text content takes precedence over spanned content
        if (builder.bodyContent != null) {
            tvBodyContent.setText(builder.bodyContent);
        } else if (builder.bodySpannedContent != null) {
            tvBodyContent.setText(builder.bodySpannedContent);
        }

        // The ad part is optional; with no ad builder the placeholder stays empty and every ad
        // callback below is never triggered.
        if (builder.adBuilder != null) {
            nativeAd = builder.adBuilder.setAdView(adView, builder.adViewListener).build();
            // The old listener must be read before setListener(this) replaces it; in the other
            // order adListener would be this dialog and each event would call itself without end.
            adListener = (MatrixNativeAdListener) nativeAd.getListener();
            nativeAd.setListener(this);
            // Loading starts before the dialog exists, so the ad may already be loaded when
            // showDialog() is called.
            nativeAd.load();
        }

        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
    }

    /**
     * Releases only the ad; the dialog is not dismissed here.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * This and the three methods below each pass the event through unchanged, and drop it when
     * there was no earlier listener.
     */
    @Override
    public void onAdClicked(GenericNativeAd ad) {
        if (adListener != null) {
            adListener.onAdClicked(ad);
        }
    }

    @Override
    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String reason, int errorCode) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ad, channel, reason, errorCode);
        }
    }

    @Override
    public void onAdImpression(GenericNativeAd ad) {
        if (adListener != null) {
            adListener.onAdImpression(ad);
        }
    }

    @Override
    public void onAdLoaded(GenericNativeAd ad) {
        if (adListener != null) {
            adListener.onAdLoaded(ad);
        }
    }

    /**
     * If the constructor's setup failed, this runs initDialog again, which rebuilds every view
     * and, with an ad builder, builds and loads a new ad; an exception thrown here reaches the
     * caller.
     */
    public void showDialog() {
        if (dialog == null) {
            initDialog();
        }
        dialog.show();
    }

    /**
     * build() hands this same object to the dialog, and the click handlers read the callbacks from
     * it at click time, so setting a callback after build() still takes effect.
     */
    public static class Builder {
        public Context context;
        public int headerBackgroundColor;
        public int headerIcon;
        public int bodyIcon;
        public int headerTitleColor;
        public String headerTitle;
        public String bodyContent;
        public Spanned bodySpannedContent;
        public OnActionEnterListener actionEnterListener;
        public OnActionCloseListener actionCloseListener;
        public MatrixNativeAd.Builder adBuilder;
        public MatrixNativeAdViewListener adViewListener;

        public Builder(Context context) {
            this.context = context;
        }

        public MatrixNativeAdDialog build() {
            return new MatrixNativeAdDialog(this);
        }

        public Builder setActionCloseListener(OnActionCloseListener actionCloseListener) {
            this.actionCloseListener = actionCloseListener;
            return this;
        }

        public Builder setActionEnterListener(OnActionEnterListener actionEnterListener) {
            this.actionEnterListener = actionEnterListener;
            return this;
        }

        public Builder setAdViewListener(MatrixNativeAdViewListener adViewListener) {
            this.adViewListener = adViewListener;
            return this;
        }

        /**
         * Stores into a field apart from the String overload, so both can be set; the String one
         * is shown when present.
         */
        public Builder setBodyContent(Spanned bodyContent) {
            this.bodySpannedContent = bodyContent;
            return this;
        }

        public Builder setBodyContent(String bodyContent) {
            this.bodyContent = bodyContent;
            return this;
        }

        public Builder setBodyIcon(int bodyIcon) {
            this.bodyIcon = bodyIcon;
            return this;
        }

        public Builder setHeaderBackgroundColor(int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        public Builder setHeaderIcon(int headerIcon) {
            this.headerIcon = headerIcon;
            return this;
        }

        public Builder setHeaderTitle(String headerTitle) {
            this.headerTitle = headerTitle;
            return this;
        }

        public Builder setHeaderTitleColor(int headerTitleColor) {
            this.headerTitleColor = headerTitleColor;
            return this;
        }

        /**
         * setAdView is called on this builder during setup, so the ad view and view listener given
         * here are replaced.
         */
        public Builder setMatrixAdOptions(MatrixNativeAd.Builder builder) {
            this.adBuilder = builder;
            return this;
        }
    }

    public interface OnActionCloseListener {
        void onActionClose();
    }

    public interface OnActionEnterListener {
        void onActionEnter();
    }
}
