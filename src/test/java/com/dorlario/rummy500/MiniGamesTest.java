/*
 * Opens each mini-game the way its caller does: Minigames with the index extra (0 Hi-Lo, 1
 * scratch, 2 up-down), and MySpinnerClass, Play7UpDown and PlayScratch from their own Intents. The
 * tests check coins, diamonds, quest and achievement counters in GamePreferences, along with the
 * on-screen labels. Outcomes are made deterministic by writing a saved Hi-Lo state into
 * preferences, or by using reflection to move a chosen rank to the top of a controller's private
 * deck before dealing. The screens animate and guard against double taps, so each action is
 * followed by idle(n) from PlayingTest before its result is read. Rewards mostly land only once
 * the reward dialog's collect button is pressed, through collectReward.
 */
package com.dorlario.rummy500;

import static com.dorlario.rummy500.PlayingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dailybonus.CoinsConverterDialog;
import app.dailybonus.LevelUpDialog;
import statistics.AchievementManager;
import statistics.QuestManager;
import statistics.ClaimState;
import utility.CardImage;
import utility.GamePreferences;
import utility.GameUtils;
import utility.ScratchCardView;

/**
 * The mini-games as WinLossPopup opens them (Minigames with its index), the spinner and the other
 * version's two screens as their Intents start them; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGamesTest {

    /**
     * Builds Minigames with the index extra and runs setup, so the index picks which game opens;
     * idle(1) lets the first tap in a test register.
     */
    static Minigames open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Minigames.class).putExtra(GameUtils.miniGameIndexExtra, index);
        Minigames game = Robolectric.buildActivity(Minigames.class, intent).setup().get();
        idle(1); // past the screens' double-tap guards
        return game;
    }

    /** A Hi-Lo game left at a rung, with its face-up card and the cards still to come. */
    static void savedHiLo(int level, String faceUp, String... deck) {
        // Writes the state Minigames resumes from: the cards still to come under
        // "distributeCards", the face-up card under "Usercards", and the rung under "inicoins".
        // Setting the saved flag makes the game resume this exact deal instead of dealing a new
        // one. diamondGates shows that this resume costs no diamond.
        GamePreferences.saveStringList(new ArrayList<>(Arrays.asList(deck)), "distributeCards");
        GamePreferences.saveStringList(new ArrayList<>(Arrays.asList(faceUp)), "Usercards");
        GamePreferences.saveInt("inicoins", level);
        GamePreferences.setMiniGamesSaved(true);
    }

    /** Moves a card of the given rank to the top of a controller's shuffled deck. */
    @SuppressWarnings("unchecked")
    static void onTop(Object game, String field, int rank) throws Exception {
        // Reads the controller's private deck list by field name and moves the first card of that
        // rank to index 0; the tests then expect the next deal to turn up that rank. If no card of
        // the rank is left, the deck stays as it was.
        Field f = game.getClass().getDeclaredField(field);
        f.setAccessible(true);
        List<CardImage> deck = (List<CardImage>) f.get(game);
        for (int i = 0; i < deck.size(); i++) {
            if (deck.get(i).getRank() == rank) {
                deck.add(0, deck.remove(i));
                return;
            }
        }
    }

    /**
     * Fails unless the newest dialog is showing, then presses its collect button and idles long
     * enough for the credit and the screen re-enable to run.
     */
    static void collectReward() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCollect).performClick();
        idle(4);
    }

    static void touch(View view) {
        // A single ACTION_DOWN at (5, 5) counts as touching a card, which is enough to reveal and
        // pay a scratch card.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void hiLoCorrectGuessPaysFirstRungAndWrongGuessEndsGame() {
        GamePreferences.setCoins(1000);
        // The saved deck turns up 9 and then 3 after the face-up 5, so the first guess of high
        // wins and the second loses.
        savedHiLo(0, "c-5", "c-9", "f-3");
        Minigames game = open(0);

        game.findViewById(R.id.btn_high).performClick(); // 9 after 5
        // The first rung pays 100, and the label then shows the next rung's 500.
        assertEquals(1100, GamePreferences.getCoins());
        idle(3);
        // After the reveal delay the buttons accept input again.
        assertTrue(game.findViewById(R.id.btn_high).isClickable());
        assertEquals("500", text(game, R.id.tvhighlocoins));

        QuestManager.getInstance().initQuests();
        // Two increments set up here, and the game ending on the wrong guess completes the q8
        // quest.
        QuestManager.getInstance().incrementProgress("q8");
        QuestManager.getInstance().incrementProgress("q8");
        game.findViewById(R.id.btn_high).performClick(); // 3 after 9
        idle(3);
        assertEquals(1100, GamePreferences.getCoins());
        assertEquals(View.VISIBLE, game.findViewById(R.id.frm_stover).getVisibility());
        // A lost game clears the saved flag, so the next open starts a new, paid game.
        assertFalse(GamePreferences.isMiniGamesSaved());
        // The game's quest is completed; its collected reward shows in the header.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // The quest popup's right button adds 500: 1100 becomes 1600, and the game's own coin
        // header is updated too.
        assertEquals(1600, GamePreferences.getCoins());
        assertEquals("1600", text(game, R.id.txt_usercoin));
    }

    @Test
    public void scratchDealTakesOneDiamondAndTouchedCardPaysItsPrize() throws Exception {
        GamePreferences.setDiamonds(5);
        GamePreferences.setScratched(false);
        GamePreferences.setCoins(1000);
        Minigames game = open(1);
        // Opening with no paid deal pending charges one diamond, 5 becomes 4, and the diamond
        // label follows.
        assertEquals(4, GamePreferences.getDiamonds());
        assertEquals("4", text(game, R.id.txt_d));

        View card = null; // the first card with a prize (one card of the five pays nothing)
        long prize = 0;
        // Through reflection, card and prize are reassigned while the prize is 0, so the loop ends
        // holding the first card whose prize is not zero.
        for (Object c : game.scratch.cards) {
            Method view = c.getClass().getDeclaredMethod("getView"), value = c.getClass().getDeclaredMethod("getPrize");
            view.setAccessible(true);
            value.setAccessible(true);
            if (prize == 0) {
                prize = (long) value.invoke(c);
                card = (View) view.invoke(c);
            }
        }
        touch(card);
        assertEquals(1000 + prize, GamePreferences.getCoins());
        // The scratched flag is cleared once a card has paid, marking the paid deal as used up.
        assertFalse(GamePreferences.isScratched());
        ViewGroup row = game.findViewById(R.id.ll_scratch);
        // Touches whichever of the first two cards in the row is not the paid one; the balance
        // must not change, since a deal pays once.
        touch(row.getChildAt(row.getChildAt(0) == card ? 1 : 0)); // only one card a deal
        assertEquals(1000 + prize, GamePreferences.getCoins());
    }

    @Test
    public void upDownWinAtStake100OnSevenCredits400() throws Exception {
        GamePreferences.setCoins(1000);
        Minigames game = open(2);
        // With a 7 on top, a stake on 7 wins.
        onTop(game.upDown, "deck", 7);

        game.findViewById(R.id.fl_img_btn_7).performClick();
        game.findViewById(R.id.ivBaseCardStackhighloo).performClick();
        // The 100 stake is taken when the card is dealt, before the outcome shows: 1000 becomes
        // 900.
        assertEquals(900, GamePreferences.getCoins());
        idle(3);
        assertFalse(game.findViewById(R.id.btn_plus).isEnabled()); // the stake holds until paid
        collectReward();
        // The win on 7 pays four times the stake: 900 plus 400 gives 1300, and the stake and close
        // buttons come back.
        assertEquals(1300, GamePreferences.getCoins());
        assertTrue(game.findViewById(R.id.btn_plus).isEnabled());
        assertTrue(game.findViewById(R.id.btn_Close).isEnabled());
    }

    @Test
    public void freeSpinCreditsTheLandedSegment() {
        GamePreferences.setFreeSpins(1);
        GamePreferences.setCoins(1000);
        GamePreferences.setDiamonds(5);
        MySpinnerClass spinner = Robolectric.buildActivity(MySpinnerClass.class).setup().get();
        idle(2);
        // Reads the spin-count achievement a14 first, so the check at the end is relative to its
        // current value.
        int spins = (int) AchievementManager.getInstance().readValue(ClaimState.NULL, "a14");

        spinner.findViewById(R.id.btn_free_spin).performClick();
        // The free spin is used up as soon as it is pressed, before the wheel stops.
        assertEquals(0, GamePreferences.getFreeSpins());
        idle(6);
        // The rotation in degrees, rounded and divided by 30, gives the segment index; for example
        // 95.4 rounds to 95, and 95 / 30 gives index 3.
        long reward = spinner.rewardValues[Math.round(spinner.spinnerImage.getRotation()) / 30];
        collectReward();
        // Segments worth 50 or more are paid in coins, and smaller ones in diamonds.
        if (reward >= 50) {
            assertEquals(1000 + reward, GamePreferences.getCoins());
        } else {
            assertEquals(5 + reward, GamePreferences.getDiamonds());
        }
        assertEquals(spins + 1, AchievementManager.getInstance().readValue(ClaimState.NULL, "a14"));
    }

    @Test
    public void withNoFreeSpinLeftTheSpinWaitsForARewardedAd() {
        GamePreferences.setFreeSpins(0);
        GamePreferences.setLevelFreeSpins(0);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btnHomeSpinner).performClick();
        // The spinner is built from the Intent the home button actually started.
        MySpinnerClass spinner = Robolectric.buildActivity(MySpinnerClass.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle(2);
        float before = spinner.spinnerImage.getRotation();

        spinner.findViewById(R.id.btn_free_spin).performClick();
        idle(1);
        // With no free spin and no level free spin, pressing spin leaves the wheel where it was
        // until the rewarded ad is accepted.
        assertEquals(before, spinner.spinnerImage.getRotation(), 0f);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick(); // watch the ad
        idle(6);
        // After the ad the wheel spins and its reward dialog opens, and the free-spin count stays
        // at 0.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LevelUpDialog);
        assertEquals(0, GamePreferences.getFreeSpins());
    }

    @Test
    public void play7UpDownPlaysOneRound() throws Exception {
        GamePreferences.setCoins(1000);
        Play7UpDown game = Robolectric.buildActivity(Play7UpDown.class).setup().get();
        onTop(game, "deck", 7);

        game.findViewById(R.id.fl_img_btn_7).performClick();
        game.findViewById(R.id.ivBaseCardStackhighloo).performClick();
        assertEquals(900, GamePreferences.getCoins());
        // While a round is in play, the close button is disabled.
        assertFalse(game.findViewById(R.id.btn_u_d_close).isEnabled());
        idle(3);
        collectReward();
        // On this screen a win on 7 pays five times the stake: 900 plus 500 gives 1400.
        assertEquals(1400, GamePreferences.getCoins());
        assertTrue(game.findViewById(R.id.btn_u_d_close).isEnabled());

        onTop(game, "deck", CardImage.ACE); // an ace is in A to 6, so it loses on 7
        game.findViewById(R.id.fl_img_btn_7).performClick();
        game.findViewById(R.id.ivBaseCardStackhighloo).performClick();
        idle(3);
        // The losing round only keeps the 100 stake: 1400 becomes 1300, and dealing is enabled
        // again with no dialog to collect.
        assertEquals(1300, GamePreferences.getCoins());
        assertTrue(game.findViewById(R.id.ivBaseCardStackhighloo).isEnabled());
    }

    @Test
    public void playScratchPlaysOneRound() throws Exception {
        GamePreferences.setDiamonds(5);
        GamePreferences.setScratched(false);
        GamePreferences.setCoins(1000);
        // Runs AsyncTasks inline, so each card's mask size is measured during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // masks are measured at once
        PlayScratch game = Robolectric.buildActivity(PlayScratch.class).setup().get();
        idle(1);
        assertEquals(4, GamePreferences.getDiamonds());

        // Takes card 0 unless its value is 0, and card 1 otherwise; this relies on one card of the
        // deal paying nothing.
        PlayScratch.ScratchCard card = game.scratchCards.get(game.scratchCards.get(0).getValue() != 0 ? 0 : 1); // a prize card
        touch(card.getView());
        assertEquals(1000 + card.getValue(), GamePreferences.getCoins());
        // Robolectric's canvas records the scratch strokes without clearing pixels, so 80 % of the
        // card's mask is cleared here as the strokes would; the stroke below then measures it.
        Field mask = ScratchCardView.class.getDeclaredField("maskBitmap");
        mask.setAccessible(true);
        Bitmap bitmap = (Bitmap) mask.get(card.getView());
        // Clears the top 80 % of the mask's rows to transparent zeros; for example a
        // 100-pixel-high mask gets 80 rows cleared.
        int rows = bitmap.getHeight() * 8 / 10;
        bitmap.setPixels(new int[bitmap.getWidth() * rows], 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), rows);
        // A move event makes the card measure how much of its mask is clear, which finishes the
        // card and shows the play button.
        card.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 40, 0));
        idle(4);
        assertEquals(View.VISIBLE, game.findViewById(R.id.play_scratch).getVisibility());

        idle(1);
        // The next deal charges a diamond, 4 becomes 3, and sets the scratched flag so reopening
        // does not charge again.
        game.findViewById(R.id.play_scratch).performClick(); // the next deal, paid and marked so
        assertEquals(3, GamePreferences.getDiamonds());
        assertTrue(GamePreferences.isScratched());
    }

    @Test
    public void hiLoTopRungPaysAgainAtEachCorrectGuess() {
        GamePreferences.setCoins(0);
        // Rung 19 is the top: each correct guess there pays 10000 again, so two guesses from 0
        // coins give 20000.
        savedHiLo(19, "c-2", "c-3", "c-4");
        Minigames game = open(0);
        game.findViewById(R.id.btn_high).performClick();
        idle(3);
        game.findViewById(R.id.btn_high).performClick();
        idle(3);
        assertEquals(20000, GamePreferences.getCoins());
        assertEquals("10K", text(game, R.id.tvhighlocoins));
    }

    @Test
    public void hiLoEqualRankLosesEitherWay() {
        for (int button : new int[]{R.id.btn_high, R.id.btn_low}) {
            GamePreferences.setCoins(0);
            // An equal rank (9 on 9) counts as a loss whichever button is pressed.
            savedHiLo(0, "c-9", "f-9");
            Minigames game = open(0);
            game.findViewById(button).performClick();
            idle(3);
            assertEquals(0, GamePreferences.getCoins());
            assertEquals(View.VISIBLE, game.findViewById(R.id.frm_stover).getVisibility());
            // Finishes each activity so the second loop pass reads only its own screen.
            game.finish();
        }
    }

    @Test
    public void diamondGates() {
        // Hi-Lo: a saved game resumes free, a new one costs a diamond, none left sends to the store.
        GamePreferences.setDiamonds(1);
        savedHiLo(0, "c-9", "f-9");
        Minigames hiLo = open(0);
        // Resuming the saved game costs nothing.
        assertEquals(1, GamePreferences.getDiamonds());
        hiLo.findViewById(R.id.btn_high).performClick();
        idle(3);
        hiLo.findViewById(R.id.btn_start).performClick();
        // Starting again after the loss charges the one diamond and saves the new deal.
        assertEquals(0, GamePreferences.getDiamonds());
        assertTrue(GamePreferences.isMiniGamesSaved());
        hiLo.finish();
        GamePreferences.setMiniGamesSaved(false);
        GamePreferences.setDiamonds(3);
        open(0);
        // A fresh open with nothing saved charges one diamond: 3 becomes 2.
        assertEquals(2, GamePreferences.getDiamonds());

        savedHiLo(0, "c-9", "f-9");
        GamePreferences.setDiamonds(0);
        hiLo = open(0);
        hiLo.findViewById(R.id.btn_low).performClick();
        idle(3);
        hiLo.findViewById(R.id.btn_start).performClick();
        // With no diamonds, start sends the player to SuperMarket instead of dealing.
        assertEquals(SuperMarket.class.getName(), shadowOf(hiLo).getNextStartedActivity().getComponent().getClassName());

        // Scratch: a paid deal left untouched is not charged again; the next deal needs a diamond.
        GamePreferences.setDiamonds(0);
        GamePreferences.setScratched(true);
        Minigames scratch = open(1);
        // With a paid deal pending, opening scratch charges nothing even at 0 diamonds.
        assertEquals(0, GamePreferences.getDiamonds());
        scratch.findViewById(R.id.play_scratch).performClick();
        assertEquals(SuperMarket.class.getName(), shadowOf(scratch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upDownStakeBoundsAceRuleAndShortOfCoins() throws Exception {
        GamePreferences.setCoins(100000);
        Minigames game = open(2);
        // The stake starts at 100, and the minus button cannot take it below that.
        assertEquals("100", text(game, R.id.tvhighlocoins_bet));
        game.findViewById(R.id.btn_min).performClick();
        assertEquals("100", text(game, R.id.tvhighlocoins_bet));
        for (int i = 0; i < 12; i++) game.findViewById(R.id.btn_plus).performClick();
        // Twelve presses of plus reach the 10K cap; the 7 bet then shows 40K, four times the
        // stake.
        assertEquals("10K", text(game, R.id.tvhighlocoins_bet));
        assertEquals("40K", text(game, R.id.txt_7));
        for (int i = 0; i < 12; i++) game.findViewById(R.id.btn_min).performClick();

        // An ace is in A to 6: it loses on 8 to K and pays 2x on A to 6.
        onTop(game.upDown, "deck", CardImage.ACE);
        game.findViewById(R.id.fl_btn_img_8_to_king).performClick();
        game.findViewById(R.id.ivBaseCardStackhighloo).performClick();
        idle(3);
        // The ace loses on 8 to K: 100000 becomes 99900, and dealing is enabled again with no
        // reward dialog.
        assertEquals(99900, GamePreferences.getCoins());
        assertTrue(game.findViewById(R.id.ivBaseCardStackhighloo).isEnabled());
        onTop(game.upDown, "deck", CardImage.ACE);
        game.findViewById(R.id.fl_btn_a_to_6).performClick();
        game.findViewById(R.id.ivBaseCardStackhighloo).performClick();
        idle(3);
        collectReward();
        // The ace on A to 6 pays double: 99900 less the 100 stake plus 200 gives 100000.
        assertEquals(100000, GamePreferences.getCoins());

        // Short of the stake: the converter when diamonds cover it, else the coin store.
        GamePreferences.setCoins(50);
        GamePreferences.setDiamonds(5);
        game.findViewById(R.id.ivBaseCardStackhighloo).performClick();
        // With 50 coins and a 100 stake, diamonds on hand open the coin converter.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinsConverterDialog);
        GamePreferences.setDiamonds(0);
        game.findViewById(R.id.ivBaseCardStackhighloo).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getBooleanExtra(GameUtils.coinStoreExtra, false));
        // With no diamonds, the coin store opens with coinStoreExtra set, and no coins are taken.
        assertEquals(50, GamePreferences.getCoins());
    }
}
