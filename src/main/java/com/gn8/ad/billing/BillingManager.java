package com.gn8.ad.billing;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Connects the billing client and runs the queued action once connected (PurchaseCallback).
 * A completed purchase marks the user prime.
 */
public class BillingManager implements PurchasesUpdatedListener {
    final WeakReference<Activity> activityRef;
    private final BillingClient client;
    boolean connected;
    boolean showErrorToast;
    int lastResponseCode;

    public BillingManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /** Buys the product; a failed setup is told in the check_fail toast. */
    public void purchase(String productId) {
        showErrorToast = true;
        Runnable action = () -> launchPurchase(productId);
        if (connected) {
            action.run();
        } else {
            client.startConnection(new PurchaseCallback(this, action));
        }
    }

    private void launchPurchase(String productId) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId)).setType(BillingClient.SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, (result, details) -> {
            Activity activity = activityRef.get();
            if (activity != null && details != null && !details.isEmpty()) {
                client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
            // PurchaseCallback tells the page of the failure by broadcast.
            client.startConnection(new PurchaseCallback(this, new PurchaseFailRunnable()));
        }
    }

    /** A purchase is paid once purchased, not while pending; a paid one is acknowledged. */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            boolean paid = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            PrimeHelper.markPurchased(paid);
            if (paid && !purchase.isAcknowledged()) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), ack -> { });
            }
        }
    }

    public void destroy() {
        client.endConnection();
        connected = false;
    }

    /** Run after a failed purchase: looks for the product already owned (e.g. ITEM_ALREADY_OWNED). */
    class PurchaseFailRunnable implements Runnable {
        @Override
        public void run() {
            client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> handlePurchases(purchases));
        }
    }
}
