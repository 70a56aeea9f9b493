package app.dailybonus;

import com.dorlario.rummy500.R;

/**
 * The title banners a popup can carry, each with its drawable.
 */
public enum TitleImage {
    ALERT(R.drawable.title_alert),
    BUY(R.drawable.title_buy),
    SELL(R.drawable.title_sell),
    CONGRATS(R.drawable.title_congrates),
    ENJOY(R.drawable.title_enjoy),
    OUT_OF_COINS(R.drawable.title_outofcoins),
    OUT_OF_DIAMONDS(R.drawable.title_outofdiamonds),
    OOPS(R.drawable.oops_txt_popup_playing);

    private final int resId;

    TitleImage(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
