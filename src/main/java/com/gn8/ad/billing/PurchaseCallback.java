/*
 * Connection callback that BillingManager gives to the billing client, together with an optional
 * action. After the success step in the class comment, the callback branches on whether that
 * action is a BillingManager.PurchaseFailRunnable. For any other action, it may show a one-time
 * error toast. For a PurchaseFailRunnable, it sends a purchase-fail broadcast instead. Every setup
 * result's code is stored on the owner, and a disconnect clears the connected flag.
 */
package com.gn8.ad.billing;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import launcher.launcher.note.R;

/**
 * Connection listener for the billing client. Response code OK marks the owner connected and runs
 * the queued action.
 */
class PurchaseCallback implements BillingClientStateListener {
    final BillingManager owner;
    final Runnable successAction;

    PurchaseCallback(BillingManager owner, Runnable successAction) {
        this.owner = owner;
        this.successAction = successAction;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        int responseCode = result.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            this.owner.connected = true;
            Runnable action = this.successAction;
            if (action != null) {
                action.run();
            }
        }
        // This branch runs for any response code, including OK after the action has already run.
        if (!(this.successAction instanceof BillingManager.PurchaseFailRunnable)) {
            Activity activity = this.owner.activityRef.get();
            // A toast appears only when the owner asked for one, the activity is still reachable
            // through its weak reference, and setup failed.
            if (this.owner.showErrorToast && activity != null && responseCode != BillingResponseCode.OK) {
                String message = "unknown error";
                if (responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    message = "FEATURE_NOT_SUPPORTED";
                } else if (responseCode == BillingResponseCode.SERVICE_UNAVAILABLE) {
                    message = "SERVICE_UNAVAILABLE";
                } else if (responseCode == BillingResponseCode.BILLING_UNAVAILABLE) {
                    message = "BILLING_UNAVAILABLE";
                } else if (responseCode == BillingResponseCode.ITEM_UNAVAILABLE) {
                    message = "ITEM_UNAVAILABLE";
                } else if (responseCode == BillingResponseCode.DEVELOPER_ERROR) {
                    message = "DEVELOPER_ERROR";
                } else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                    message = "ITEM_ALREADY_OWNED";
                } else if (responseCode == BillingResponseCode.ITEM_NOT_OWNED) {
                    message = "ITEM_NOT_OWNED";
                }
                // The check_fail string is formatted with the readable name of the response code;
                // unlisted codes show "unknown error".
                Toast.makeText(activity, activity.getResources().getString(R.string.check_fail, message), Toast.LENGTH_LONG).show();
            }
            // Cleared on every result, so at most one error toast follows each request that set
            // the flag.
            this.owner.showErrorToast = false;
        } else {
            Activity activity = this.owner.activityRef.get();
            if (activity != null) {
                // The action is the activity's class name followed by a fixed suffix, and
                // setPackage restricts delivery to the launcher.launcher.note package, so
                // receivers must build the same string.
                activity.sendBroadcast(new Intent(activity.getClass().getName() + "launcher.launcher.note.SEND_PURCHASE_FAIL_INTENT").setPackage("launcher.launcher.note"));
            }
        }
        // Recorded after the callbacks above, so the success action and toast logic do not see
        // this result's code in lastResponseCode.
        this.owner.lastResponseCode = responseCode;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only the flag is reset here, and no reconnect is attempted.
        this.owner.connected = false;
    }
}
