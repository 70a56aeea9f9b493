/*
 * Finds sets and runs in a hand of CardImage cards, following the game type and joker mode held in
 * GameConfig, and scores the melds that hold jokers. findMelds copies the hand and pulls sets out
 * of the copy, then runs. It reaches the finders through dispatchers that pick a standard, double
 * or split finder. It then hands the hand's jokers to the joker melds, starting with the highest
 * score. Each finder sorts the list it is given in place and returns the first meld it meets, or
 * null. Several finders also read the Playing singleton's taken pile card, its meld type and whose
 * turn it is, so a result depends on that shared state at call time.
 */
package utility;

import com.dorlario.rummy500.Playing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds one meld's card list and its type code; the static methods build these objects from a
 * hand.
 */
public class Meld {

    /**
     * getCards returns this list itself, and buildMelds swaps jokers into it and trims it through
     * that reference.
     */
    protected ArrayList<CardImage> cards;
    /**
     * Type code as read by typeName: 0 until set, 1 for a set of equal ranks, 2 for a run.
     */
    int type;
    boolean valid = false;

    public Meld() {
        this.cards = new ArrayList<>();
        this.type = 0;
    }

    /**
     * Each non-joker adds getCardPoints times a multiplier, and each joker adds 20 in PERSIAN or
     * 15 otherwise, times the same multiplier. Example: a PERSIAN set of four cards worth 5 each
     * scores 4 × 5 × 2 = 40, while a set of three such cards scores 15.
     */
    private static int calculatePoints(Meld meld) {
        ArrayList<CardImage> cardImages = meld.getCards();
        int meldType = meld.getType();

        // multiplier applied to every card of the meld
        int jokerPoint = 1;
        boolean hasJoker = false;
        // PERSIAN doubles only sets of exactly four cards; a PERSIAN run or a three-card set keeps
        // multiplier 1.
        if (GameConfig.getInstance().getGameType() == GameType.PERSIAN && meldType == 1) {
            if (cardImages.size() == 4) {
                jokerPoint = 2;
            }
        } else if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE) {
            jokerPoint = 1;

            // In DEALERS_GAMBLIT with DOUBLE jokers, one joker anywhere doubles every card, and
            // hasJoker then makes the jokers themselves worth 0. Other DEALERS_GAMBLIT modes leave
            // hasJoker false, so their jokers score 15 each.
            for (int i = 0; i < cardImages.size(); i++) {
                if (cardImages.get(i).getRank() == CardImage.JOKER) {
                    jokerPoint = 2;
                    hasJoker = true;
                }
            }

        }
        int meldPoints = 0;
        // Sets and runs are summed by the same steps here; the type only matters for the PERSIAN
        // multiplier above.
        if (meldType != 1) {
            for (int i = 0; i < cardImages.size(); i++) {
                if (cardImages.get(i).getRank() == CardImage.JOKER) {
                    if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && hasJoker) {
                        meldPoints += 0;
                    } else {
                        meldPoints += (GameConfig.getInstance().getGameType() == GameType.PERSIAN ? 20 : 15) * jokerPoint;
                    }
                } else {
                    meldPoints += cardImages.get(i).getCardPoints() * jokerPoint;
                }
            }
        } else {
            for (int i = 0; i < cardImages.size(); i++) {
                if (cardImages.get(i).getRank() == CardImage.JOKER) {
                    if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && hasJoker) {
                        meldPoints += 0;
                    } else {
                        meldPoints += (GameConfig.getInstance().getGameType() == GameType.PERSIAN ? 20 : 15) * jokerPoint;
                    }
                } else {
                    meldPoints += cardImages.get(i).getCardPoints() * jokerPoint;
                }
            }
        }
        return meldPoints;

    }

    /**
     * The hand passed in loses every card that ends up in a returned meld; other cards stay in
     * their order.
     */
    public static ArrayList<Meld> findMelds(ArrayList<CardImage> hand) {
        return buildMelds(hand);
    }

    /**
     * Works on a copy, so the finders' in-place sorting and removals leave the caller's hand alone
     * until the final removeAll. jokerList keeps every joker of the hand, so that each kept joker
     * meld can later get joker objects no other meld holds.
     */
    private static ArrayList<Meld> buildMelds(ArrayList<CardImage> hand) {
        ArrayList<Meld> meldList = new ArrayList<>();
        ArrayList<CardImage> jokerList = new ArrayList<>();
        final ArrayList<CardImage> handCards = new ArrayList<>(hand);
        for (int i = 0; i < handCards.size(); i++) {
            if (handCards.get(i).getRank() == CardImage.JOKER) {
                jokerList.add(handCards.get(i));
            }
        }
        // Sets are drained before runs, so a card that fits either goes to a set. Outside PERSIAN,
        // jokers stay in handCards after a meld claims them, so one joker object can show up in
        // several melds until the handout below.
        while (true) {
            ArrayList<CardImage> setCards = findSetCards(handCards);
            if (setCards != null) {
                for (int i = 0; i < setCards.size(); i++) {
                    if (!(setCards.get(i).getRank() == CardImage.JOKER && GameConfig.getInstance().getGameType() != GameType.PERSIAN)) {
                        handCards.remove(setCards.get(i));
                    }
                }
                Meld meld = new Meld();
                meld.setCards(setCards);
                meld.setType(1);
                meldList.add(meld);
            } else {
                break;
            }
        }
        // Runs are searched only among the cards that no set took.
        while (true) {
            ArrayList<CardImage> runCards = findRunCards(handCards);
            if (runCards != null) {
                for (int i = 0; i < runCards.size(); i++) {
                    if (!(runCards.get(i).getRank() == CardImage.JOKER && GameConfig.getInstance().getGameType() != GameType.PERSIAN)) {
                        handCards.remove(runCards.get(i));
                    }
                }
                Meld meld = new Meld();
                meld.setCards(runCards);
                meld.setType(2);
                meldList.add(meld);
            } else {
                break;
            }
        }
        ArrayList<Meld> jokerMelds = new ArrayList<>();
        boolean withJoker = false;
        // -1 means no meld with a joker has been found.
        int meldpos = -1;
        // Find the first meld holding a joker. The loop below moves each such meld into
        // jokerMelds, keeping their order.
        for (int meldIndex = 0; meldIndex < meldList.size(); meldIndex++) {
            for (int cardIndex = 0; cardIndex < meldList.get(meldIndex).getCards().size(); cardIndex++) {
                if (meldList.get(meldIndex).getCards().get(cardIndex).getRank() == CardImage.JOKER) {
                    withJoker = true;
                    meldpos = meldIndex;
                    break;
                }
            }
            if (withJoker) {
                break;
            }
        }
        // Removing the found meld shifts the later melds left, so each pass searches again from
        // index 0 over what is left.
        while (meldpos != -1) {
            jokerMelds.add(meldList.remove(meldpos));
            meldpos = -1;
            withJoker = false;
            for (int meldIndex = 0; meldIndex < meldList.size(); meldIndex++) {
                for (int cardIndex = 0; cardIndex < meldList.get(meldIndex).getCards().size(); cardIndex++) {
                    if (meldList.get(meldIndex).getCards().get(cardIndex).getRank() == CardImage.JOKER) {
                        meldpos = meldIndex;
                        withJoker = true;
                        break;
                    }
                }
                if (withJoker) {
                    break;
                }
            }
        }
        // Scores are taken while melds may still share joker objects. MeldAndPoints sorts the
        // highest score first, and Collections.sort is stable, so melds with equal scores keep
        // their order.
        ArrayList<MeldAndPoints> scoredJokerMelds = new ArrayList<>();
        for (int i = 0; i < jokerMelds.size(); i++) {
            scoredJokerMelds.add(new MeldAndPoints(jokerMelds.get(i), calculatePoints(jokerMelds.get(i))));
        }
        Collections.sort(scoredJokerMelds);
        for (int meldIndex = 0; meldIndex < scoredJokerMelds.size(); meldIndex++) {
            int jokerCount = 0;
            for (int cardIndex = 0; cardIndex < scoredJokerMelds.get(meldIndex).getMeld().getCards().size(); cardIndex++) {
                if (scoredJokerMelds.get(meldIndex).getMeld().getCards().get(cardIndex).getRank() == CardImage.JOKER) {
                    jokerCount++;
                }
            }
            // A joker meld that finds too few jokers left keeps its other cards when its jokers sit
            // only at its ends and at least three cards remain. Otherwise it is dropped from the
            // result, and its cards stay in the hand.
            if (jokerCount > 0) {
                // With enough jokers left, each joker slot, read left to right, takes the next
                // unused joker from jokerList. Example: with J1 and J2 left, a 40-point meld with
                // one joker gets J1 and a 30-point meld with one joker gets J2, so a third joker
                // meld finds the list empty.
                if (jokerList.size() >= jokerCount) {
                    int cardIndex = 0;
                    while (cardIndex < scoredJokerMelds.get(meldIndex).getMeld().getCards().size() && jokerList.size() > 0) {
                        if (scoredJokerMelds.get(meldIndex).getMeld().getCards().get(cardIndex).getRank() == CardImage.JOKER) {
                            scoredJokerMelds.get(meldIndex).getMeld().getCards().set(cardIndex, jokerList.remove(0));
                        }
                        cardIndex++;
                    }
                    meldList.add(scoredJokerMelds.get(meldIndex).getMeld());
                } else if (scoredJokerMelds.get(meldIndex).getMeld().getCards().size() > 3) {
                    int cardCount = scoredJokerMelds.get(meldIndex).getMeld().getCards().size();
                    int jokersAtStart = 0;
                    int jokersAtEnd = 0;
                    int jokersInMiddle = 0;
                    // Counts the unbroken run of jokers at the front.
                    for (int i = 0; i < cardCount; i++) {
                        if (scoredJokerMelds.get(meldIndex).getMeld().getCards().get(i).getRank() != CardImage.JOKER) {
                            break;
                        }
                        jokersAtStart++;
                    }
                    // Counts the unbroken run of jokers at the back.
                    for (int i = cardCount - 1; i >= 0; i--) {
                        if (scoredJokerMelds.get(meldIndex).getMeld().getCards().get(i).getRank() != CardImage.JOKER) {
                            break;
                        }
                        jokersAtEnd++;
                    }
                    for (int i = cardCount - 2; i > 0; i--) {
                        if (scoredJokerMelds.get(meldIndex).getMeld().getCards().get(i).getRank() != CardImage.JOKER) {
                            break;
                        }
                        jokersInMiddle++;
                    }
                    // Example: J, 5, 6, 7, J with jokerCount 2 gives 1 + 1 == 2 and 5 − 2 = 3
                    // other cards, so it is kept as 5, 6, 7. By contrast 5, J, 7, 8 has its joker
                    // inside and is dropped.
                    if (jokersAtStart + jokersAtEnd == jokerCount && cardCount - jokerCount >= 3) {
                        while (jokersAtStart > 0) {
                            // Front jokers go first; the end loop then reads the shortened size,
                            // which still points at the last card.
                            scoredJokerMelds.get(meldIndex).getMeld().getCards().remove(0);
                            jokersAtStart--;
                        }
                        while (jokersAtEnd > 0) {
                            scoredJokerMelds.get(meldIndex).getMeld().getCards().remove(scoredJokerMelds.get(meldIndex).getMeld().getCards().size() - 1);
                            jokersAtEnd--;
                        }
                        meldList.add(scoredJokerMelds.get(meldIndex).getMeld());
                    }
                }
            }
        }
        // removeAll takes out every hand element equal to a meld card. The jokers handed out from
        // jokerList came from this hand, so they are removed as well.
        for (int i = 0; i < meldList.size(); i++) {
            hand.removeAll(meldList.get(i).getCards());
        }
        return meldList;
    }

    /**
     * PERSIAN, and DEALERS_GAMBLIT with SPLIT, use the joker-free finder, and DEALERS_GAMBLIT with
     * DOUBLE uses the double finder. Every other case, WILD included, uses the standard finder.
     */
    public static ArrayList<CardImage> findRunCards(ArrayList<CardImage> handcard) {
        if (GameConfig.getInstance().getGameType() != GameType.PERSIAN) {
            if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE) {
                return findRunCardsDouble(handcard);
            }
            if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT) {
                return findRunCardsSplit(handcard);
            }
            if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.WILD) {
                return findRunCardsStandard(handcard);
            }
            return findRunCardsStandard(handcard);
        }
        return findRunCardsSplit(handcard);
    }

    /**
     * Scans the hand after its natural sort for the first stretch of one suit with consecutive
     * ranks. Jokers fill a one-rank gap or extend the top, or join a same-suit ace to make a low
     * run from TWO or THREE. A run is found only when the sort puts its cards next to each other
     * in rising rank.
     */
    public static ArrayList<CardImage> findRunCardsStandard(ArrayList<CardImage> handcard) {
        int jokercount = countJokers(handcard);
        Collections.sort(handcard);
        ArrayList<CardImage> segments = new ArrayList<>();
        String samesuit = "";
        // jokers still available to fill gaps in the current run
        int lastsamejoker = jokercount;
        // Length of the current stretch, counting the jokers added to it.
        int samecount = 0;
        // Rank of the last card in the stretch; -1 means no stretch has started yet.
        int samerank = -1;
        // jokers taken so far from the end of the sorted hand
        int jokerusedcount = 0;
        for (int j = 0; j < handcard.size(); j++) {
            CardImage cardImage = handcard.get(j);
            if (samerank == -1) {
                samerank = cardImage.getRank();
                samecount++;
                samesuit = cardImage.getSuit();
                segments.add(cardImage);
            } else if (cardImage.getSuit().contentEquals(samesuit) && cardImage.getRank() == samerank + 1) {
                samerank = cardImage.getRank();
                samecount++;
                segments.add(cardImage);
            } else {
                // A stretch long enough to close: one that starts at TWO gets the matching ace in
                // front if the hand has it, and the stretch is returned either way.
                if (samecount >= 3) {
                    if (segments.size() > 0 && segments.get(0).getRank() == CardImage.TWO) {
                        for (int aceIndex = 0; aceIndex < handcard.size(); aceIndex++) {
                            if (handcard.get(aceIndex).getRank() == CardImage.ACE
                                    && handcard.get(aceIndex).getSuit().contentEquals(segments.get(0).getSuit())
                                    && !segments.contains(handcard.get(aceIndex))) {
                                segments.add(0, handcard.get(aceIndex));
                                return segments;
                            }
                        }
                    }
                    return segments;
                }
                // Two cards from TWO plus the ace of their suit make a three-card low run.
                if (samecount >= 2 && segments.size() > 0 && segments.get(0).getRank() == CardImage.TWO) {
                    for (int aceIndex = 0; aceIndex < handcard.size(); aceIndex++) {
                        if (handcard.get(aceIndex).getRank() == CardImage.ACE
                                && handcard.get(aceIndex).getSuit().contentEquals(segments.get(0).getSuit())
                                && !segments.contains(handcard.get(aceIndex))) {
                            segments.add(0, handcard.get(aceIndex));
                            return segments;
                        }
                    }
                }
                // A stretch from THREE gets the suit's ace and the first joker in the hand in
                // front of it, with the joker between ace and THREE. Even a lone THREE yields ace,
                // joker, THREE.
                if (segments.size() > 0 && segments.get(0).getRank() == CardImage.THREE && lastsamejoker > 0) {
                    for (int aceIndex = 0; aceIndex < handcard.size(); aceIndex++) {
                        if (handcard.get(aceIndex).getRank() == CardImage.ACE
                                && handcard.get(aceIndex).getSuit().contentEquals(segments.get(0).getSuit())
                                && !segments.contains(handcard.get(aceIndex))) {
                            for (int jokerIndex = 0; jokerIndex < handcard.size(); jokerIndex++) {
                                if (handcard.get(jokerIndex).getRank() == CardImage.JOKER) {
                                    segments.add(0, handcard.get(jokerIndex));
                                    segments.add(0, handcard.get(aceIndex));
                                    return segments;
                                }
                            }
                        }
                    }
                }
                // From TWO, the ace goes in front and a joker at the end, so a lone TWO yields
                // ace, TWO, joker.
                if (segments.size() > 0 && segments.get(0).getRank() == CardImage.TWO && lastsamejoker > 0) {
                    for (int aceIndex = 0; aceIndex < handcard.size(); aceIndex++) {
                        if (handcard.get(aceIndex).getRank() == CardImage.ACE
                                && handcard.get(aceIndex).getSuit().contentEquals(segments.get(0).getSuit())
                                && !segments.contains(handcard.get(aceIndex))) {
                            for (int jokerIndex = 0; jokerIndex < handcard.size(); jokerIndex++) {
                                if (handcard.get(jokerIndex).getRank() == CardImage.JOKER) {
                                    segments.add(0, handcard.get(aceIndex));
                                    segments.add(handcard.get(jokerIndex));
                                    return segments;
                                }
                            }
                        }
                    }
                }
                // The breaking card itself is a joker here and goes in front of the THREE.
                if (samecount >= 2 && segments.size() > 0 && segments.get(0).getRank() == CardImage.THREE
                        && handcard.get(j).getRank() == CardImage.JOKER) {
                    segments.add(0, handcard.get(j));
                    return segments;
                }
                if (lastsamejoker > 0) {
                    // A one-rank gap in the same suit is filled by the card counted back from the
                    // end of the sorted hand. The breaking card then joins and the scan goes on.
                    // Example: hearts 5, 6, then hearts 8 gives 5, 6, joker, 8 with samecount 4.
                    // The j + 1 < size test keeps the last card out of this case.
                    if (j + 1 < handcard.size() && handcard.get(j).getRank() == samerank + 2
                            && handcard.get(j).getSuitInt() == segments.get(0).getSuitInt()) {
                        jokerusedcount++;
                        lastsamejoker--;
                        segments.add(handcard.get(handcard.size() - jokerusedcount));
                        segments.add(handcard.get(j));
                        samerank = handcard.get(j).getRank();
                        samecount += 2;
                        continue;
                    }
                    // A same-suit ace after a stretch that ends at THREE joins with a joker
                    // between them. samecount then reaches at least three, so this returns.
                    if (handcard.get(j).getRank() == CardImage.ACE && samerank == CardImage.THREE && handcard.get(j).getSuit().equals(samesuit)) {
                        jokerusedcount++;
                        lastsamejoker--;
                        segments.add(handcard.get(handcard.size() - jokerusedcount));
                        segments.add(handcard.get(j));
                        samerank = handcard.get(j).getRank();
                        samecount += 2;
                        if (samecount >= 3) {
                            return segments;
                        }
                    }
                }
                // Otherwise one joker extends the top of a stretch of two or more. samecount then
                // reaches at least three, so this branch returns.
                if (lastsamejoker > 0 && samecount >= 2) {
                    samerank++;
                    samecount++;
                    jokerusedcount++;
                    lastsamejoker--;
                    segments.add(handcard.get(handcard.size() - jokerusedcount));
                    if (samecount >= 3) {
                        return segments;
                    }
                } else {
                    // No joker use fits, so the breaking card starts a new stretch and the full
                    // joker count is free again.
                    samerank = cardImage.getRank();
                    samesuit = cardImage.getSuit();
                    segments.clear();
                    segments.add(cardImage);
                    lastsamejoker = jokercount;
                    samecount = 1;
                    jokerusedcount = 0;
                }
            }
        }
        // A stretch still open when the hand runs out counts if it has three or more cards; no ace
        // or joker is added here.
        if (samecount >= 3) {
            return segments;
        }
        return null;
    }

    /**
     * Looks for runs without filling gaps. The first joker found before sorting is only ever added
     * to the top of a run of three or more real cards. It is added when the run's top rank is at
     * least 8 or, for a run closed mid-scan, when Playing reports isBottomTurn.
     */
    private static ArrayList<CardImage> findRunCardsDouble(ArrayList<CardImage> handcard) {
        CardImage joker = null;
        for (int i = 0; i < handcard.size(); i++) {
            if (handcard.get(i).getRank() == CardImage.JOKER) {
                joker = handcard.get(i);
                break;
            }
        }
        Collections.sort(handcard);
        ArrayList<CardImage> segments = new ArrayList<>();
        String samesuit = "";
        int samecount = 0;
        int samerank = -1;
        for (int k = 0; k < handcard.size(); k++) {
            CardImage cardImage = handcard.get(k);
            if (samerank == -1) {
                samerank = cardImage.getRank();
                samecount++;
                samesuit = cardImage.getSuit();
                segments.add(cardImage);
            } else if (cardImage.getSuit().contentEquals(samesuit) && cardImage.getRank() == samerank + 1) {
                samerank = cardImage.getRank();
                samecount++;
                segments.add(cardImage);
            } else {
                if (samecount >= 3) {
                    // The joker is added before the ace check, and the ace goes in at index 0, so
                    // the check below still reads the run's first real card.
                    if ((samerank >= 8 || Playing.getInstance().isBottomTurn) && joker != null && !segments.contains(joker)) {
                        segments.add(joker);
                    }
                    if (segments.size() > 0 && segments.get(0).getRank() == CardImage.TWO) {
                        for (int aceIndex = 0; aceIndex < handcard.size(); aceIndex++) {
                            if (handcard.get(aceIndex).getRank() == CardImage.ACE
                                    && handcard.get(aceIndex).getSuit().contentEquals(segments.get(0).getSuit())
                                    && !segments.contains(handcard.get(aceIndex))) {
                                segments.add(0, handcard.get(aceIndex));
                                return segments;
                            }
                        }
                    }
                    return segments;
                }
                // Two cards from TWO plus the suit's ace make a three-card run, with no joker.
                if (samecount >= 2 && segments.size() > 0 && segments.get(0).getRank() == CardImage.TWO) {
                    for (int aceIndex = 0; aceIndex < handcard.size(); aceIndex++) {
                        if (handcard.get(aceIndex).getRank() == CardImage.ACE
                                && handcard.get(aceIndex).getSuit().contentEquals(segments.get(0).getSuit())
                                && !segments.contains(handcard.get(aceIndex))) {
                            segments.add(0, handcard.get(aceIndex));
                            return segments;
                        }
                    }
                }
                samerank = cardImage.getRank();
                samesuit = cardImage.getSuit();
                segments.clear();
                segments.add(cardImage);
                samecount = 1;
            }
        }
        // A run that reaches the end of the hand takes the joker only by the rank test;
        // isBottomTurn is not read here.
        if (samecount >= 3) {
            if (samerank >= 8 && joker != null && !segments.contains(joker)) {
                segments.add(joker);
            }
            return segments;
        }
        return null;
    }

    /**
     * Run finder with no joker handling. A stretch of two or more from TWO is tried with the
     * suit's ace before the length test, so A, 2, 3, 4 wins over 2, 3, 4.
     */
    private static ArrayList<CardImage> findRunCardsSplit(ArrayList<CardImage> handcard) {
        Collections.sort(handcard);
        ArrayList<CardImage> segments = new ArrayList<>();
        int samerank = -1;
        String samesuit = "";
        int samecount = 0;
        for (int i = 0; i < handcard.size(); i++) {
            if (samerank == -1) {
                samerank = handcard.get(i).getRank();
                samecount++;
                samesuit = handcard.get(i).getSuit();
                segments.add(handcard.get(i));
            } else if (handcard.get(i).getSuit().contentEquals(samesuit) && handcard.get(i).getRank() == samerank + 1) {
                samerank = handcard.get(i).getRank();
                samecount++;
                segments.add(handcard.get(i));
            } else {
                if (samecount >= 2 && segments.size() > 0 && segments.get(0).getRank() == CardImage.TWO) {
                    for (int j = 0; j < handcard.size(); j++) {
                        if (handcard.get(j).getRank() == CardImage.ACE
                                && handcard.get(j).getSuit().contentEquals(segments.get(0).getSuit())
                                && !segments.contains(handcard.get(j))) {
                            segments.add(0, handcard.get(j));
                            return segments;
                        }
                    }
                }
                if (samecount >= 3) {
                    return segments;
                }
                samerank = handcard.get(i).getRank();
                samecount = 1;
                samesuit = handcard.get(i).getSuit();
                segments.clear();
                segments.add(handcard.get(i));
            }
        }
        // A run that ends at the last card is returned without the ace check.
        if (samecount >= 3) {
            return segments;
        }
        return null;
    }

    /**
     * Same dispatch as findRunCards, choosing among the standard, double and split set finders.
     */
    public static ArrayList<CardImage> findSetCards(ArrayList<CardImage> handcard) {
        if (GameConfig.getInstance().getGameType() != GameType.PERSIAN) {
            if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE) {
                return findSetCardsDouble(handcard);
            }
            if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT) {
                return findSetCardsSplit(handcard);
            }
            if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.WILD) {
                return findSetCardsStandard(handcard);
            }
            return findSetCardsStandard(handcard);
        }
        return findSetCardsSplit(handcard);
    }

    /**
     * Returns the first group of three or more equal ranks, or a pair or triple plus one extra
     * card, or null. handcard is sorted and rotated in place.
     */
    private static ArrayList<CardImage> findSetCardsStandard(ArrayList<CardImage> handcard) {
        // The count is taken before sorting because it sets how many times the list is rotated
        // below.
        int jokercount = countJokers(handcard);
        // Sorts by rank only, highest first. Collections.sort is stable, so cards of equal rank
        // keep their earlier order.
        Collections.sort(handcard, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage left, CardImage right) {
                if (left == null || right == null) {
                    return 0;
                }
                if (left.getRank() > right.getRank()) {
                    return -1;
                }
                if (left.getRank() < right.getRank()) {
                    return 1;
                }
                return 0;
            }
        });
        // rotate the list left once per joker
        int j = 0;
        // Each pass swaps the first card down to the last slot, so the first jokercount cards move
        // to the tail in order. Example: a, b, c, d with two jokers becomes c, d, a, b.
        while (j < jokercount) {
            int i = 0;
            while (i < handcard.size() - 1) {
                Collections.swap(handcard, i, i + 1);
                i++;
            }
            j++;
        }
        ArrayList<CardImage> segments = new ArrayList<>();
        int samerank = -1;
        int samecount = 0;
        for (int i = 0; i < handcard.size(); i++) {
            CardImage cardImage = handcard.get(i);
            // A card that compares equal to Playing.takenPileCard is skipped, unless no card is
            // selected or pileCardMeldType is 1.
            if (Playing.getInstance().takenPileCard == null || cardImage.compareTo(Playing.getInstance().takenPileCard) != 0 || Playing.getInstance().pileCardMeldType == 1) {
                if (samerank == -1) {
                    samerank = cardImage.getRank();
                    samecount++;
                    segments.add(cardImage);
                } else if (cardImage.getRank() == samerank) {
                    samecount++;
                    segments.add(cardImage);
                } else if (jokercount > 0 && samecount >= 2 && samecount <= 3) {
                    segments.add(handcard.get(handcard.size() - 1));
                    return segments;
                } else if (samecount >= 3) {
                    return segments;
                } else {
                    // A group too small to use is dropped, and the breaking card starts a new one.
                    samerank = cardImage.getRank();
                    segments.clear();
                    segments.add(cardImage);
                    samecount = 1;
                }
            }
        }
        // A group that reaches the end of the list gets no extra card.
        if (samecount >= 3) {
            return segments;
        }
        return null;
    }

    /**
     * Works like the standard set finder but with no rotation and no pair completion, so only a
     * group of three or more counts. The first joker seen before sorting is added when the group's
     * rank is at least 7 or, for a group closed mid-scan, when Playing reports isBottomTurn.
     */
    private static ArrayList<CardImage> findSetCardsDouble(ArrayList<CardImage> handcard) {
        CardImage joker = null;
        for (int i = 0; i < handcard.size(); i++) {
            if (handcard.get(i).getRank() == CardImage.JOKER) {
                joker = handcard.get(i);
                break;
            }
        }
        Collections.sort(handcard, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage left, CardImage right) {
                if (left == null || right == null) {
                    return 0;
                }
                if (left.getRank() > right.getRank()) {
                    return -1;
                }
                if (left.getRank() < right.getRank()) {
                    return 1;
                }
                return 0;
            }
        });
        ArrayList<CardImage> segments = new ArrayList<>();
        int samerank = -1;
        int samecount = 0;
        for (int i = 0; i < handcard.size(); i++) {
            CardImage cardImage = handcard.get(i);
            // Skips takenPileCard under the same test as the standard set finder.
            if (Playing.getInstance().takenPileCard == null || cardImage.compareTo(Playing.getInstance().takenPileCard) != 0 || Playing.getInstance().pileCardMeldType == 1) {
                if (samerank == -1) {
                    samerank = cardImage.getRank();
                    samecount++;
                    segments.add(cardImage);
                } else if (cardImage.getRank() == samerank) {
                    samecount++;
                    segments.add(cardImage);
                } else if (samecount >= 3) {
                    if ((samerank >= 7 || Playing.getInstance().isBottomTurn) && joker != null && !segments.contains(joker)) {
                        segments.add(joker);
                    }
                    return segments;
                } else {
                    samerank = cardImage.getRank();
                    segments.clear();
                    segments.add(cardImage);
                    samecount = 1;
                }
            }
        }
        // At the end of the list the joker is added only by the rank test.
        if (samecount >= 3) {
            if (samerank >= 7 && joker != null && !segments.contains(joker)) {
                segments.add(joker);
            }
            return segments;
        }
        return null;
    }

    /**
     * Joker-free set finder used by PERSIAN and SPLIT mode. It skips takenPileCard in the same way
     * as the other set finders.
     */
    private static ArrayList<CardImage> findSetCardsSplit(ArrayList<CardImage> handcard) {
        Collections.sort(handcard, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage left, CardImage right) {
                if (left == null || right == null) {
                    return 0;
                }
                if (left.getRank() > right.getRank()) {
                    return -1;
                }
                if (left.getRank() < right.getRank()) {
                    return 1;
                }
                return 0;
            }
        });
        ArrayList<CardImage> segments = new ArrayList<>();
        int samerank = -1;
        int samecount = 0;
        // Ranks are scanned from highest to lowest, so the highest-ranked group of three or more
        // is returned first.
        for (int i = 0; i < handcard.size(); i++) {
            CardImage cardImage = handcard.get(i);
            if (Playing.getInstance().takenPileCard == null || cardImage.compareTo(Playing.getInstance().takenPileCard) != 0 || Playing.getInstance().pileCardMeldType == 1) {
                if (samerank == -1) {
                    samerank = cardImage.getRank();
                    samecount++;
                    segments.add(cardImage);
                } else if (cardImage.getRank() == samerank) {
                    samecount++;
                    segments.add(cardImage);
                } else if (samecount >= 3) {
                    return segments;
                } else {
                    samerank = cardImage.getRank();
                    segments.clear();
                    segments.add(cardImage);
                    samecount = 1;
                }
            }
        }
        if (samecount >= 3) {
            return segments;
        }
        return null;
    }

    /**
     * Counts cards whose rank is CardImage.JOKER; returns 0 for an empty hand.
     */
    private static int countJokers(ArrayList<CardImage> handCard) {
        int jokerCount = 0;
        for (int i = 0; i < handCard.size(); i++) {
            if (handCard.get(i).getRank() == CardImage.JOKER) {
                jokerCount++;
            }
        }
        return jokerCount;
    }

    /**
     * Private, so only this class sets the type; buildMelds uses 1 for sets and 2 for runs.
     */
    private void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list, not a copy; buildMelds edits melds through it.
     */
    public ArrayList<CardImage> getCards() {
        return this.cards;
    }

    public int getType() {
        return this.type;
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Stores the given list itself, so later changes to that list show in the meld.
     */
    public void setCards(ArrayList<CardImage> cards) {
        this.cards = cards;
    }

    @Override
    public String toString() {
        return "ItemMeld{cards=" + this.cards.toString() + ", typeOfCards=" + typeName(this.type) + '}';
    }

    /**
     * Maps codes 0 to 5 to labels and any other code to a single space; this class itself only
     * assigns 0, 1 and 2.
     */
    private String typeName(int type) {
        if (type == 0) {
            return "DEFAULT";
        }
        if (type == 1) {
            return "SAME";
        }
        if (type == 2) {
            return "RUN";
        }
        if (type == 3) {
            return "WITH_JOKER";
        }
        if (type == 4) {
            return "Gamblit_SAME";
        }
        if (type != 5) {
            return " ";
        }
        return "Gamblit_RUN";
    }

    /**
     * Pairs a meld with its score so that buildMelds can order the joker melds by points.
     */
    static class MeldAndPoints implements Comparable<MeldAndPoints> {
        Meld meld;
        int points;

        public MeldAndPoints(Meld meld, int points) {
            this.meld = meld;
            this.points = points;
        }

        @Override
        public int compareTo(MeldAndPoints other) {
            if (getPoints() > other.getPoints()) {
                return -1;
            }
            return getPoints() < other.getPoints() ? 1 : 0;
        }

        public Meld getMeld() {
            return this.meld;
        }

        public int getPoints() {
            return this.points;
        }

        @Override
        public String toString() {
            return "MeldAndPoints{meld=" + this.meld + ", Points=" + this.points + '}';
        }
    }
}
