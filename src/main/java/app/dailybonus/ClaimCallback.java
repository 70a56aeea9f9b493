/*
 * Carries the clicked button and its coin amount from ClaimClickListener into the ad callback;
 * onComplete moves to the UI thread to run AdRewardRunnable.
 */
package app.dailybonus;

import android.view.View;

import callbacks.Callback;

class ClaimCallback implements Callback {
    final ClaimClickListener clickListener;
    final int amount;
    final View button;

    ClaimCallback(ClaimClickListener clickListener, int amount, View button) {
        this.clickListener = clickListener;
        this.amount = amount;
        this.button = button;
    }

    @Override
    public void onComplete() {
        clickListener.activity.runOnUiThread(new AdRewardRunnable(this, amount));
    }
}
