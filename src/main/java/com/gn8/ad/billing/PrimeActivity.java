/*
 * Shows the purchase page and starts a purchase through BillingManager when the buy button is
 * tapped. It shows a toast when a purchase-failure broadcast arrives. The receiver is registered
 * in onCreate and unregistered in onDestroy, where the billing connection is also ended.
 */
package com.gn8.ad.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import launcher.launcher.note.R;

/** The premium offer: a buy button and a close control. */
public class PrimeActivity extends AppCompatActivity {
    BillingManager billingManager;

    // PurchaseCallback prefixes the action with this activity's class name.
    private final BroadcastReceiver purchaseFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast text comes from a resource, and the intent's extras are not read.
            Toast.makeText(context, R.string.prime_purchase_fail, Toast.LENGTH_LONG).show();
        }
    };

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, PrimeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prime);
        // Created once per activity instance. BillingManager holds the activity only through a
        // weak reference.
        billingManager = new BillingManager(this);
        findViewById(R.id.prime_close).setOnClickListener(new FinishOnClickListener(this));
        // The product id comes from a string resource. Each tap calls purchase again, which reuses
        // the connection once it is up.
        findViewById(R.id.prime_buy).setOnClickListener(v -> billingManager.purchase(getString(R.string.prime_product_id)));
        registerReceiver(purchaseFailReceiver,
                new IntentFilter(getClass().getName() + "launcher.launcher.note.SEND_PURCHASE_FAIL_INTENT"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(purchaseFailReceiver);
        billingManager.destroy();
        super.onDestroy();
    }
}
