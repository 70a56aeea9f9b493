package app.dailybonus;

import android.app.Activity;

import com.dorlario.rummy500.R;

import callbacks.Callback;
import utility.AdPlacements;
import utility.GamePreferences;
import utility.GameUtils;

/**
 * The diamond counterpart of FreeCoinsDialog: a rewarded video pays its diamonds. After
 * ADS_PER_ROUND videos the cooldown starts (getDiamondRewardTime, counted down by SuperMarket from
 * GameUtils.diamondRewardIntervalMs). Shows itself.
 */
public class FreeDiamondDialog extends AlertPopupDialog {

    static final int ADS_PER_ROUND = 5;
    private Callback completeListener;
    private Callback dismissListener;

    public FreeDiamondDialog(final Activity activity) {
        super(activity);
        setTitleImage(TitleImage.ENJOY.getResId());
        setMessage("Watch a video and get free diamonds (" + (GamePreferences.getDiamondAdCount() + 1) + " of " + ADS_PER_ROUND + ")");
        setLeftButton("CLOSE", R.drawable.btn_okk, dialog -> dialog.dismiss());
        setRightButton("WATCH AD", R.drawable.btn_buy_offer, dialog ->
                GameUtils.getInstance().adManager.showRewardedVideoOfType(AdPlacements.getDiamondAction, (isCompleted, reward) -> {
                    if (isCompleted) {
                        activity.runOnUiThread(() -> creditDiamonds(reward));
                    }
                }));
        setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onComplete();
            }
        });
    }

    private void creditDiamonds(int diamonds) {
        GamePreferences.setDiamonds(GamePreferences.getDiamonds() + diamonds);
        GamePreferences.setDiamondAdCount(GamePreferences.getDiamondAdCount() + 1);
        if (GamePreferences.getDiamondAdCount() >= ADS_PER_ROUND) {
            GamePreferences.setDiamondAdCount(0);
            GamePreferences.setDiamondRewardTime(System.currentTimeMillis());
        }
        if (completeListener != null) {
            completeListener.onComplete();
        }
        dismiss();
    }

    public FreeDiamondDialog setCompleteListener(Callback listener) {
        completeListener = listener;
        return this;
    }

    public FreeDiamondDialog setDismissListener(Callback listener) {
        dismissListener = listener;
        return this;
    }
}
