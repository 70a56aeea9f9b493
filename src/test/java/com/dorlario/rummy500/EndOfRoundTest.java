/*
 * Robolectric tests that play Playing to the end of a round and follow what comes after it. They
 * cover the ScoreBoard that Playing starts, game over with its coins, stats and level-up, the gift
 * converter of WinLossPopup, saving and resuming a game, the tutorial, and team and Persian
 * scoring. Helpers build the launch Intent with its gt, bv, gs, resume and tutorial extras, start
 * Playing, and script a going-out turn. Playing and ScoreBoard talk through started Intents, which
 * the tests read back with getNextStartedActivity to check the cos, dw and ws extras.
 */
package com.dorlario.rummy500;

import static com.dorlario.rummy500.PlayingTest.dragToPile;
import static com.dorlario.rummy500.PlayingTest.give;
import static com.dorlario.rummy500.PlayingTest.idle;
import static com.dorlario.rummy500.PlayingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import app.dailybonus.AlertPopupDialog;
import app.dailybonus.CoinsConverterDialog;
import app.dailybonus.LevelUpDialog;
import app.dailybonus.WinLossPopup;
import utility.CardImage;
import utility.GameConfig;
import utility.GamePreferences;
import utility.GameType;
import utility.GameUtils;
import utility.MeldFrame;
import utility.ScoreCard;
import utility.ZeroCardsType;

