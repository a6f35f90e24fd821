/*
 * Click listener that closes the given PrimeActivity by calling its finish() on any click.
 */
package com.gn8.ad.billing;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final PrimeActivity activity;

    FinishOnClickListener(PrimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
