package com.dorlario.rummy500;

import android.app.Activity;
import android.os.Bundle;

import app.dailybonus.WinLossPopup;

/**
 * Luxury gift store, opened from the profile. The gifts are bought with coins in WinLossPopup's
 * buy list, which this screen shows; the screen closes with the popup.
 */
public class GiftStore extends Activity {
    /**
     * One list of gifts, index i being one gift. giftIds are the preference keys of the owned
     * counts, giftNames the labels, giftTitles the price captions of giftPrices.
     */
    public static final String[] giftIds = {"gift_ring", "gift_watch", "gift_car", "gift_yacht", "gift_jet"};
    public static final String[] giftNames = {"Ring", "Watch", "Car", "Yacht", "Jet"};
    public static final long[] giftPrices = {25000, 100000, 500000, 2000000, 10000000};
    public static final String[] giftTitles = {"25K", "100K", "500K", "2M", "10M"};
    public static final int[] giftImages = {R.drawable.gift_ring, R.drawable.gift_watch, R.drawable.gift_car, R.drawable.gift_yacht, R.drawable.gift_jet};

    // The names UserProfile reads the same list under.
    public static final String[] itemKeys = giftIds;
    public static final String[] itemTitles = giftNames;
    public static final String[] priceLabels = giftTitles;
    public static final int[] itemIcons = giftImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WinLossPopup(this, true, false);
    }

    /**
     * The popup holds the focus while it is showing, so this window gets it back only once the
     * popup is closed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            finish();
            overridePendingTransition(0, R.anim.intoright);
        }
    }
}
