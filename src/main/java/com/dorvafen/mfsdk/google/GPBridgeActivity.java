/*
 * Hosts one purchase flow on a screen with no title and a touch-swallowing layout. onCreate reads
 * the "sku" and "extraData" intent extras, installs its listener on the BillingManagerNew
 * singleton and starts googleBilling with them. If getManager() returns null, nothing starts and
 * the activity stays open. Verification success and errors post events and close the screen.
 * Consume results post events without closing it, and purchase updates are passed on to
 * MF.paymentCallback.
 */
package com.dorvafen.mfsdk.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.billingclient.api.Purchase;
import com.dorvafen.mfsdk.base.MF;

import java.util.List;

/**
 * Invisible host screen for one Play purchase. Results go to MF listeners as PAY events, with
 * status SUCCESS for verified, FAILED for error and 2 for consume.
 */
public class GPBridgeActivity extends Activity {

    private String sku,extraData;

    private final BillingManagerNew.BillingUpdatesListener billingUpdatesListener = new BillingManagerNew.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onVerifySuccess(String data) {
            MF.eventListener.onEvent(MF.PAY, MF.SUCCESS, 1, data);
            finish();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            if (null == MF.eventListener) {
                return;
            }
            // Does not call finish, so the screen stays up after a consume until verification or
            // an error closes it.
            MF.eventListener.onEvent(MF.PAY, 2, result, token);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            if (null == MF.paymentCallback) {
                return;
            }
            MF.paymentCallback.onPurchasesUpdated(purchases);
        }

        @Override
        public void onError(int code, String message) {
            if (null == MF.eventListener) {
                return;
            }
            MF.eventListener.onEvent(MF.PAY, MF.FAILED, code, message);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        linearLayout.setBackgroundDrawable(null);
        // Returning true consumes every touch on the layout, so taps do not fall through to
        // whatever lies behind while billing runs.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(linearLayout);
        super.onCreate(savedInstanceState);
        sku = getIntent().getStringExtra("sku");
        extraData = getIntent().getStringExtra("extraData");
        if (null != BillingManagerNew.getManager()) {
            BillingManagerNew.getManager().setBillingUpdatesListener(billingUpdatesListener).googleBilling(sku,extraData);

        }

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() and passes MF.mActivity rather than this activity.
        MF.hideNav(MF.mActivity);
    }
}
