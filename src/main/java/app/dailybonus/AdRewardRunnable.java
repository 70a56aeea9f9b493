/*
 * Runs on the UI thread once a rewarded ad has finished, posted there by ClaimCallback.onComplete.
 * It raises the stored claimed count, turns the clicked button into a completed label, and
 * advances quest "q7" and achievement "a15". It then opens a LevelUpDialog whose collect listener
 * pays out: CoinReward for cards 1 to 4, or CoinAndDiamondReward for card 5, which also zeroes the
 * count and resets the buttons. The claimed count in GamePreferences is the shared state, and
 * ClaimClickListener reads it to price the next click.
 */
package app.dailybonus;

import android.view.View;
import android.widget.Button;

import com.dorlario.rummy500.HomeScreen;
import com.dorlario.rummy500.R;

import java.util.ArrayList;

import statistics.AchievementManager;
import statistics.QuestManager;
import utility.GameUtils;
import utility.GamePreferences;

/**
 * Applies a claim: it advances the claimed count, marks the clicked button completed, updates a
 * quest and an achievement, shows an ad and opens the reward dialog.
 */
class AdRewardRunnable implements Runnable {
    /**
     * Holds the clicked button; through its clickListener it also reaches the FreeCoinsDialog and
     * the Activity that every step below uses.
     */
    final ClaimCallback claimCallback;
    /**
     * Coin amount priced at click time from the count as it was then, so it matches the card that
     * was claimed.
     */
    final int amount;

    AdRewardRunnable(ClaimCallback claimCallback, int amount) {
        this.claimCallback = claimCallback;
        this.amount = amount;
    }

    @Override
    public void run() {
        // The count goes up before anything else because the overlay checks at the end read the
        // new value. For example, a count of 2 becomes 3, and that later hides ivOverlay4.
        GamePreferences.setFreeCoinsClaimed(GamePreferences.getFreeCoinsClaimed() + 1);
        ((Button) claimCallback.button).setText("COMPLETED");
        claimCallback.button.setEnabled(false);
        // Resource 0 removes the claim drawable, giving the same completed look that setupLayout
        // builds for earlier cards.
        claimCallback.button.setBackgroundResource(0);
        claimCallback.button.setPadding(0, 0, 0, 0);

        // This is a reference comparison with the fifth button. Only the last claim records
        // the wall-clock time as the reward time and starts the home screen timer.
        if (claimCallback.button == claimCallback.clickListener.dialog.findViewById(R.id.btnClaim5)) {
            // A nonzero reward time also keeps button 1 disabled when resetClaimButtons runs after
            // this last card's reward is collected.
            GamePreferences.setRewardTime(System.currentTimeMillis());
            if (HomeScreen.getInstance() != null) {
                HomeScreen.getInstance().startRewardTimer(GameUtils.coinRewardIntervalMs);
            }
        }

        // Entries carry a "q-" or "a-" prefix to tell quests from achievements; the list stays
        // empty when neither increment reports a completion.
        ArrayList<String> completedTitles = new ArrayList<>();
        if (QuestManager.getInstance().incrementProgress("q7")) {
            completedTitles.add("q-" + QuestManager.getInstance().getTitle("q7"));
        }

        if (AchievementManager.getInstance().incrementProgress("a15")) {
            completedTitles.add("a-" + AchievementManager.getInstance().getTitle("a15"));
        }

        // EmptyCallback ignores completion, and the reward dialog below opens right after this
        // call without waiting for the popups.
        GameUtils.showTaskCompletions(claimCallback.clickListener.activity, completedTitles, new EmptyCallback(this));

        if (claimCallback.button == claimCallback.clickListener.dialog.findViewById(R.id.btnClaim5)) {
            LevelUpDialog levelUpDialog = new LevelUpDialog(claimCallback.clickListener.activity);
            levelUpDialog.setCoinAmount(amount);
            // Card 5 pays one diamond on top of its coins, and its collect listener is the one
            // that starts the next round.
            levelUpDialog.setDiamondAmount(1L);
            levelUpDialog.setBaseImage(R.drawable.reward_coin_and_diamond);
            levelUpDialog.setCollectListener(new CoinAndDiamondReward(this));
            levelUpDialog.showAnimated();
        } else {
            LevelUpDialog levelUpDialog = new LevelUpDialog(claimCallback.clickListener.activity);
            levelUpDialog.setCoinAmount(amount);
            levelUpDialog.setBaseImage(R.drawable.reward_coins);
            levelUpDialog.setCollectListener(new CoinReward(this));
            levelUpDialog.showAnimated();
        }

        // With the new count n, overlay n+1 is hidden so that the next card unlocks. For example,
        // a count of 1 hides ivOverlay2; at 5 no check matches.
        if (GamePreferences.getFreeCoinsClaimed() == 0) {
            claimCallback.clickListener.dialog.findViewById(R.id.ivOverlay1).setVisibility(View.GONE);
        }
        if (GamePreferences.getFreeCoinsClaimed() == 1) {
            claimCallback.clickListener.dialog.findViewById(R.id.ivOverlay2).setVisibility(View.GONE);
        }
        if (GamePreferences.getFreeCoinsClaimed() == 2) {
            claimCallback.clickListener.dialog.findViewById(R.id.ivOverlay3).setVisibility(View.GONE);
        }
        if (GamePreferences.getFreeCoinsClaimed() == 3) {
            claimCallback.clickListener.dialog.findViewById(R.id.ivOverlay4).setVisibility(View.GONE);
        }
        if (GamePreferences.getFreeCoinsClaimed() == 4) {
            claimCallback.clickListener.dialog.findViewById(R.id.ivOverlay5).setVisibility(View.GONE);
        }
        // The 100 ms delay lets the view changes above settle before ScrollRunnable scrolls the
        // strip to its right end.
        claimCallback.clickListener.dialog.findViewById(R.id.hsvGetReward).postDelayed(new ScrollRunnable(this), 100);
    }
}
