/*
 * Robolectric tests of three reward flows: the claim cards of the free coins dialog, the
 * diamonds-to-coins converter, and the chained popups of GameUtils.showTaskCompletions. Before
 * each test there is a fresh plain activity, a newly built ad controller, and newly initialised
 * achievements and quests. Each test drives dialogs by clicking their buttons and reads the
 * results back from GamePreferences.
 */
package app.dailybonus;

import static com.dorlario.rummy500.HomeJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dorlario.rummy500.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import statistics.AchievementManager;
import statistics.QuestManager;
import utility.GamePreferences;
import utility.GameUtils;

/**
 * The rules the free coins, converter and completion popups rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing adManager first makes initAds build a new AdController for this test's
        // activity; otherwise its null guard would keep the controller built for an earlier one.
        GameUtils.getInstance().adManager = null;
        GameUtils.initAds(activity);
        // Both managers are initialised before each test because showTaskCompletions looks titles,
        // claimed flags and rewards up in them by index.
        AchievementManager.getInstance().initAchievements();
        QuestManager.getInstance().initQuests();
    }

    @Test
    public void freeCoinCardsPayInOrderAndTheFifthAddsADiamondStartsTheCooldownAndAnnouncesTheQuest() {
        // Card 1 (100 coins and its ad) is claimed from HomeScreen in HomeJobsTest; the dialog
        // opens on card 2.
        GamePreferences.setCoins(100);
        GamePreferences.setFreeCoinsClaimed(1);
        // Quest q7 starts with one step of progress, to match the one card already counted as
        // claimed.
        QuestManager.getInstance().incrementProgress("q7");
        GamePreferences.setDiamonds(0);
        FreeCoinsDialog dialog = new FreeCoinsDialog(activity, null);
        int[] buttons = {R.id.btnClaim1, R.id.btnClaim2, R.id.btnClaim3, R.id.btnClaim4, R.id.btnClaim5};
        // Running coin totals: cards 2 to 5 add 300, 500, 800 and 1000 to the starting 100. Index
        // 0 is only the start and is never asserted.
        long[] totals = {100, 400, 900, 1700, 2700};
        for (int i = 1; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            // Each card click opens a confirming popup. Idling the looper then brings up the
            // LevelUpDialog, and the coins are checked only after its Collect button.
            shown(AlertPopupDialog.class).findViewById(R.id.btnRight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown(LevelUpDialog.class).findViewById(R.id.btnCollect).performClick();
            assertEquals(totals[i], GamePreferences.getCoins());
        }

        // After the fifth card: one diamond, a stored reward time, the claimed count back at 0,
        // and card 1 disabled.
        assertEquals(1, GamePreferences.getDiamonds());
        assertNotEquals(0, GamePreferences.getRewardTime());
        assertEquals(0, GamePreferences.getFreeCoinsClaimed());
        assertFalse(dialog.findViewById(R.id.btnClaim1).isEnabled());
        // The quest popup is the one left showing, and its view displays the message in capitals.
        assertEquals("QUEST COMPLETED: WATCH VIDEO\n500 COINS + 1 DIAMONDS",
                ((TextView) shown(AlertPopupDialog.class).findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void converterTakesTheDiamondsAddsTheCoinsAndCallsBackOnClose() {
        GamePreferences.setCoins(500);
        GamePreferences.setDiamonds(3);
        // Worked case: 2000 - 500 = 1500 coins missing, and (1500 + 999) / 1000 = 2 diamonds,
        // which is within the 3 held.
        int diamonds = GameUtils.diamondsToCover(2000);
        boolean[] closed = {false};
        new CoinsConverterDialog(activity).setDiamondCount(diamonds).setCloseListener(() -> closed[0] = true);

        // Confirming spends 2 diamonds for 2 x 1000 coins, giving 500 + 2000 = 2500 coins and 3 -
        // 2 = 1 diamond. The close listener is checked after the looper idles.
        shown(CoinsConverterDialog.class).findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, diamonds);
        assertEquals(1, GamePreferences.getDiamonds());
        assertEquals(2500, GamePreferences.getCoins());
        assertTrue(closed[0]);
    }

    @Test
    public void completionPopupsShowEachTitleInTurnThenCallBackOnce() {
        int[] calls = {0};
        // The achievement popup comes first and the quest popup second. The callback may fire only
        // after the last one is dismissed.
        GameUtils.showTaskCompletions(activity, Arrays.asList("a-SPIN THE WHEEL", "q-WATCH VIDEO"), () -> calls[0]++);

        AlertPopupDialog first = shown(AlertPopupDialog.class);
        // Neither item is claimed yet, so the message carries the reward line.
        assertEquals("ACHIEVEMENT COMPLETED: SPIN THE WHEEL\n25000 COINS + 5 DIAMONDS", ((TextView) first.findViewById(R.id.tvMessage)).getText().toString());
        first.findViewById(R.id.btnRight).performClick();
        AlertPopupDialog second = shown(AlertPopupDialog.class);
        assertEquals("QUEST COMPLETED: WATCH VIDEO\n500 COINS + 1 DIAMONDS", ((TextView) second.findViewById(R.id.tvMessage)).getText().toString());
        // showTaskCompletions calls back only when it recurses on an empty list, so the count is
        // still 0 while the second popup shows.
        assertEquals(0, calls[0]);
        second.findViewById(R.id.btnRight).performClick();

        assertEquals(1, calls[0]);
    }
}
