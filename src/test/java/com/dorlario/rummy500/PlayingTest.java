/*
 * Robolectric tests that play the Playing activity through its views and synthetic touch events,
 * then check its public fields: the hands, pile, stock names, melds, turn flags and point labels.
 * Each test enters a game through start, which clicks the mode's control on HomeScreen, builds
 * Playing from the intent that click produced, and advances the main looper until the deal is
 * finished. Helpers such as give, pileCard, arrangeTopSeat and userRun then swap in chosen hands,
 * pile cards or stock order, so later turns, including the robot's, play out predictably. Setup
 * writes to GamePreferences before start because Playing reads those settings. The GameConfig and
 * GameUtils singletons carry game state across these calls.
 */
package com.dorlario.rummy500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import utility.CardImage;
import utility.GameConfig;
import utility.GamePreferences;
import utility.GameType;
import utility.GameUtils;
import utility.MeldFrame;

@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

    /**
     * HomeScreen's control for each mode, in GameType order.
     */
    static final int[] MODE_CONTROLS = {R.id.btnHomePlay2, R.id.btnHomePlay3, R.id.btnHomePlayTeam, R.id.btnHomePlayPersian, R.id.btnHomePlayDealer};

    /**
     * Starts Playing through the mode's HomeScreen control and lets the deal finish.
     */
    static Playing start(GameType type) {
        // adManager is a field on the GameUtils singleton, so clearing it here affects both the
        // HomeScreen and the Playing built below.
        GameUtils.getInstance().adManager = null;
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The control is found by the mode's code, so MODE_CONTROLS must list its ids in the same
        // order as the GameType codes.
        home.findViewById(MODE_CONTROLS[type.getCode()]).performClick();
        // Robolectric records the started intent but does not launch it, so Playing is built by
        // hand from that intent, which keeps any extras HomeScreen put on it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Playing.class.getName(), intent.getComponent().getClassName());
        Playing playing = Robolectric.buildActivity(Playing.class, intent).setup().get();
        // Five seconds of looper time let the dealing run to completion before any caller reads
        // the hands.
        idle(5);
        return playing;
    }

    /**
     * Advances the main looper's clock and runs every task that comes due in that span. The tests
     * depend on this for deal and layout animations, robot turns and delayed messages.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void everyModeDealsItsSeatsAndTurnsUpOnePileCard() {
        // Each row is indexed by GameType code and holds {seats, cards per seat}; for example, {3,
        // 7} means three seats of seven cards each.
        int[][] expected = {{2, 13}, {3, 7}, {4, 7}, {4, 7}, {2, 13}};
        for (GameType type : GameType.values()) {
            Playing playing = start(type);
            assertEquals(type, GameConfig.getInstance().getGameType());
            int players = expected[type.getCode()][0], perSeat = expected[type.getCode()][1];
            assertEquals(players, GameConfig.getInstance().getTotalPlayers());
            int dealt = 0;
            // All four seats are summed whatever the player count, so the total matches only if
            // seats outside the game hold no cards.
            for (int seat = 0; seat < 4; seat++)
                dealt += playing.handOf(seat).size();
            assertEquals(players * perSeat, dealt);
            assertEquals(perSeat, playing.bottomCards.size());
            assertEquals(1, playing.discardedCards.size());
            int jokerCard = type == GameType.DEALERS_GAMBLIT ? 1 : 0;
            // Stock = the 54-card deck minus the dealt cards, minus the one turned-up pile card,
            // minus one more in DEALERS_GAMBLIT. For example, NORMAL gives 54 − 26 − 1 = 27, and
            // DEALERS_GAMBLIT gives 54 − 26 − 1 − 1 = 26.
            assertEquals(54 - dealt - 1 - jokerCard, playing.stackCardNames.size());
            assertTrue(playing.isBottomTurn);
        }
        Playing playing = start(GameType.NORMAL);
        // Drawables are compared through getConstantState because each getDrawable call returns a
        // separate instance; a robot card shows the card back.
        assertEquals(playing.getDrawable(R.drawable.card_back).getConstantState(), playing.topCards.get(0).getDrawable().getConstantState());
        CardImage first = playing.bottomCards.get(0);
        // The user's card face is found by its name's index in CARD_NAMES, so CARD_IMAGES must be
        // parallel to that array.
        assertEquals(playing.getDrawable(CardImage.CARD_IMAGES[java.util.Arrays.asList(CardImage.CARD_NAMES).indexOf(first.toString())]).getConstantState(), first.getDrawable().getConstantState());
        // A fresh deal is ordered by suit descending, then by rank ascending within each suit.
        for (int i = 1; i < 13; i++) {
            CardImage a = playing.bottomCards.get(i - 1), b = playing.bottomCards.get(i);
            assertTrue(a.getSuitInt() > b.getSuitInt() || a.getSuitInt() == b.getSuitInt() && a.getRank() <= b.getRank());
        }
        // The sort control reorders the hand so that rank alone never decreases from one card to
        // the next.
        playing.findViewById(R.id.btnSort).performClick();
        for (int i = 1; i < 13; i++)
            assertTrue(playing.bottomCards.get(i - 1).getRank() <= playing.bottomCards.get(i).getRank());
    }

    static void touch(View view, int action, float x, float y) {
        // Coordinates are relative to the view, because the event goes straight to it and not
        // through the window. recycle hands the event back to the pool once dispatch returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down and an up at the same point with no move toggles the card's selection; tapping a
     * selected card again clears it, as the draw-and-meld test does.
     */
    static void tap(View card) {
        touch(card, MotionEvent.ACTION_DOWN, 0, 0);
        touch(card, MotionEvent.ACTION_UP, 0, 0);
    }

    /**
     * Drags a card so that its centre lands on the window point (x, y).
     */
    static void drag(View card, float x, float y) {
        // The offset from the card's centre to the target; for example, a 100-wide card at x 50
        // dragged to x 300 moves 300 − 50 − 50 = 200.
        float dx = x - card.getX() - card.getWidth() / 2f, dy = y - card.getY() - card.getHeight() / 2f;
        touch(card, MotionEvent.ACTION_DOWN, 0, 0);
        // The move and the up carry the same offset, so the card is dropped exactly where the move
        // put it.
        touch(card, MotionEvent.ACTION_MOVE, dx, dy);
        touch(card, MotionEvent.ACTION_UP, dx, dy);
    }

    static void dragToPile(Playing playing, View card) {
        int[] pile = new int[2];
        View basePile = playing.findViewById(R.id.ivBasePile);
        // The pile's top-left corner in window coordinates; half its size is added below to aim at
        // its centre.
        basePile.getLocationInWindow(pile);
        drag(card, pile[0] + basePile.getWidth() / 2f, pile[1] + basePile.getHeight() / 2f);
    }

    /**
     * Puts the named cards into the user's hand.
     */
    static ArrayList<CardImage> give(Playing playing, String... names) {
        ArrayList<CardImage> cards = new ArrayList<>();
        for (String name : names)
            cards.add(playing.createCard(name, true, false));
        // The cards join the hand list directly, so arrangeHand lays them out and the idle lets
        // that layout settle before anything taps or drags them.
        playing.bottomCards.addAll(cards);
        playing.cardArranger.arrangeHand(null);
        idle(2);
        return cards;
    }

    @Test
    public void userDrawsMeldsARunRefusesANonMeldAndDiscards() {
        Playing playing = start(GameType.NORMAL);
        int stock = playing.stackCardNames.size();
        playing.findViewById(R.id.ivStack).performClick();
        idle(2);
        // The draw takes the dealt 13 up to 14 and takes one name off the stock; the counter text
        // follows the list size.
        assertEquals(14, playing.bottomCards.size());
        assertEquals(stock - 1, playing.stackCardNames.size());
        assertEquals(String.valueOf(stock - 1), ((TextView) playing.findViewById(R.id.tvStackCount)).getText().toString());

        // The run is given out of order (6, 4, 5); the meld later lists it sorted, as 4, 5, 6.
        ArrayList<CardImage> run = give(playing, "l-6", "l-4", "l-5");
        ArrayList<CardImage> junk = give(playing, "c-9", "k-2", "f-12");
        // With three unrelated cards selected, the meld area lays nothing and the hand stays at 20
        // (14 drawn plus 6 given).
        for (CardImage card : junk)
            tap(card);
        playing.findViewById(R.id.frmBottomMelds).performClick();
        idle(2);
        assertEquals(0, playing.meldManager.collectMelds().size());
        assertEquals(20, playing.bottomCards.size());

        // Tapping the junk again deselects it, so only the three run cards are selected.
        for (CardImage card : junk)
            tap(card);
        for (CardImage card : run)
            tap(card);
        playing.findViewById(R.id.frmBottomMelds).performClick();
        idle(2);
        assertEquals(1, playing.meldManager.collectMelds().size());
        MeldFrame frame = playing.meldManager.collectMelds().get(0);
        assertEquals("[l-4, l-5, l-6]", frame.getCards().toString());
        // 20 − 3 melded = 17; the 15 points below equal 4 + 5 + 6.
        assertEquals(17, playing.bottomCards.size());
        assertTrue(((TextView) playing.findViewById(R.id.tvBottomPoints)).getText().toString().endsWith(": 15"));

        // The robot's hand is set up before the discard, because the discard passes the turn to
        // the robot.
        arrangeTopSeat(playing);
        CardImage discard = junk.get(1);
        dragToPile(playing, discard);
        // arrangeTopSeat left c-8 as the only pile card, so the discard sits at index 1, and the
        // hand drops from 17 to 16.
        assertEquals(discard, playing.discardedCards.get(1));
        assertEquals(16, playing.bottomCards.size());
        assertTrue(!playing.isBottomTurn);
    }

    /**
     * The top robot's hand melds only a set of nines and lays off l-3, l-7 and l-8 on the run
     * l-4..l-6; with c-8 as the pile and f-6 on top of the stock its next turn draws from the stock.
     */
    static void arrangeTopSeat(Playing playing) {
        // The robot's 13 cards are replaced, c-8 becomes the whole pile and stock index 0 becomes
        // f-6. Only that slot is overwritten, so the stock size does not change.
        playing.topCards.clear();
        for (String name : new String[]{"c-2", "c-5", "c-9", "c-13", "f-4", "f-9", "f-12", "k-6", "k-9", "k-14", "l-3", "l-7", "l-8"})
            playing.topCards.add(playing.createCard(name, false, false));
        playing.discardedCards.clear();
        CardImage pile = playing.createCard("c-8", true, false);
        // Cards created for the pile go through prepareForPile before they are added to the pile
        // list.
        pile.prepareForPile();
        playing.discardedCards.add(pile);
        playing.stackCardNames.set(0, "f-6");
    }

    @Test
    public void robotDrawsMeldsLaysOffDiscardsAndHandsTheTurnBack() {
        Playing playing = start(GameType.NORMAL);
        MeldFrame run = userRun(playing);
        arrangeTopSeat(playing);
        // Read after arrangeTopSeat, which does not change the stock size, so the robot's single
        // stock draw shows as stock − 1.
        int stock = playing.stackCardNames.size();
        dragToPile(playing, give(playing, "k-2").get(0));
        assertTrue(!playing.isBottomTurn);
        // Touching a hand card during the robot's turn only brings up the banner.
        tap(playing.bottomCards.get(0));
        assertEquals("It's not your turn, please wait for your turn.", banner(playing));
        // Twenty seconds cover the robot's whole scripted turn: draw, meld, lay-offs and discard.
        idle(20);
        assertTrue(playing.isBottomTurn);
        assertEquals(stock - 1, playing.stackCardNames.size());
        // Two melds: the user's run and the robot's set of nines. The robot's lay-offs extend the
        // user's run at both ends.
        assertEquals(2, playing.meldManager.collectMelds().size());
        assertEquals("[l-3, l-4, l-5, l-6, l-7, l-8]", run.getCards().toString());
        // 13 cards and the draw, less three nines, three lay-offs and one discard.
        assertEquals(7, playing.topCards.size());
        // Pile: c-8, the user's k-2 and the robot's discard.
        assertEquals(3, playing.discardedCards.size());
        assertTrue(((TextView) playing.findViewById(R.id.tvTopPoints)).getText().toString().endsWith(": 30"));
    }

    /**
     * Runs l-4..l-6 laid by the user, after a stock draw; returns its frame.
     */
    static MeldFrame userRun(Playing playing) {
        playing.findViewById(R.id.ivStack).performClick();
        idle(2);
        for (CardImage card : give(playing, "l-4", "l-5", "l-6"))
            tap(card);
        playing.findViewById(R.id.frmBottomMelds).performClick();
        idle(2);
        // This is the first frame, which at this point is the only meld on the table.
        return playing.meldManager.collectMelds().get(0);
    }

    @Test
    public void layOffWhereTheHintShowsWithTheWildChooserAndUndo() {
        Playing playing = start(GameType.NORMAL);
        MeldFrame frame = userRun(playing);
        CardImage seven = give(playing, "l-7").get(0);
        tap(seven);
        // Selecting l-7 shows the hint on the frame it fits; clicking the frame lays it off and
        // hides the hint again.
        assertEquals(View.VISIBLE, frame.getHintImage().getVisibility());
        frame.performClick();
        idle(2);
        assertEquals("[l-4, l-5, l-6, l-7]", frame.getCards().toString());
        assertTrue(!playing.bottomCards.contains(seven));
        assertEquals(View.INVISIBLE, frame.getHintImage().getVisibility());

        // Jokers here are built from a joker suit constant with rank 20.
        CardImage joker = give(playing, CardImage.JOKER_SUIT_FIRST + "-20").get(0);
        View panel = playing.findViewById(R.id.fmrMain_cardSuggestionMoreCards);
        android.widget.LinearLayout options = playing.findViewById(R.id.linSuggestion);
        tap(joker);
        // The joker could extend 4..7 at either end, so clicking the frame opens the chooser and
        // offers l-3 and l-8 in the children read below.
        frame.performClick();
        idle(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("l-3", options.getChildAt(1).toString());
        assertEquals("l-8", options.getChildAt(3).toString());
        // Undo closes the chooser and leaves the joker in the hand and the frame at four cards.
        playing.findViewById(R.id.btnUndoSuggestion).performClick();
        idle(1);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(playing.bottomCards.contains(joker));
        assertEquals(4, frame.getCards().size());

        // The joker stays selected after the undo, so clicking the frame again reopens the chooser
        // without a new tap.
        assertEquals("[" + joker + "]", playing.selection.getCards().toString());
        frame.performClick();
        idle(1);
        // Choosing l-8 places the joker after l-7, at the high end of the run.
        options.getChildAt(3).performClick();
        idle(2);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("[l-4, l-5, l-6, l-7, " + joker + "]", frame.getCards().toString());
        assertTrue(!playing.bottomCards.contains(joker));
    }

    /**
     * Lays the named card on the pile and gives the user the named hand cards.
     */
    static CardImage pileCard(Playing playing, String name, String... hand) {
        give(playing, hand);
        // The card goes on top of the pile without prepareForPile; rearrangeCards lays out the
        // pile and the idle lets it settle.
        CardImage card = playing.createCard(name, true, false);
        playing.discardedCards.add(card);
        playing.pileAnimator.rearrangeCards(null);
        idle(2);
        return card;
    }

    static String banner(Playing playing) {
        return ((TextView) playing.findViewById(R.id.tvNotificationText)).getText().toString();
    }

    @Test
    public void takingAPileCardTakesEveryCardAboveIt() {
        Playing playing = start(GameType.NORMAL);
        CardImage bottom = playing.discardedCards.get(0);
        playing.bottomCards.clear();
        // Hand: c-11. Pile: the dealt card, then c-9, then c-10 on top.
        CardImage middle = pileCard(playing, "c-9", "c-11"), top = pileCard(playing, "c-10");
        // Clicking c-9 takes it and c-10 above it, leaving only the dealt card; the hand becomes
        // c-11, c-9 and c-10, which is 3 cards.
        middle.performClick();
        idle(2);
        assertEquals("[" + bottom + "]", playing.discardedCards.toString());
        assertTrue(playing.bottomCards.contains(middle) && playing.bottomCards.contains(top));
        assertEquals(3, playing.bottomCards.size());
        int stock = playing.stackCardNames.size();
        playing.findViewById(R.id.ivStack).performClick();
        // The pile take counts as the turn's draw, so the stock does not change when clicked.
        assertEquals(stock, playing.stackCardNames.size());
    }

    @Test
    public void aPileCardThatNoMeldCanUseStaysOnThePile() {
        Playing playing = start(GameType.PERSIAN);
        playing.bottomCards.clear();
        // f-9 is offered to an 8-card hand with which it forms no meld.
        CardImage card = pileCard(playing, "f-9", "k-4", "k-7", "k-10", "k-12", "f-2", "f-5", "f-7", "c-11");
        String hand = playing.bottomCards.toString(), pile = playing.discardedCards.toString();
        card.performClick();
        idle(2);
        assertEquals(hand, playing.bottomCards.toString());
        assertEquals(pile, playing.discardedCards.toString());
        assertEquals("No meld can use this card, so it stays on the pile.", banner(playing));
        // A refused pile card does not use up the draw: the stock click still adds a card, taking
        // the hand from 8 to 9.
        playing.findViewById(R.id.ivStack).performClick();
        assertEquals(9, playing.bottomCards.size());
    }

    @Test
    public void aPileCardThatMakesARunIsTakenWhenTheHandHoldsAJoker() {
        Playing playing = start(GameType.NORMAL);
        playing.bottomCards.clear();
        // The hand holds 13 ordinary cards and a joker; taking c-6 succeeds without a banner.
        CardImage card = pileCard(playing, "c-6", "l-5", "l-12", "k-2", "k-3", "k-10", "k-13", "f-3", "f-4", "f-7", "c-7", "c-8", "c-12", "jk1-20");
        card.performClick();
        idle(2);
        assertTrue(playing.bottomCards.contains(card));
        assertEquals("", banner(playing));
    }

    @Test
    public void aCardTakenFromThePileIsMeldedBeforeAnotherMeldOrTheDiscard() {
        Playing playing = start(GameType.NORMAL);
        playing.bottomCards.clear();
        // c-9 is taken to go with c-10 and c-11; the set of fives is given afterwards so that it
        // can be tried first.
        CardImage taken = pileCard(playing, "c-9", "c-10", "c-11");
        ArrayList<CardImage> set = give(playing, "l-5", "k-5", "f-5");
        taken.performClick();
        idle(2);
        for (CardImage card : set)
            tap(card);
        playing.findViewById(R.id.frmBottomMelds).performClick();
        idle(2);
        // With the taken card still unmelded, the set of fives is refused.
        assertEquals(0, playing.meldManager.collectMelds().size());
        assertEquals("Meld the card you took from the pile first.", banner(playing));
        // Discarding the taken card is refused too: the card returns to the hand, only the dealt
        // card stays on the pile, and the turn stays with the user.
        dragToPile(playing, taken);
        idle(1);
        assertTrue(playing.bottomCards.contains(taken));
        assertEquals(1, playing.discardedCards.size());
        assertTrue(playing.isBottomTurn);
        assertEquals("Meld the card you took from the pile before you discard.", banner(playing));
    }

    @Test
    public void anEmptyStockEndsTheRound() {
        // Set before start, since the round reads this setting while it runs.
        GamePreferences.setReshuffleEnabled(false);
        Playing playing = start(GameType.NORMAL);
        // Everything but the next card is cut from the stock, so the user's draw empties it.
        playing.stackCardNames.subList(1, playing.stackCardNames.size()).clear();
        playing.findViewById(R.id.ivStack).performClick();
        idle(2);
        int robotCards = playing.topCards.size();
        dragToPile(playing, playing.bottomCards.get(0));
        idle(20);
        assertTrue(playing.isGameOver);
        // The robot finds no stock and the round ends without the robot's hand changing.
        assertEquals(robotCards, playing.topCards.size());
    }

    @Test
    public void dealersGamblitSplitPutsTheRobotsJokerAtTheJokerPosition() {
        Playing playing = start(GameType.DEALERS_GAMBLIT);
        // With two scorecards in the history, the message below starts a round with the SPLIT
        // joker mode and the dealer at seat 0.
        playing.roundHistory.add(new utility.ScoreCard());
        playing.roundHistory.add(new utility.ScoreCard());
        android.os.Message next = new android.os.Message();
        next.what = 112;
        Playing.messageHandler.dispatchGameMessage(next);
        idle(5);
        assertEquals(GameType.JokerMode.SPLIT, GameConfig.getInstance().getJokerType());
        assertEquals(0, playing.dealerSeat);
        playing.findViewById(R.id.ivStack).performClick();
        idle(2);
        arrangeTopSeat(playing);
        // The robot also holds a card from the second joker suit, which its turn should set aside
        // once the split applies.
        CardImage joker = playing.createCard(CardImage.JOKER_SUIT_SECOND + "-20", false, false);
        playing.topCards.add(joker);
        dragToPile(playing, give(playing, "k-2").get(0));
        idle(20);
        assertTrue(playing.isJokerSplit);
        assertTrue(!playing.topCards.contains(joker));
        int[] spot = new int[2];
        playing.findViewById(R.id.ivJokerPosition).getLocationInWindow(spot);
        // The joker's y must match the joker marker's window y to within one pixel.
        assertEquals(spot[1], joker.getY(), 1);
    }

    @Test
    public void theUserMeldsWithTheDealersGamblitJokerCard() {
        Playing playing = start(GameType.DEALERS_GAMBLIT);
        // With one scorecard, the same message code starts a DOUBLE round with the dealer at seat
        // 2.
        playing.roundHistory.add(new utility.ScoreCard());
        Playing.messageHandler.dispatchGameMessage(android.os.Message.obtain(null, 112));
        idle(5);
        assertEquals(GameType.JokerMode.DOUBLE, GameConfig.getInstance().getJokerType());
        assertEquals(2, playing.dealerSeat);
        CardImage joker = playing.dealerJoker;
        // Before the draw, clicking the dealer's joker selects nothing.
        joker.performClick();
        assertTrue(playing.selection.getCards().isEmpty());
        playing.findViewById(R.id.ivStack).performClick();
        idle(2);
        for (CardImage card : give(playing, "c-9", "f-9", "k-9"))
            tap(card);
        // After the draw, clicking the joker adds it to the three selected nines, making a
        // four-card meld; dealerJoker is cleared once it is used.
        joker.performClick();
        playing.findViewById(R.id.frmBottomMelds).performClick();
        idle(2);
        ArrayList<CardImage> meld = playing.getSeatRow(0).getFrameList().get(0).getCards();
        assertEquals(4, meld.size());
        assertTrue(meld.contains(joker));
        assertEquals(null, playing.dealerJoker);
    }

    @Test
    public void teamMeldPointsShowForBothPartners() {
        Playing playing = start(GameType.TEAM_PLAYER);
        userRun(playing);
        // In team play, the user's 15-point run also shows on the top seat's label, while the left
        // seat stays at 0.
        assertTrue(((TextView) playing.findViewById(R.id.tvTopPoints)).getText().toString().endsWith(": 15"));
        assertTrue(((TextView) playing.findViewById(R.id.tvLeftPoints)).getText().toString().endsWith(": 0"));
    }

    @Test
    public void meldRowsShrinkAndWrapWithoutOverlap() {
        Playing playing = start(GameType.NORMAL);
        for (int i = 0; i < 30; i++) {
            ArrayList<CardImage> group = new ArrayList<>();
            for (String name : new String[]{"c-5", "f-5", "k-5"})
                group.add(playing.createCard(name, true, false));
            // Thirty three-card sets are laid straight into seat row 0, skipping the hand and turn
            // rules.
            playing.layMeld(playing.getSeatRow(0), group, 1, 0, null, null);
            if (i == 5) {
                idle(2);
                // After six melds, the row has already scaled its cards below 0.83.
                assertTrue(playing.getSeatRow(0).getRatio() < 0.83f);
            }
        }
        idle(3);
        // Distinct frame tops count the visual rows; the thirty melds must wrap into exactly
        // three.
        java.util.TreeSet<Float> rowTops = new java.util.TreeSet<>();
        for (MeldFrame frame : playing.meldManager.collectMelds())
            rowTops.add(frame.getY());
        assertEquals(3, rowTops.size());
    }
}
