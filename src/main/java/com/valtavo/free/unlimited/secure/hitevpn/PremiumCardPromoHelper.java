/*
 * Shows or hides the premium promo card on a screen, depending on whether the user is already
 * subscribed. For non-subscribers, init wires the subscribe button to the billing activity's
 * subscribe flow and keeps the skip button. A later showSkipButton call can then reveal it.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public class PremiumCardPromoHelper {

    private InAppBillingActivity billingActivity;
    private Button subscribe;
    Button btnSkip;

    public PremiumCardPromoHelper(InAppBillingActivity billingActivity) {
        this.billingActivity = billingActivity;
    }

    /**
     * Subscribers get the whole card hidden, and neither button is looked up.
     */
    public void init() {
        if(App.isSubscribed()) {
            billingActivity.findViewById(R.id.premium_contain).setVisibility(View.GONE);
        } else {
            subscribe = billingActivity.findViewById(R.id.subscribe);
            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    billingActivity.subscribe();
                }
            });
            btnSkip = billingActivity.findViewById(R.id.btnSkip);
        }
    }

    /**
     * Views are looked up in the given activity, but a subscribe click still goes to the billing
     * activity passed to the constructor.
     */
    public void init(Activity activity) {
        if(App.isSubscribed()) {
            activity.findViewById(R.id.premium_contain).setVisibility(View.GONE);
        } else {
            subscribe = activity.findViewById(R.id.subscribe);
            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    billingActivity.subscribe();
                }
            });
            btnSkip = activity.findViewById(R.id.btnSkip);
        }
    }

    /**
     * Requires an earlier init call on the non-subscribed path, since only that branch assigns
     * btnSkip.
     */
    public void showSkipButton(View.OnClickListener clickListener) {
        btnSkip.setVisibility(View.VISIBLE);
        btnSkip.setOnClickListener(clickListener);
    }
}
