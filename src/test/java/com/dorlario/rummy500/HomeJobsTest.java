/*
 * Drives each home-screen job through HomeScreen's own buttons and back key under Robolectric,
 * then checks the stored preferences, header labels and dialogs. The daily bonus, rewarded-ad,
 * free-coins, quest, exit, banner, share, leaderboard and reminder jobs are covered.
 * GamePreferences is the shared state: tests seed it before building the activity and read it back
 * afterwards. Dialogs are found through Robolectric's record of shown dialogs rather than by
 * holding references. Ad-gated rewards only land after the main looper is idled, so each ad
 * confirmation is followed by idle() before anything is asserted.
 */
package com.dorlario.rummy500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dailybonus.AlertPopupDialog;
import app.dailybonus.DailyBonusDialog;
import app.dailybonus.ExitAdDialog;
import app.dailybonus.FreeCoinsDialog;
import app.dailybonus.LevelUpDialog;
import statistics.QuestManager;
import utility.GameNotification;
import utility.GamePreferences;
import utility.GameUtils;

/**
 * The home screen jobs, each driven from HomeScreen's own controls.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void freshAds() {
        // The ad controller is built once per process with the first HomeScreen; each test's
        // HomeScreen gets its own here.
        GameUtils.getInstance().adManager = null;
    }

    /**
     * Walks the shown-dialog record from newest to oldest and returns the latest instance of the
     * type that is still showing. Dismissed dialogs stay in that record, so the isShowing check
     * keeps an earlier, closed copy from being returned. When nothing matches, the AssertionError
     * names the type, so the test fails at the missing dialog rather than later on a null.
     */
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /**
     * Runs the main-looper tasks that are due now, which is where the rewarded-ad callbacks post
     * their payouts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores yesterday's date as the last bonus date and 2 as the last play day; with this state
     * the dialog marks tile tvday4 as today, as both bonus tests assert.
     */
    private static void bonusShownYesterdayOnTheThirdDay() {
        // Calendar.add on DAY_OF_YEAR rolls across month and year ends, for example 1 January
        // gives 31 December of the year before, which is why all three fields are stored from the
        // same shifted Calendar.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        GamePreferences.setBonusDay(yesterday.get(Calendar.DAY_OF_MONTH));
        GamePreferences.setBonusMonth(yesterday.get(Calendar.MONTH));
        GamePreferences.setBonusYear(yesterday.get(Calendar.YEAR));
        GamePreferences.setLastPlayDay(2);
    }

    @Test
    public void dailyBonusCollectCreditsTheStreakDayAndMarksItCollected() {
        bonusShownYesterdayOnTheThirdDay();
        // The day-4 tile is worth 750 here: 1000 before collecting, 1750 after.
        GamePreferences.setCoins(1000);

        Robolectric.buildActivity(HomeScreen.class).setup();
        DailyBonusDialog bonus = shown(DailyBonusDialog.class);
        assertEquals("TODAY", ((TextView) bonus.findViewById(R.id.tvday4)).getText().toString());
        bonus.findViewById(R.id.btn_Collect).performClick();

        assertFalse(bonus.isShowing());
        assertEquals(1750, GamePreferences.getCoins());
        assertTrue(GamePreferences.isDailyBonusCollected());

        // Once a day: the next start on the same day shows none.
        Robolectric.buildActivity(HomeScreen.class).setup();
        // The shown-dialog record spans every activity built in this test, so a count of 1 means
        // the second start on the same day showed no bonus panel.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(DailyBonusDialog.class::isInstance).count());
    }

    @Test
    public void dailyBonusShownAgainWhenHomeScreenIsRecreatedUntilCollected() {
        bonusShownYesterdayOnTheThirdDay();
        // Yesterday's bonus was collected and the midnight reset never came.
        GamePreferences.setDailyBonusCollected(true);
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        DailyBonusDialog first = shown(DailyBonusDialog.class);

        // The screen turned with the panel up: the same day's tile again.
        controller.recreate();
        DailyBonusDialog again = shown(DailyBonusDialog.class);
        // Recreation must build a fresh dialog rather than reuse the dismissed one, yet it offers
        // the same day's tile.
        assertTrue(again != first);
        assertEquals("TODAY", ((TextView) again.findViewById(R.id.tvday4)).getText().toString());
        again.findViewById(R.id.btn_Collect).performClick();

        controller.recreate();
        // Two bonus dialogs in total: one before and one after the first recreation; the
        // recreation after collecting adds none.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(DailyBonusDialog.class::isInstance).count());
    }

    @Test
    public void dailyBonusCollect2xPaysDoubleAfterTheRewardedAd() {
        // No bonus date is seeded, so the dialog opens from fresh preferences.
        GamePreferences.setCoins(1000);
        Robolectric.buildActivity(HomeScreen.class).setup();

        shown(DailyBonusDialog.class).findViewById(R.id.btn_Collect2x).performClick();
        // The right button of the confirmation popup accepts the rewarded ad; the payout is posted
        // and only arrives after idle().
        shown(AlertPopupDialog.class).findViewById(R.id.btnRight).performClick();
        idle();

        // 1000 plus the doubled bonus of 200 gives 1200, and the 2x path also marks the bonus
        // collected.
        assertEquals(1200, GamePreferences.getCoins());
        assertTrue(GamePreferences.isDailyBonusCollected());
    }

    @Test
    public void freeCoinsClaimAfterTheAdCreditsTheFirstCard() {
        GamePreferences.setCoins(1000);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        home.findViewById(R.id.btnHomeFreeCoins).performClick();
        FreeCoinsDialog freeCoins = shown(FreeCoinsDialog.class);
        freeCoins.findViewById(R.id.btnClaim1).performClick();
        shown(AlertPopupDialog.class).findViewById(R.id.btnRight).performClick();
        idle();
        // The reward is credited only when LevelUpDialog's collect button is pressed, after the ad
        // callback has run.
        shown(LevelUpDialog.class).findViewById(R.id.btnCollect).performClick();

        assertEquals(1100, GamePreferences.getCoins());
        // The header label must be refreshed as well as the stored balance.
        assertEquals("1100", ((TextView) home.findViewById(R.id.tvHomeCoins)).getText().toString());
        assertEquals("COMPLETED", ((TextView) freeCoins.findViewById(R.id.btnClaim1)).getText().toString());
        // The first card counts as one claim and its button switches to COMPLETED in the dialog
        // that is still open.
        assertEquals(1, GamePreferences.getFreeCoinsClaimed());
    }

    @Test
    public void completedQuestsPopupPaysItsCoinsAndDiamondsOnce() {
        GamePreferences.setCoins(1000);
        GamePreferences.setDiamonds(0);
        // Quests are reset first, so the four increments below leave the WATCH VIDEO quest one
        // step short.
        QuestManager.getInstance().initQuests();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        for (int i = 0; i < 4; i++) {
            QuestManager.getInstance().incrementProgress("q7");
        }

        // The fifth video watched completes the "WATCH VIDEO" quest.
        home.findViewById(R.id.btnHomeFreeCoins).performClick();
        shown(FreeCoinsDialog.class).findViewById(R.id.btnClaim1).performClick();
        shown(AlertPopupDialog.class).findViewById(R.id.btnRight).performClick();
        idle();
        shown(LevelUpDialog.class).findViewById(R.id.btnCollect).performClick();
        // After the free-coins reward is collected, a second popup offers the completed quest; its
        // right button pays it.
        shown(AlertPopupDialog.class).findViewById(R.id.btnRight).performClick();

        // 1000 start, plus 100 from the free-coins card, plus 500 from the quest gives 1600; the
        // quest also adds 1 diamond.
        assertEquals(1600, GamePreferences.getCoins());
        assertEquals("1600", ((TextView) home.findViewById(R.id.tvHomeCoins)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tvHomeDiamonds)).getText().toString());

        // Asking for the same completion again and confirming must not pay twice: coins stay at
        // 1600 and diamonds at 1.
        GameUtils.showTaskCompletions(home, Arrays.asList("q-WATCH VIDEO"), () -> { });
        shown(AlertPopupDialog.class).findViewById(R.id.btnRight).performClick();
        assertEquals(1600, GamePreferences.getCoins());
        assertEquals(1, GamePreferences.getDiamonds());
    }

    @Test
    public void backOpensTheExitDialogWithTheNativeAdNoStaysYesFinishes() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        home.onBackPressed();
        ExitAdDialog exit = shown(ExitAdDialog.class);
        // With ads on, the native-ad frame is shown and the loading indicator is hidden.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.frm_main).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.prsAd).getVisibility());
        // The left button only dismisses the dialog; the activity keeps running.
        exit.findViewById(R.id.btnleft).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // The right button on a second back press ends the activity.
        shown(ExitAdDialog.class).findViewById(R.id.btnRight).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void adsRemovedKeepsTheNativeAdOutOfTheExitDialog() {
        // The rated flag is set here as the ads-removed state the test name describes.
        GamePreferences.setRated(true);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        home.onBackPressed();
        ExitAdDialog exit = shown(ExitAdDialog.class);
        // With that flag the visibility is the reverse of the ads-on case: the indicator is shown
        // and the native-ad frame is gone.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.prsAd).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.frm_main).getVisibility());
    }

    @Test
    public void bannerShowsOnHomeScreenUntilAdsAreRemoved() {
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        FrameLayout slot = controller.get().findViewById(R.id.frm_AdView);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // One child in the slot is the banner view that was attached on setup.
        assertEquals(1, slot.getChildCount());

        // The remove-ads purchase, then back on the home screen.
        GamePreferences.setRated(true);
        // Going through pause and resume is what makes the screen re-check the flag, hide the slot
        // and remove the banner.
        controller.pause().resume();
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void shareWithoutWhatsAppTellsTheUserToInstallIt() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        home.findViewById(R.id.btnHomeShare).performClick();
        // The share button opens a dialog whose frmmain view starts the WhatsApp share; the test
        // environment has no WhatsApp installed, so the toast appears.
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.frmmain).performClick();

        assertEquals("Please install whatsapp first and Try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaderboardWithoutAnAccountShowsTheSignInFailure() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        home.findViewById(R.id.btnHomeLeaderboard).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        // Sign-in is started for a result with request code 1000, and a canceled result is fed
        // back under that same request.
        assertEquals(1000, signIn.requestCode);
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);

        // A canceled sign-in ends in an AlertDialog reporting the failure.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void remindersAreScheduledAndTheNotificationSwitchGovernsThem() {
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        ShadowAlarmManager alarms = shadowOf(controller.get().getSystemService(AlarmManager.class));
        Map<Integer, Intent> byCode = new HashMap<>();
        // Each scheduled alarm's PendingIntent carries an rc extra; the map keys intents by it, so
        // two entries means two alarms with the distinct codes 0 and 2.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            byCode.put(intent.getIntExtra("rc", -1), intent);
        }
        assertEquals(2, byCode.size());
        assertNotNull(byCode.get(0));
        assertNotNull(byCode.get(2));
        // The activity is destroyed before the receiver runs, so the notification path is tested
        // without a live screen.
        controller.pause().stop().destroy();

        android.content.Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        GamePreferences.setNotificationEnabled(false);
        // With notifications switched off, delivering the rc 0 intent posts nothing.
        new GameNotification().onReceive(app, byCode.get(0));
        assertEquals(0, shadowOf(notifications).size());

        GamePreferences.setNotificationEnabled(true);
        new GameNotification().onReceive(app, byCode.get(0));
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // With the switch on, the same intent posts the daily-bonus reminder text.
        assertEquals("Your daily bonus💰 is ready👍. Click here to claim!👈", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