/**
 * End of round, ScoreBoard, game over and WinLossPopup, saved games and the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class EndOfRoundTest {

    @Before
    public void home() {
        // The game is started from HomeScreen, which builds the ad controller ScoreBoard uses.
        GameUtils.getInstance().adManager = null;
        Robolectric.buildActivity(HomeScreen.class).setup();
    }

    static Intent game(GameType type, boolean resume, boolean tutorial) {
        // gt is the GameType index and bv a stake of 100 coins, the amount later credited on a
        // win. resume and tutorial choose how Playing starts.
        return new Intent().putExtra("gt", GameType.toIndex(type)).putExtra("bv", 100L)
                .putExtra("gs", GamePreferences.getGameSpeed()).putExtra("resume", resume).putExtra("tutorial", tutorial);
    }

    static Playing start(Intent intent) {
        // setup runs create, start and resume. idle(5) then lets the posted deal work run, so both
        // hands are dealt before the test acts.
        Playing playing = Robolectric.buildActivity(Playing.class, intent).setup().get();
        idle(5);
        return playing;
    }

    /**
     * The user draws, lays l-4 l-5 l-6 and discards c-9, the last card; returns the robot's hand
     * points at that moment.
     */
    static int goOut(Playing playing) {
        // The turn opens with a draw from the stock. The hand is then replaced by four known
        // cards, so the laid run and the last discard are fixed.
        playing.findViewById(R.id.ivStack).performClick();
        idle(2);
        playing.bottomCards.clear();
        ArrayList<CardImage> cards = give(playing, "l-4", "l-5", "l-6", "c-9");
        // Selecting l-4, l-5 and l-6 and tapping the bottom meld area lays them as one run. That
        // run is worth 4 + 5 + 6 = 15, the value later recorded for seat 0.
        for (int i = 0; i < 3; i++)
            tap(cards.get(i));
        playing.findViewById(R.id.frmBottomMelds).performClick();
        idle(2);
        // The robot's hand is totalled before the final discard ends the round. A wild card counts
        // 15 and any other card its getCardPoints. The round records the negative of this for seat
        // 2.
        int robot = 0;
        for (CardImage c : playing.topCards)
            robot += c.getRank() == CardImage.WILD_RANK ? 15 : c.getCardPoints();
        // Discarding c-9, the last card in hand, goes out and ends the round.
        dragToPile(playing, cards.get(3));
        return robot;
    }

    static Intent nextStarted(Playing playing) {
        idle(2);
        // Idling first lets Playing's posted work start the next activity before it is read.
        return shadowOf(playing).getNextStartedActivity();
    }

    @Test
    public void goingOutRecordsTheRoundAndContinueOnTheScoreBoardDealsTheNext() {
        Playing playing = start(game(GameType.NORMAL, false, false));
        // During play the board is a peek: the eye hides it while held, continue just closes it.
        playing.findViewById(R.id.btnScore).performClick();
        Intent peek = nextStarted(playing);
        assertTrue(peek.getBooleanExtra("cos", false));
        ScoreBoard look = Robolectric.buildActivity(ScoreBoard.class, peek).setup().get();
        // Only ACTION_DOWN is sent, so the eye is still held when the score panel's alpha is read
        // as 0.
        PlayingTest.touch(look.findViewById(R.id.btnEye2), android.view.MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(0f, look.findViewById(R.id.frmScoreParent).getAlpha(), 0);
        look.findViewById(R.id.btnContinueRound).performClick();
        assertTrue(look.isFinishing());
        assertEquals(0, playing.roundHistory.size());

        int robot = goOut(playing);
        assertEquals(1, playing.roundHistory.size());
        ScoreCard round = playing.roundHistory.get(0);
        // Seat 0 scores just the 15 laid, with no going-out bonus in NORMAL. The robot at seat 2
        // loses its whole hand.
        assertEquals(15, round.getPoints(0));
        assertEquals(-robot, round.getPoints(2));
        assertTrue(round.isGoingOut());
        assertEquals(0, round.getGoingOutSeat());
        Intent next = nextStarted(playing);
        assertEquals(ScoreBoard.class.getName(), next.getComponent().getClassName());
        // dw false with ws -1 marks a round end with no game winner yet. Compare dw true with ws 0
        // at game over.
        assertFalse(next.getBooleanExtra("dw", true));
        assertEquals(-1, next.getIntExtra("ws", 0));
        ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, next).setup().get();
        assertEquals("15", ((TextView) board.findViewById(R.id.tvScore_1Total)).getText().toString());
        idle(2);
        // Continue on an end-of-round board deals the next round: 13 cards each, the history kept,
        // and the user to play first.
        board.findViewById(R.id.btnContinueRound).performClick();
        idle(5);
        assertTrue(board.isFinishing());
        assertEquals(13, playing.bottomCards.size());
        assertEquals(13, playing.topCards.size());
        assertEquals(1, playing.roundHistory.size());
        assertTrue(playing.isBottomTurn);
    }

    /**
     * On a 640 x 360 dp landscape screen, the design size GameUtils scales from, Next must lie
     * inside the window and answer a real touch at its centre rather than performClick.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void onTheDesignScreenNextShowsAfterARoundAndATapOnItDealsTheNext() {
        Playing playing = start(game(GameType.NORMAL, false, false));
        goOut(playing);
        ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, nextStarted(playing)).setup().get();
        idle(2);
        View window = board.getWindow().getDecorView(), next = board.findViewById(R.id.btnContinueRound);
        int[] at = new int[2];
        next.getLocationInWindow(at);
        // Both the top and the bottom edge of the button must fall within the window height.
        assertTrue(at[1] >= 0 && at[1] + next.getHeight() <= window.getHeight());
        float x = at[0] + next.getWidth() / 2f, y = at[1] + next.getHeight() / 2f;
        // Down and up go through the window's touch dispatch, so any view laid over the button
        // would take them instead.
        PlayingTest.touch(window, MotionEvent.ACTION_DOWN, x, y);
        PlayingTest.touch(window, MotionEvent.ACTION_UP, x, y);
        idle(5);
        assertTrue(board.isFinishing());
        assertEquals(13, playing.bottomCards.size());
        assertEquals(13, playing.topCards.size());
    }

    @Test
    public void reachingTheWinningPointsCreditsTheStakeAndShowsWinLossPopup() {
        Playing playing = start(game(GameType.NORMAL, false, false));
        // With winning points of 10, the 15-point round ends the whole game.
        GameConfig.getInstance().setWinningPoints(10);
        // The win lifts the player to level 3.
        GamePreferences.setPlayerLevel(2.75f);
        long coins = GamePreferences.getCoins();
        int played = UserProfile.getStatValue(UserProfile.gameTypes[0], UserProfile.GameStat.PLAYED);
        int won = UserProfile.getStatValue(UserProfile.gameTypes[0], UserProfile.GameStat.WON);
        goOut(playing);
        // The win credits the stake of 100 from bv.
        assertEquals(coins + 100, GamePreferences.getCoins());
        assertEquals(played + 1, UserProfile.getStatValue(UserProfile.gameTypes[0], UserProfile.GameStat.PLAYED));
        assertEquals(won + 1, UserProfile.getStatValue(UserProfile.gameTypes[0], UserProfile.GameStat.WON));
        Intent over = nextStarted(playing);
        assertTrue(over.getBooleanExtra("dw", false));
        assertEquals(0, over.getIntExtra("ws", -1));

        ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, over).setup().get();
        // Only the user's bottom seat wears the winner tag.
        assertEquals(View.VISIBLE, board.findViewById(R.id.ivWinnerTagBottom).getVisibility());
        assertEquals(View.INVISIBLE, board.findViewById(R.id.ivWinnerTagLeft).getVisibility());
        // The level-up reward pays 100 coins a level.
        LevelUpDialog levelUp = (LevelUpDialog) ShadowDialog.getLatestDialog();
        assertEquals("LEVEL 3", ((TextView) levelUp.findViewById(R.id.tvLevel)).getText().toString());
        levelUp.findViewById(R.id.btnCollect).performClick();
        // The total is coins + 100 for the stake + 3 x 100 = 300 for reaching level 3.
        assertEquals(coins + 100 + 300, GamePreferences.getCoins());
        idle(2);
        board.findViewById(R.id.btnContinueGame).performClick();
        idle(5);
        Dialog popup = ShadowDialog.getLatestDialog();
        // Continue Game after game over opens the WinLossPopup, recognised by its gift list and
        // showing the 100 won. It also leaves the round history empty for a new game.
        assertNotNull(popup.findViewById(R.id.mRecyclerView));
        assertEquals(" 100", ((TextView) popup.findViewById(R.id.tv_coin_value)).getText().toString());
        assertEquals(0, playing.roundHistory.size());
    }

    @Test
    public void homeAfterGameOverShowsTheGamesCoinsOnHomeScreen() {
        // Playing is started from HomeScreen's play control, so HomeScreen is the activity that
        // receives its result.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btnHomePlay2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Playing playing = start(intent);
        GameConfig.getInstance().setWinningPoints(10);
        goOut(playing);
        ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, nextStarted(playing)).setup().get();
        board.findViewById(R.id.btnHome).performClick();
        idle(1);
        assertTrue(playing.isFinishing());
        // receiveResult hands Playing's result code and Intent back to HomeScreen, as the system
        // would on return.
        shadowOf(home).receiveResult(intent, shadowOf(playing).getResultCode(), shadowOf(playing).getResultIntent());
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's base context is HomeScreen, so the home screen, not the finished Playing,
        // built it.
        assertEquals(home, ((android.content.ContextWrapper) popup.getContext()).getBaseContext());
        assertEquals(" 100", ((TextView) popup.findViewById(R.id.tv_coin_value)).getText().toString());
    }

    @Test
    public void aGiftBeyondTheCoinsOffersTheConverter() {
        Playing playing = start(game(GameType.NORMAL, false, false));
        // The coins are capped at 5000 while diamonds are plentiful, so buying the first gift
        // offers the converter rather than a purchase.
        GamePreferences.setCoins(5000);
        GamePreferences.setDiamonds(1000);
        new WinLossPopup(playing, true, 100, true);
        Dialog popup = ShadowDialog.getLatestDialog();
        idle(1);
        RecyclerView gifts = popup.findViewById(R.id.mRecyclerView);
        // Measuring and laying the list out makes the RecyclerView bind its first child, so that
        // gift's buy button can be found.
        gifts.measure(0, 0);
        gifts.layout(0, 0, 2000, 400);
        gifts.getChildAt(0).findViewById(R.id.btnBuySell).performClick();
        ((AlertPopupDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnRight).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinsConverterDialog);
        // The coins are unchanged and the stored gift_ring count is still 0: opening the converter
        // buys nothing.
        assertEquals(5000, GamePreferences.getCoins());
        assertEquals(0, GamePreferences.getStoredInt("gift_ring"));
    }

    /**
     * Sorting the card names lets hands compare by content whatever order their cards are in.
     */
    static ArrayList<String> names(ArrayList<CardImage> cards) {
        ArrayList<String> names = new ArrayList<>();
        for (CardImage c : cards)
            names.add(c.toString());
        Collections.sort(names);
        return names;
    }

    @Test
    public void leavingMidRoundSavesAGameThatResumesAsItWas() {
        // The controller is kept so the test can pause, stop and destroy the activity, the path
        // that saves the game.
        ActivityController<Playing> controller = Robolectric.buildActivity(Playing.class, game(GameType.NORMAL, false, false)).setup();
        Playing playing = controller.get();
        idle(5);
        // The meld that userRun returns is recorded, to compare with the one restored after
        // resuming.
        MeldFrame meld = PlayingTest.userRun(playing);
        ArrayList<String> hand = names(playing.bottomCards), robot = names(playing.topCards), pile = names(playing.discardedCards);
        ArrayList<String> stock = new ArrayList<>(playing.stackCardNames);
        String cards = meld.getCards().toString();
        controller.pause().stop().destroy();
        // 0 is NORMAL's index, so the saved game belongs to the normal mode.
        assertEquals(0, Playing.getSavedGameType());

        // The saved mode's control on HomeScreen resumes it.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btnHomePlay2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // With a save present, HomeScreen launches Playing with resume set.
        assertTrue(intent.getBooleanExtra("resume", false));
        Playing resumed = start(intent);
        assertEquals(hand, names(resumed.bottomCards));
        assertEquals(robot, names(resumed.topCards));
        assertEquals(pile, names(resumed.discardedCards));
        assertEquals(stock, resumed.stackCardNames);
        assertEquals(1, resumed.meldManager.collectMelds().size());
        assertEquals(cards, resumed.meldManager.collectMelds().get(0).getCards().toString());
        assertTrue(resumed.isBottomTurn);
        // The draw was made before leaving.
        resumed.findViewById(R.id.ivStack).performClick();
        // Tapping the stock leaves it unchanged, since the draw made before leaving still counts.
        assertEquals(stock, resumed.stackCardNames);
    }

    @Test
    public void aGameSavedWithAnEmptyPileResumesToTheUsersTurn() {
        ActivityController<Playing> controller = Robolectric.buildActivity(Playing.class, game(GameType.NORMAL, false, false)).setup();
        Playing playing = controller.get();
        idle(5);
        playing.discardedCards.clear();
        playing.bottomCards.clear();
        PlayingTest.pileCard(playing, "c-9", "c-10", "c-11").performClick();
        // After the click the pile is empty; the save must restore that empty pile.
        assertTrue(playing.discardedCards.isEmpty());
        controller.pause().stop().destroy();

        Playing resumed = start(game(GameType.NORMAL, true, false));
        assertTrue(resumed.discardedCards.isEmpty());
        assertTrue(resumed.isBottomTurn);
        assertEquals(GamePreferences.getPlayerName() + ": 0", ((TextView) resumed.findViewById(R.id.tvBottomPoints)).getText().toString());
    }

    @Test
    public void leavingDuringARobotsTurnResumesFromTheStartOfTheUsersTurn() {
        ActivityController<Playing> controller = Robolectric.buildActivity(Playing.class, game(GameType.NORMAL, false, false)).setup();
        Playing playing = controller.get();
        idle(5);
        ArrayList<String> hand = names(playing.bottomCards), robot = names(playing.topCards), stock = new ArrayList<>(playing.stackCardNames);
        CardImage discard = playing.bottomCards.get(0);
        playing.findViewById(R.id.ivStack).performClick();
        idle(2);
        // This discard passes the turn to the robot.
        dragToPile(playing, discard);
        // The robot has drawn; its melds and discard are still to come.
        assertFalse(playing.isBottomTurn);
        controller.pause().stop().destroy();

        // Hands and stock come back as they were before the user's draw, so the whole round of
        // turns starts again from the user.
        Playing resumed = start(game(GameType.NORMAL, true, false));
        assertEquals(hand, names(resumed.bottomCards));
        assertEquals(robot, names(resumed.topCards));
        assertEquals(stock, resumed.stackCardNames);
        assertTrue(resumed.isBottomTurn);
    }

    /**
     * Settings' how-to-play popup, choosing the left (Instructions) or right (Tutorial) button.
     */
    static Intent howToPlay(int button) {
        HomeScreenSetting settings = Robolectric.buildActivity(HomeScreenSetting.class).setup().get();
        GameUtils.currentActivity = settings;
        idle(2);
        // The how-to-play button opens a popup; its left or right button starts the next activity,
        // which is read back.
        settings.findViewById(R.id.btnHTP).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void instructionsAndTheTutorialPlayingTheUsersSeat() {
        Help help = Robolectric.buildActivity(Help.class, howToPlay(R.id.btnleft)).setup().get();
        help.findViewById(R.id.btnClose).performClick();
        assertTrue(help.isFinishing());

        Intent tutorial = howToPlay(R.id.btnRight);
        assertTrue(tutorial.getBooleanExtra("tutorial", false));
        Playing playing = start(tutorial);
        // Seat 0 drew, laid its run and made the scripted discard, the 3 of clubs.
        assertNotNull(playing.botPlayer);
        assertEquals("[l-4, l-5, l-6]", playing.getSeatRow(0).getFrameList().get(0).getCards().toString());
        // Index 1 of the pile holds seat 0's scripted discard, above the card already there.
        assertEquals("c-3", playing.discardedCards.get(1).toString());
        assertTrue(names(playing.bottomCards).contains("f-13"));
        // A tutorial game leaves the SAVED_GAME flag unset.
        assertFalse(GamePreferences.isFlagSet(Playing.SAVED_GAME));
    }

    @Test
    public void theTutorialWaitsAtALayOffUntilTheHintedMeldIsTapped() {
        Playing playing = start(howToPlay(R.id.btnRight));
        // idle(20) lets the scripted turns run until the tutorial stops at the lay-off hint.
        idle(20);
        // Seat 0's second turn would lay k-7 and k-11 off on the robot's k-8 k-9 k-10.
        MeldFrame run = playing.getSeatRow(2).getFrameList().get(0);
        assertEquals(View.VISIBLE, run.getHintImage().getVisibility());
        assertEquals("[k-7, k-11]", playing.selection.getCards().toString());
        assertTrue(playing.isBottomTurn);
        int pile = playing.discardedCards.size(), hand = playing.bottomCards.size();
        // Tapping the hinted run lays k-7 and k-11 off, and the turn's discard follows. The hand
        // drops by 3 (two laid off, one discarded) and the pile grows by 1.
        run.performClick();
        idle(3);
        assertEquals("[k-7, k-8, k-9, k-10, k-11]", run.getCards().toString());
        assertEquals(hand - 3, playing.bottomCards.size());
        assertEquals(pile + 1, playing.discardedCards.size());
    }

    @Test
    public void aPersianGameWonByGoingOutInTheThirdRoundAddsFiftyToTheWinnersTotal() {
        Playing playing = start(game(GameType.PERSIAN, false, false));
        // The same ScoreCard is added twice, so seat 0 has 200 in each of two earlier rounds.
        ScoreCard earlier = new ScoreCard();
        earlier.setPoints(0, 200);
        playing.roundHistory.add(earlier);
        playing.roundHistory.add(earlier);
        Playing.messageHandler.dispatchGameMessage(android.os.Message.obtain(null, 112));
        idle(5);
        // Emptying seats 1 to 3 leaves them no hand points to lose.
        for (int seat = 1; seat < 4; seat++)
            playing.handOf(seat).clear();
        goOut(playing);
        // 15 laid, 25 for going out and 50 for winning in the third round.
        assertEquals(90, playing.roundHistory.get(2).getPoints(0));
        ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, nextStarted(playing)).setup().get();
        // The total is 200 + 200 + 90 = 490.
        assertEquals("490", ((TextView) board.findViewById(R.id.tvScore_1Total)).getText().toString());
    }

    @Test
    public void scoringRules() {
        // Team sums and the going-out rank, for 4, 2 and 3 players.
        new GameConfig(GameType.TEAM_PLAYER, 100);
        ScoreCard card = new ScoreCard();
        card.setPoints(0, 40);
        card.setPoints(1, 30);
        card.setPoints(2, -10);
        card.setPoints(3, 25);
        assertEquals(30, card.getSeatScore(0));
        assertEquals(30, card.getSeatScore(2));
        assertEquals(55, card.getSeatScore(3));
        assertEquals(3, card.getLeadingSeat());
        // Building a GameConfig switches the mode the same ScoreCard reads. Under NORMAL there are
        // no team sums: seat 2 keeps -10, and seat 0's 40 leads.
        new GameConfig(GameType.NORMAL, 100);
        assertEquals(0, card.getLeadingSeat());
        assertEquals(-10, card.getSeatScore(2));
        new GameConfig(GameType.THREE_PLAYER, 100);
        assertEquals(0, card.getLeadingSeat());

        // Persian: cards laid less cards in hand, 25 for going out; the board shows the 25 as a
        // bonus without changing the round; the game ends after 3 rounds.
        Playing playing = start(game(GameType.PERSIAN, false, false));
        for (int seat = 0; seat < 4; seat++)
            playing.handOf(seat).clear();
        // Seat 0 holds c-14 (15 points), seat 2 a joker (20) and seat 3 k-10 (10). Seat 1 is empty
        // and goes out for 25.
        playing.handOf(0).add(playing.createCard("c-14", false, true));
        playing.handOf(2).add(playing.createCard(CardImage.JOKER_SUIT_FIRST + "-20", false, true));
        playing.handOf(3).add(playing.createCard("k-10", false, true));
        playing.endRound(ZeroCardsType.USER_CARDS_ZERO, 1);
        ScoreCard round = playing.roundHistory.get(0);
        assertEquals(-15, round.getPoints(0));
        assertEquals(25, round.getPoints(1));
        assertEquals(-20, round.getPoints(2));
        assertEquals(-10, round.getPoints(3));
        Intent first = nextStarted(playing);
        assertFalse(first.getBooleanExtra("dw", true));
        ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, first).setup().get();
        ListView rows = board.findViewById(R.id.lvScore);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View row = rows.getAdapter().getView(0, null, rows);
        // getView runs a second time with the row just built, the recycling path, and the
        // assertions read that row.
        rows.getAdapter().getView(0, row, rows);
        // Team rows: -15 + -20 = -35 for seats 0 and 2, and -10 for seats 1 and 3, with seat 1's
        // 25 shown apart as a bonus. The team total is -10 + 25 = 15.
        assertEquals("-35", ((TextView) row.findViewById(R.id.tvScore_1)).getText().toString());
        assertEquals("-10", ((TextView) row.findViewById(R.id.tvScore_2)).getText().toString());
        assertEquals("25", ((TextView) row.findViewById(R.id.tvBonus_2)).getText().toString());
        assertEquals(25, round.getPoints(1));
        assertEquals("15", ((TextView) board.findViewById(R.id.tvScore_2Total)).getText().toString());

        // Rounds 2 and 3 end with the stock empty, and only the third sets dw, ending the game.
        for (int i = 2; i <= 3; i++) {
            Playing.messageHandler.dispatchGameMessage(android.os.Message.obtain(null, 112));
            idle(5);
            playing.endRound(ZeroCardsType.STACK_CARDS_ZERO, 0);
            assertEquals(i == 3, nextStarted(playing).getBooleanExtra("dw", false));
        }
    }
}
