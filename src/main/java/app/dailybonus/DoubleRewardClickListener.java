/*
 * Handles the double-reward button. It plays the click sound, then opens the rewarded-video prompt
 * with two string resources, leaving the bonus dialog open. Its AdCompleteListener later dismisses
 * the dialog and reports rewardAmount through the stored callback.
 */
package app.dailybonus;

import android.view.View;

import com.dorlario.rummy500.R;

import utility.GameUtils;
import utility.SoundManager;

class DoubleRewardClickListener implements View.OnClickListener {
    final DailyBonusDialog dialog;
    final DailyBonusDialog.RewardCallback callback;

    DoubleRewardClickListener(DailyBonusDialog dialog, DailyBonusDialog.RewardCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        SoundManager.getInstance(dialog.activity).playSound(SoundManager.buttonClickSoundId);
        // If the video never completes, nothing here dismisses the dialog or calls the callback.
        GameUtils.getInstance().showRewardedVideoDialog(
                dialog.activity,
                dialog.activity.getResources().getString(R.string.hsWatchAdDoubleReward),
                dialog.activity.getResources().getString(R.string.hsTitleDailyReward),
                new AdCompleteListener(this)
        );
    }
}
