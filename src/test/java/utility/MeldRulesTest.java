/*
 * Robolectric tests of the meld rules in each game mode. Before each test a Playing activity is
 * built to serve as the context every CardImage needs. mode switches the game type and joker mode,
 * and cards builds cards from names made of a suit letter and a rank, with an ace as 14. meld
 * hands every card to seat 0 and wraps them in a MeldOfCards of type 1 (same-rank groups) or type
 * 2 (same-suit runs). The tests check the card order and start rank the code picks, where a
 * lay-off may go, and the points each seat is credited.
 */
package utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlario.rummy500.Playing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The meld rules in Meld and MeldOfCards that the table rests on, per mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MeldRulesTest {
    /**
     * Three distinct joker names let one meld hold several jokers.
     */
    static final String J1 = "jk1-20", J2 = "jk2-20", J3 = "jk3-20";
    Playing playing;

    @Before
    public void startTable() {
        playing = Robolectric.buildActivity(Playing.class).setup().get();
    }

    static void mode(GameType type, GameType.JokerMode jokers) {
        // The GameConfig is dropped at once; the tests rely on its constructor and setJokerType to
        // change the mode that later Meld and MeldOfCards calls see.
        new GameConfig(type, 100).setJokerType(jokers);
    }

    ArrayList<CardImage> cards(String... names) {
        ArrayList<CardImage> list = new ArrayList<>();
        for (String name : names) {
            CardImage card = new CardImage(playing);
            card.setValue(name);
            list.add(card);
        }
        return list;
    }

    MeldOfCards meld(int type, String... names) {
        ArrayList<CardImage> list = cards(names);
        for (CardImage card : list)
            card.setUserOfCard(0);
        return new MeldOfCards(list, type, null);
    }

    static String found(ArrayList<CardImage> cards) {
        // String.valueOf prints the list as "[a, b, c]" through each CardImage's toString, and
        // prints "null" for a null result.
        return String.valueOf(cards);
    }

    @Test
    public void groupsAndRunsPerMode() {
        mode(GameType.NORMAL, GameType.JokerMode.DEFAULT);
        assertEquals(3, Meld.findSetCards(cards("c-5", "f-5", "k-5")).size());
        // In NORMAL mode one joker completes a set of two 5s and is listed last.
        assertEquals("[c-5, f-5, jk1-20]", found(Meld.findSetCards(cards(J1, "c-5", "f-5"))));
        assertNull(Meld.findSetCards(cards("c-5", "f-6", J1)));
        // An ace-low run is ordered ace first; a wrap through the ace (K, A, 2) gives null, as do
        // mixed suits.
        assertEquals("[l-14, l-2, l-3]", found(Meld.findRunCards(cards("l-3", "l-2", "l-14"))));
        assertEquals("[l-12, l-13, l-14]", found(Meld.findRunCards(cards("l-13", "l-14", "l-12"))));
        assertNull(Meld.findRunCards(cards("l-13", "l-14", "l-2")));
        assertNull(Meld.findRunCards(cards("l-5", "c-6", "l-7")));
        // A joker that fills the gap in a run is placed at the rank it stands for.
        assertEquals("[l-5, jk1-20, l-7]", found(Meld.findRunCards(cards("l-7", J1, "l-5"))));

        mode(GameType.PERSIAN, GameType.JokerMode.DEFAULT);
        // In PERSIAN mode a joker joins only a set made of jokers, and runs reject it.
        assertNull(Meld.findSetCards(cards(J1, "c-5", "f-5")));
        assertEquals(3, Meld.findSetCards(cards(J1, J2, J3)).size());
        assertNull(Meld.findRunCards(cards("l-5", "l-6", J1)));

        mode(GameType.DEALERS_GAMBLIT, GameType.JokerMode.DOUBLE);
        // In DEALERS_GAMBLIT with DOUBLE jokers, a joker joins only a complete natural set of
        // three, giving four cards; with SPLIT jokers, runs reject it.
        assertNull(Meld.findSetCards(cards("c-7", "f-7", J1)));
        assertEquals("[c-7, f-7, k-7, jk1-20]", found(Meld.findSetCards(cards("c-7", "f-7", "k-7", J1))));
        mode(GameType.DEALERS_GAMBLIT, GameType.JokerMode.SPLIT);
        assertNull(Meld.findRunCards(cards("l-5", "l-6", J1)));
    }

    @Test
    public void robotMeldsKeepANaturalSetWhenTheJokerGoesElsewhere() {
        mode(GameType.NORMAL, GameType.JokerMode.DEFAULT);
        ArrayList<CardImage> hand = cards("c-7", "f-7", "k-7", "c-8", "f-8", "k-8", J1);
        // findMelds removes the cards it uses from the hand: seven cards form two melds and leave
        // nothing, so the joker joins one set of three while the other stays natural.
        ArrayList<Meld> melds = Meld.findMelds(hand);
        assertEquals(2, melds.size());
        assertTrue(hand.isEmpty());
    }

    @Test
    public void runOrderAndRangeWithWilds() {
        mode(GameType.NORMAL, GameType.JokerMode.DEFAULT);
        MeldOfCards topRun = meld(2, "l-11", "l-12", "l-13", "l-14", J1);
        // A joker on a J-to-A run cannot go above the ace, so it goes in front as the 10 and the
        // start rank becomes 10.
        assertEquals("[jk1-20, l-11, l-12, l-13, l-14]", found(topRun.getCards()));
        assertEquals(10, topRun.getRankStart());
        MeldOfCards aceLow = meld(2, "l-14", "l-2", "l-3");
        assertEquals(CardImage.FIRST_RANK, aceLow.getRankStart());
        // getAddPosition gives 0 for the low end, 1 for the high end, and -1 where the card cannot
        // go; an ace-low run cannot take a king.
        assertEquals(1, aceLow.getAddPosition(cards("l-4").get(0)));
        assertEquals(-1, aceLow.getAddPosition(cards("l-13").get(0)));
        // Two cards laid off with a wild: the wild fills the gap; two wilds go before an ace-high run.
        aceLow.addCards(null, 2, cards("l-5", J1), 0);
        // The joker stands for the missing 4, so the 5 follows it.
        assertEquals("[l-14, l-2, l-3, jk1-20, l-5]", found(aceLow.getCards()));
        MeldOfCards aceHigh = meld(2, "l-12", "l-13", "l-14");
        aceHigh.addCards(null, 2, cards(J1, J2), 0);
        // Both jokers go below the queen, which moves the start rank from 12 to 10.
        assertEquals(10, aceHigh.getRankStart());
    }

    @Test
    public void layOffPlacements() {
        mode(GameType.NORMAL, GameType.JokerMode.DEFAULT);
        MeldOfCards group = meld(1, "c-5", "f-5", "k-5");
        assertEquals(0, group.getAddPosition(cards("l-5").get(0)));
        assertEquals(-1, group.getAddPosition(cards("l-6").get(0)));
        // findMatchIndex gives -1 when the cards cannot be laid off; the other values are the ones
        // the test pins for each case.
        assertEquals(1, group.findMatchIndex(cards("l-5"), 1));
        assertEquals(-1, group.findMatchIndex(cards("l-5", "l-6"), 1));

        MeldOfCards run = meld(2, "l-4", "l-5", "l-6", "l-7");
        assertEquals(0, run.getAddPosition(cards("l-3").get(0)));
        assertEquals(1, run.getAddPosition(cards("l-8").get(0)));
        assertEquals(-1, run.getAddPosition(cards("c-8").get(0)));
        assertEquals(2, run.findMatchIndex(cards(J1), 1));
        assertEquals(3, run.findMatchIndex(cards("l-8", J1), 1));
        assertEquals(4, run.findMatchIndex(cards("l-3", "l-8"), 1));
        // A second 5 cannot go on a 4-to-7 run.
        assertEquals(-1, run.findMatchIndex(cards("l-5"), 1));
        assertEquals(1, meld(2, "l-14", "l-2", "l-3").findMatchIndex(cards(J1), 1));

        mode(GameType.PERSIAN, GameType.JokerMode.DEFAULT);
        // In PERSIAN mode a joker cannot go on a natural set but can go on a set of jokers.
        assertEquals(-1, meld(1, "c-5", "f-5", "k-5").findMatchIndex(cards(J1), 1));
        assertEquals(0, meld(1, J1, J2, J3).findMatchIndex(cards(J1), 1));

        mode(GameType.DEALERS_GAMBLIT, GameType.JokerMode.DOUBLE);
        assertEquals(-1, meld(2, "l-4", "l-5", "l-6").findMatchIndex(cards(J1), 1));
        MeldOfCards locked = meld(1, "c-7", "f-7", "k-7", J1);
        // A natural set of three 7s with a joker counts double in DOUBLE mode and takes no more
        // cards.
        assertTrue(locked.isDoublePoints());
        assertEquals(-1, locked.findMatchIndex(cards("l-7"), 1));
    }

    @Test
    public void pointsByOwnerAndMode() {
        mode(GameType.NORMAL, GameType.JokerMode.DEFAULT);
        MeldOfCards run = meld(2, "l-4", "l-5", "l-6");
        // The three low cards score 15 for seat 0, which fits the 5 the test expects for the
        // laid-off 7.
        assertEquals(15, run.getPoints()[0]);
        // The 7 is laid off by seat 2, so only seat 2's entry grows and seat 0 keeps 15.
        run.addCards(null, 1, cards("l-7"), 2);
        assertEquals(15, run.getPoints()[0]);
        assertEquals(5, run.getPoints()[2]);
        // A pair of kings with a joker and a Q-K-A run both score 35.
        assertEquals(35, meld(1, "c-13", "f-13", J1).getPoints()[0]);
        assertEquals(35, meld(2, "l-12", "l-13", "l-14").getPoints()[0]);

        mode(GameType.PERSIAN, GameType.JokerMode.DEFAULT);
        MeldOfCards four = meld(1, "c-9", "f-9", "k-9", "l-9");
        // In PERSIAN mode four of a kind counts as a Persian meld and scores 40, while three of a
        // kind does not count as one.
        assertTrue(four.isPersianMeld());
        assertEquals(40, four.getPoints()[0]);
        assertFalse(meld(1, "c-9", "f-9", "k-9").isPersianMeld());
        assertEquals(60, meld(1, J1, J2, J3).getPoints()[0]);
        MeldOfCards team = meld(1, "c-10", "f-10", "k-10");
        // After one card is given to seat 2, seats 0 and 2 must both get the full 30, and seat 1
        // nothing.
        team.getCards().get(0).setUserOfCard(2);
        assertEquals(30, team.getScoreForSeat(0));
        assertEquals(30, team.getScoreForSeat(2));
        assertEquals(0, team.getScoreForSeat(1));

        mode(GameType.DEALERS_GAMBLIT, GameType.JokerMode.DOUBLE);
        // The doubled set of 7s with a joker scores 30 for seat 0.
        assertEquals(30, meld(1, "c-7", "f-7", "k-7", J1).getPoints()[0]);
    }
}
