/*
 * Robolectric tests of the AchievementManager and QuestManager singletons, which are
 * re-initialised before each test so progress from one test does not carry into the next.
 * incrementProgress must report a completion only on the step that reaches the target. A quest's
 * completion must advance the all-quests slot once. Quest progress must reset when HomeScreen
 * starts on a day that differs from the saved one.
 */
package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlario.rummy500.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import utility.GameUtils;

/**
 * Quest and achievement progress: a completion is reported once, and quests feed the daily
 * "complete all" quest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressRulesTest {

    @Before
    public void freshProgress() {
        AchievementManager.getInstance().initAchievements();
        QuestManager.getInstance().initQuests();
    }

    @Test
    public void completionIsReportedOnceWhenTheCountReachesTheTarget() {
        AchievementManager achievements = AchievementManager.getInstance();
        // The test expects a7 to complete on its third step, so only that call returns true and a
        // fourth returns false again.
        assertFalse(achievements.incrementProgress("a7"));
        assertFalse(achievements.incrementProgress("a7"));
        assertTrue(achievements.incrementProgress("a7"));
        assertFalse(achievements.incrementProgress("a7"));
    }

    @Test
    public void eachQuestsCompletionAdvancesTheAllQuestsQuestOnce() {
        QuestManager quests = QuestManager.getInstance();
        // q6 is stepped seven times: its slot 7 must stop at 5, and slot 9 must get one step for
        // the completion, not one per later call.
        for (int i = 0; i < 7; i++) {
            quests.incrementProgress("q6");
        }
        assertEquals(5, quests.getProgress()[7]);
        assertEquals(1, quests.getProgress()[9]);
    }

    @Test
    public void dailyQuestsStartOverOnTheFirstHomeScreenOfANewDay() {
        GameUtils.getInstance().adManager = null;
        // Today's day of year mod 365 plus 1 always differs from today: day 100 gives 101, day 365
        // gives 1, and day 366 gives 2.
        QuestManager.getInstance().saveTimestamp(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 365 + 1);
        for (int i = 0; i < 5; i++) {
            QuestManager.getInstance().incrementProgress("q6");
        }
        Robolectric.buildActivity(HomeScreen.class).setup();
        // The first HomeScreen after the day change must clear the five steps.
        assertEquals(0, QuestManager.getInstance().getProgress()[7]);

        QuestManager.getInstance().incrementProgress("q6");
        // A second HomeScreen on the same day must keep progress, so the new step survives.
        Robolectric.buildActivity(HomeScreen.class).setup();
        assertEquals(1, QuestManager.getInstance().getProgress()[7]);
    }
}
