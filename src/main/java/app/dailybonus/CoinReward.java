/*
 * Collect listener for cards 1 to 4: it pays the coins when the reward dialog's button is pressed,
 * then closes that dialog.
 */
package app.dailybonus;

import android.app.Dialog;

import com.dorlario.rummy500.HomeScreen;

import callbacks.DialogCallback;
import utility.GamePreferences;

class CoinReward implements DialogCallback {
    final AdRewardRunnable adRewardRunnable;

    CoinReward(AdRewardRunnable adRewardRunnable) {
        this.adRewardRunnable = adRewardRunnable;
    }

    @Override
    public void onClick(Dialog dialog) {
        if (HomeScreen.getInstance() != null) {
            // When the home screen exists, the amount goes to HomeScreen instead of being written
            // to the stored balance here.
            HomeScreen.getInstance().addCoinsWithAnimation(adRewardRunnable.amount);
        } else {
            GamePreferences.setCoins(GamePreferences.getCoins() + adRewardRunnable.amount);
        }
        dialog.dismiss();
    }
}
