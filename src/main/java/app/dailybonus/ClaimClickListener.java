package app.dailybonus;

import android.app.Activity;
import android.view.View;

import com.dorlario.rummy500.R;

import utility.GameUtils;
import utility.GamePreferences;
import utility.SoundManager;

/**
 * Shared click handler for the five claim buttons. It asks the player to watch an ad before the
 * reward is granted.
 */
class ClaimClickListener implements View.OnClickListener {
    final FreeCoinsDialog dialog;
    final Activity activity;

    ClaimClickListener(FreeCoinsDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The reward table below is indexed by the claimed count, so the index must be 0 to 4. For
        // example, index 2 gives 500 coins.
        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
        // Coins for the reward step that is currently unlocked
        int amount = (int) (new long[]{100, 300, 500, 800, 1000}[GamePreferences.getFreeCoinsClaimed()]);
        GameUtils.getInstance().showRewardedVideoDialog(activity, activity.getResources().getString(R.string.hsWatchAdFreeCoin) + " " + amount + " " + activity.getResources().getString(R.string.hsWatchCoins),
                activity.getResources().getString(R.string.hsTitleFreeCoins),
                new ClaimCallback(this, amount, view));
    }
}
