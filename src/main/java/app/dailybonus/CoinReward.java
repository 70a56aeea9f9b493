package app.dailybonus;

import android.app.Dialog;

import com.dorlario.rummy500.HomeScreen;

/**
 * Collect handler for rewards one to four. HomeScreen adds the coins with its animation, with no
 * diamond and no button reset.
 */
class CoinReward implements Listeners.DialogCallback {
    final AdRewardRunnable adRewardRunnable;

    CoinReward(AdRewardRunnable adRewardRunnable) {
        this.adRewardRunnable = adRewardRunnable;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        HomeScreen.getInstance().addCoinsWithAnimation(adRewardRunnable.amount);
        dialog.dismiss();
    }
}
