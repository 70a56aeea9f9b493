package app.dailybonus;

import android.app.Dialog;

import com.dorlario.rummy500.HomeScreen;

import callbacks.DialogCallback;

import utility.GamePreferences;
import utility.SoundManager;

/**
 * Collect handler for the fifth reward. It adds the coins and one diamond straight to preferences
 * and refreshes the profile.
 */
class CoinAndDiamondReward implements DialogCallback {
    final AdRewardRunnable adRewardRunnable;

    CoinAndDiamondReward(AdRewardRunnable adRewardRunnable) {
        this.adRewardRunnable = adRewardRunnable;
    }

    @Override
    public void onClick(Dialog dialog) {
        SoundManager.getInstance(adRewardRunnable.claimCallback.clickListener.activity).playSound(SoundManager.coinCollectionSoundId);
        GamePreferences.setCoins(GamePreferences.getCoins() + adRewardRunnable.amount);
        GamePreferences.setDiamonds(GamePreferences.getDiamonds() + 1);
        if (HomeScreen.getInstance() != null) {
            HomeScreen.getInstance().refreshProfile();
        }
        dialog.dismiss();
        // Runs after the reward dialog closes and puts the free-coins dialog back to its
        // first-card state: the next round starts at card 1 once the cooldown is over.
        GamePreferences.setFreeCoinsClaimed(0);
        adRewardRunnable.claimCallback.clickListener.dialog.resetClaimButtons();
    }
}
