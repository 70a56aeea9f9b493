/*
 * Robolectric tests that walk the app from its launcher to the coin store and the joker store,
 * click their controls, and check the balances in GamePreferences and the text the screens show.
 * Each test sets balances first, then uses launch to get a HomeScreen and open to follow one of
 * its buttons to the intent it started. Purchases go through the BillingClient stub, which posts
 * its result to the main looper, so idle must run after each tap before anything is asserted.
 */
package com.dorlario.rummy500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import utility.GamePreferences;
import utility.GameUtils;

/**
 * The coin store and the joker store, opened from HomeScreen's controls.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * testPaid is static and lives for the whole test run, so a test that sets it would otherwise
     * make every later purchase succeed; resetting it after each test restores the unpaid default.
     */
    @After
    public void unpaid() {
        BillingClient.testPaid = false;
    }

    /**
     * The program's start: the launcher, then the HomeScreen it opens.
     */
    static ActivityController<HomeScreen> launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Idling lets main-looper work due within 2 seconds run, so Splash has started its next
        // activity before that intent is read.
        idle();
        // HomeScreen is built from the exact intent Splash started, so any extras Splash put on it
        // reach HomeScreen.
        return Robolectric.buildActivity(HomeScreen.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    static Intent open(Activity from, int control) {
        from.findViewById(control).performClick();
        // getNextStartedActivity removes the intent it returns and gives null if the click started
        // nothing; callers dereference it, so a control that starts no activity fails the test
        // with a NullPointerException.
        return shadowOf(from).getNextStartedActivity();
    }

    static void idle() {
        // Advancing the paused main looper's clock by 2 seconds runs every task due in that
        // window, such as the purchase result the billing stub posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String popupMessage() {
        // This reads the most recently shown dialog and fails with a NullPointerException if no
        // dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    private SuperMarket openCoinStore() {
        HomeScreen home = launch().get();
        Intent intent = open(home, R.id.btnHomeCoinStore);
        assertEquals(SuperMarket.class.getName(), intent.getComponent().getClassName());
        // The extra defaults to false when absent, so a store intent without it fails here.
        assertTrue(intent.getBooleanExtra(GameUtils.coinStoreExtra, false));
        SuperMarket store = Robolectric.buildActivity(SuperMarket.class, intent).setup().get();
        idle();
        return store;
    }

    private void tapPrice(SuperMarket store, int position) {
        RecyclerView grid = store.findViewById(R.id.mRecyclerView);
        // findViewHolderForAdapterPosition gives null for a tile that is not laid out; setup and
        // idle lay out the grid first, and the tests only tap position 0.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_PriceText).performClick();
        idle();
    }

    @Test
    public void aClosedStoreLeavesTheWatchAdCountdownAlone() {
        HomeScreen home = launch().get();
        // The reward time is placed so that the interval ends 10 seconds from now: now minus the
        // interval plus 10000 ms.
        GamePreferences.setRewardTime(System.currentTimeMillis() - GameUtils.coinRewardIntervalMs + 10000);
        ActivityController<SuperMarket> store = Robolectric.buildActivity(SuperMarket.class, open(home, R.id.btnHomeCoinStore)).setup();
        idle(); // the watch-ad slot is bound and counts down its last seconds
        // The store is destroyed before the 10 seconds pass, and the 12-second idle then runs past
        // the point where the countdown would have ended.
        store.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(GamePreferences.getRewardTime() != 0);
    }

    @Test
    public void cancelledPurchaseCreditsNothingAndShowsFailure() {
        GamePreferences.setCoins(1000);
        SuperMarket store = openCoinStore();

        // With testPaid false, the stub reports USER_CANCELED with a null purchase list.
        tapPrice(store, 0);

        assertEquals(1000, GamePreferences.getCoins());
        // The popup shows the message in capitals, so the expected string is upper-cased before
        // comparing.
        assertEquals(store.getString(R.string._TextUnableToPurchase).toUpperCase(), popupMessage());
    }

    @Test
    public void paidPackAndSpecialOfferCreditTheirAmounts() {
        // With this set, the stub answers the flow with one PURCHASED purchase of the tapped
        // product.
        BillingClient.testPaid = true;
        GamePreferences.setCoins(1000);
        GamePreferences.setDiamonds(10);
        // Starting unrated lets the final check show that the special offer sets the flag.
        GamePreferences.setRated(false);
        SuperMarket store = openCoinStore();

        // Tile 0 is the first pack of json/coinmarket.json.
        tapPrice(store, 0);
        assertEquals(1000 + 100000, GamePreferences.getCoins());
        // The coin label shows the same compact form of the new total of 101000 that
        // formatCompactNumber gives.
        assertEquals(GameUtils.formatCompactNumber(true, 1000 + 100000), ((TextView) store.findViewById(R.id.tvUserCoin)).getText().toString());

        store.findViewById(R.id.tv_special_offer_value).performClick();
        idle();
        // The special offer adds 2500000 coins and 25 diamonds on top: 101000 becomes 2601000, and
        // 10 becomes 35.
        assertEquals(1000 + 100000 + 2500000, GamePreferences.getCoins());
        assertEquals(10 + 25, GamePreferences.getDiamonds());
        assertTrue(GamePreferences.isRated());
    }

    @Test
    public void jokerPackTakesCoinsOrOffersTheCoinStore() {
        GamePreferences.setCoins(20000);
        // The joker count is read before the purchase so the check is relative to whatever was
        // saved earlier.
        int jokers = GamePreferences.getExtraJokerCount();
        HomeScreen home = launch().get();
        JokerMarket market = Robolectric.buildActivity(JokerMarket.class, open(home, R.id.btnHomeJokerStore)).setup().get();
        GridView packs = market.findViewById(R.id.gridveiw_jokers);

        // Clicking tile 0 with 20000 coins leaves 5000, so the test expects it to cost 15000 and
        // add 5 jokers.
        packs.performItemClick(null, 0, 0);
        assertEquals(5000, GamePreferences.getCoins());
        assertEquals(jokers + 5, GamePreferences.getExtraJokerCount());

        // Tile 2 is clicked with only 5000 coins; the balance must stay unchanged and an
        // out-of-coins dialog must appear.
        packs.performItemClick(null, 2, 2);
        assertEquals(5000, GamePreferences.getCoins());
        Dialog outOfCoins = ShadowDialog.getLatestDialog();
        // The dialog's right button must start the coin store with the coin-store extra set.
        outOfCoins.findViewById(R.id.btnRight).performClick();
        Intent store = shadowOf(market).getNextStartedActivity();
        assertEquals(SuperMarket.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra(GameUtils.coinStoreExtra, false));
    }
}
