package app.dailybonus;

import android.app.Activity;

import com.dorlario.rummy500.R;

import callbacks.Callback;
import utility.GamePreferences;
import utility.GameUtils;

/**
 * Offered when the coins fall short: turns the given number of diamonds into coins at
 * GameUtils.coinsPerDiamond each, the rate GameUtils.diamondsToCover counts with. Shows itself;
 * the close listener runs on every dismiss, converted or not.
 */
public class CoinsConverterDialog extends AlertPopupDialog {

    private int diamondCount;
    private Callback closeListener;

    public CoinsConverterDialog(Activity activity) {
        super(activity);
        setTitleImage(TitleImage.OUT_OF_COINS.getResId());
        setLeftButton("CANCEL", R.drawable.btn_okk, dialog -> dialog.dismiss());
        setRightButton("CONVERT", R.drawable.btn_buy_offer, dialog -> {
            GamePreferences.setDiamonds(GamePreferences.getDiamonds() - diamondCount);
            GamePreferences.setCoins(GamePreferences.getCoins() + (long) diamondCount * GameUtils.coinsPerDiamond);
            dialog.dismiss();
        });
        setOnDismissListener(dialog -> {
            if (closeListener != null) {
                closeListener.onComplete();
            }
        });
    }

    public CoinsConverterDialog setDiamondCount(int diamonds) {
        diamondCount = diamonds;
        setMessage("You don't have enough coins. Convert " + diamonds + " diamonds into "
                + GameUtils.formatCompactNumber(false, (long) diamonds * GameUtils.coinsPerDiamond) + " coins?");
        return this;
    }

    public CoinsConverterDialog setCloseListener(Callback listener) {
        closeListener = listener;
        return this;
    }
}
