/*
 * When the rewarded video completes, closes the bonus dialog and passes its unchanged rewardAmount
 * to the callback held by the click listener.
 */
package app.dailybonus;

import callbacks.Callback;

class AdCompleteListener implements Callback {
    final DoubleRewardClickListener clickListener;

    AdCompleteListener(DoubleRewardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onComplete() {
        clickListener.dialog.dismiss();
        clickListener.callback.onRewardClaimed(clickListener.dialog.rewardAmount);
    }
}
