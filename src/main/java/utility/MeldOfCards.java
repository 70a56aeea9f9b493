/*
 * Models one meld on the table: a same-rank group when type is 1, and a run in one suit for the
 * other types the checks accept. It keeps the meld's rank span, its run suit and the labels shown
 * on its wild cards. The constructor and assignWildCardRanks derive rankStart, rankEnd and
 * meldSuit from the card order and give wilds display values. The lay-off checks (getAddPosition,
 * canAddToMeld, getAddOption, getAddValidity, findMatchIndex) turn a card or selection into a
 * placement code that addCards applies. Placements 2 and 3 first run an on-screen choice, where
 * each click fixes one wild until commitSuggestion or commitPairSuggestion moves the real cards in
 * and updates the hand. computePoints and getScoreForSeat score the meld per owner and per seat,
 * and toJson and fromJson save and restore it.
 */
package utility;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlario.rummy500.Playing;
import com.dorlario.rummy500.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cards, type and valid are inherited from Meld; every rule below reads them, with type 1 taking
 * the group branches and the other types the run branches.
 */
public class MeldOfCards extends Meld {

    /**
     * First rank of the span, -1 until a constructor branch sets it. For a group it holds the
     * shared rank; for a run it is the first position's rank, where each leading wild counts as
     * one rank.
     */
    private int rankStart = -1;
    /**
     * Last rank of the span, -1 until set; addCards, both commit methods and assignWildCardRanks
     * move it as cards are laid off at the end.
     */
    private int rankEnd = -1;

    //for Persian
    private boolean persianMeld = false;

    /**
     * Suit code of a run, compared with contentEquals in the lay-off checks and used as the prefix
     * of every run display value. The default group branch never sets it, so it stays null there.
     */
    private String meldSuit = null;

    private ArrayList<CardImage> suggestionViews;
    /**
     * Option cards shown in linSuggestion; it must be empty before showSuggestionOptions fills it,
     * because click listeners are attached by index.
     */
    private ArrayList<CardImage> suggestionRow;
    /**
     * Frame that draws this meld; both commit methods call relayout on it, so setMeldFrame must
     * run before a suggestion is committed.
     */
    private MeldFrame meldFrame;
    /**
     * The caller's list of selected cards for a single-end suggestion, indexed like
     * suggestionViews. commitSuggestion moves these into the meld.
     */
    private ArrayList<CardImage> sourceCards;
    /**
     * The caller's front and end lists from a split, kept by reference so commitPairSuggestion
     * inserts the real cards and applyPairSuggestionCard can move a card from the end list to the
     * front list.
     */
    private ArrayList<CardImage> extraLeftCards;
    private ArrayList<CardImage> extraRightCards;


    /**
     * Derives rankStart, rankEnd and meldSuit from the card order. In the default group and run
     * branches it also labels wilds, and the run branch can reorder the list. The list is stored
     * by reference, so the caller and this meld share later changes. Every branch reads
     * cards.get(0), so cards must not be empty; suitName is read only by the default group branch.
     */
    public MeldOfCards(ArrayList<CardImage> cards, int typeOfCard, String suitName) {
        this.cards = cards;
        type = typeOfCard;
        if (typeOfCard == 1) {
            // Persian groups: persianMeld marks a group of exactly four cards, which computePoints
            // doubles.
            if (GameConfig.getInstance().getGameType() == GameType.PERSIAN) {
                persianMeld = cards.size() == 4;

                // A group made only of wilds gets WILD_RANK at both ends, which getAddPosition and
                // the Persian split checks test before accepting another wild.
                boolean isAllWild = true;
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).getRank() != CardImage.WILD_RANK) {
                        isAllWild = false;
                    }
                }
                if (isAllWild) {
                    rankEnd = rankStart = CardImage.WILD_RANK;       //wild
                    meldSuit = cards.get(0).getSuit();
                } else {
                    // With normal cards the ends come from the first and last card as given.
                    rankStart = cards.get(0).getRank();
                    rankEnd = cards.get(cards.size() - 1).getRank();
                    meldSuit = cards.get(0).getSuit();
                }
            } else {


                // Dealer's Gamblit with double jokers: any wild sets valid, which doubles the
                // meld's points, zeroes its wilds in computePoints and makes canAddToMeld refuse
                // more cards; both ends then take the first card's rank.
                if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE) {


                    boolean hasWild = false;
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getRank() == CardImage.WILD_RANK) {
                            hasWild = true;
                            break;
                        }
                    }

                    if (hasWild) {

                        rankStart = cards.get(0).getRank();
                        rankEnd = cards.get(0).getRank();

                        meldSuit = cards.get(0).getSuit();
                        valid = true;
                    } else {


                        // Without a wild the ends come from the first and last card.
                        rankStart = cards.get(0).getRank();
                        rankEnd = cards.get(cards.size() - 1).getRank();
                        meldSuit = cards.get(0).getSuit();
                    }


                } else {

                    // Default group: the shared rank is that of the first normal card; if every
                    // card is wild it stays 0.
                    rankStart = 0;
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getRank() != CardImage.WILD_RANK) {
                            rankStart = cards.get(i).getRank();
                            break;
                        }
                    }

                    // A group spans a single rank, so both ends hold it.
                    rankEnd = rankStart;

                    // With a saved suit (fromJson passes the SUIT key) only the first wild is
                    // labeled, since givenSuits holds that one suit and idx stops after it.
                    if (suitName != null) {
                        ArrayList<String> givenSuits = new ArrayList<>();
                        givenSuits.add(suitName);

                        int idx = 0;
                        for (int i = 0; i < cards.size(); i++) {
                            if (cards.get(i).getRank() == CardImage.WILD_RANK) {
                                if (idx < givenSuits.size()) {
                                    cards.get(i).setDisplayValue(givenSuits.get(idx) + "-" + rankStart);
                                    idx++;
                                }
                            }
                        }
                    } else {
                        // Without a saved suit, wilds take the suit codes that no normal card of
                        // the group holds, in the listed order.
                        String[] allSuits = {"c", "f", "k", "l"};

                        ArrayList<String> freeSuits = new ArrayList<>(Arrays.asList(allSuits));

                        // drop the suits already held by normal cards of the meld
                        for (Iterator<String> iterator = freeSuits.iterator(); iterator.hasNext(); ) {
                            String value = iterator.next();
                            for (int i = 0; i < cards.size(); i++) {
                                if (cards.get(i).getRank() != CardImage.WILD_RANK) {
                                    if (value.contentEquals(cards.get(i).getSuit())) {

                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                        }

                        // Example: a group of 7s with normal cards in c and k plus two wilds
                        // leaves freeSuits [f, l], so the wilds show f-7 and l-7. Wilds beyond the
                        // number of free suits are not labeled here.
                        int index = 0;
                        for (int i = 0; i < cards.size(); i++) {
                            if (cards.get(i).getRank() == CardImage.WILD_RANK) {
                                if (index < freeSuits.size()) {

                                    cards.get(i).setDisplayValue(freeSuits.get(index) + "-" + rankStart);
                                    index++;
                                }
                            }
                        }
                    }
                }
            }

        } else {
            //for Persian
            if (GameConfig.getInstance().getGameType() == GameType.PERSIAN) {
                // Persian runs: ends and suit come from the first and last card, so the list is
                // taken to be in rank order.
                rankStart = cards.get(0).getRank();
                rankEnd = cards.get(cards.size() - 1).getRank();
                meldSuit = cards.get(0).getSuit();
            } else {


                // Dealer's Gamblit double jokers on a run: a wild sets valid, and rankEnd is read
                // from the card before the last, so the last position is left out of the span.
                if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE) {

                    boolean hasWild = false;
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getRank() == CardImage.WILD_RANK) {
                            hasWild = true;
                            break;
                        }
                    }

                    if (hasWild) {

                        rankStart = cards.get(0).getRank();
                        rankEnd = cards.get(cards.size() - 2).getRank();
                        meldSuit = cards.get(0).getSuit();
                        valid = true;
                    } else {

                        // No wild: ends from the first and last card.
                        rankStart = cards.get(0).getRank();
                        rankEnd = cards.get(cards.size() - 1).getRank();
                        meldSuit = cards.get(0).getSuit();
                    }


                } else {


                    // Right-to-left scan: each normal card resets rankStart to its rank and each
                    // wild lowers it by one, so leading wilds count below the first normal card.
                    // Example: [wild, 5, 6] gives 6, then 5, then 4. meldSuit becomes the first
                    // suit met from the right that is none of the three joker suits.
                    for (int i = cards.size() - 1; i >= 0; i--) {
                        if (cards.get(i).getRank() != CardImage.WILD_RANK) {
                            rankStart = cards.get(i).getRank();
                        } else {
                            rankStart--;
                        }
                        if (meldSuit == null && !cards.get(i).getSuit().contentEquals(CardImage.JOKER_SUIT_FIRST) && !cards.get(i).getSuit().contentEquals(CardImage.JOKER_SUIT_SECOND) && !cards.get(i).getSuit().contentEquals(CardImage.JOKER_SUIT_THIRD)) {
                            meldSuit = cards.get(i).getSuit();
                        }
                    }

                    // Leading wilds can push the count below zero, so it is floored at 0.
                    if (rankStart < 0)
                        rankStart = 0;

                    // Rank 1 is stored as FIRST_RANK, the value the FIRST_RANK tests elsewhere
                    // compare against.
                    if (rankStart == 1)
                        rankStart = CardImage.FIRST_RANK;

                    // Left-to-right mirror of the scan above, where each trailing wild adds one.
                    // Example: [5, 6, wild] gives rankEnd 7.
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getRank() != CardImage.WILD_RANK) {
                            rankEnd = cards.get(i).getRank();
                        } else {
                            rankEnd++;
                        }
                    }

                    // The wild count picks which labeling branch below runs.
                    int trackWild = 0;
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getRank() == CardImage.WILD_RANK) {
                            trackWild++;
                        }
                    }

                    // Two or more wilds in a run of at least three cards.
                    if (cards.size() >= 3 && typeOfCard == 2 && trackWild >= 2) {

                        // Every card but one is wild.
                        if (trackWild == cards.size() - 1) {
                            // The one normal card sits first with FIRST_RANK; the deal size then
                            // decides whether the run counts down from 14 or up from 1.
                            if (cards.get(0).getRank() == CardImage.FIRST_RANK) {

                                if (Playing.getInstance().cardsPerDeal == 13) {
                                    // With 13 cards per deal the run ends at 14. Example: three
                                    // cards give rankStart 12 and rankEnd 14.
                                    rankStart = 14 - (cards.size() - 1);
                                    rankEnd = 14;

                                    //for Wild card sorting purpose
                                    Collections.reverse(cards);


                                    // After the reverse the FIRST_RANK card is last. Labels rise
                                    // from rankStart by position, so the three-card example reads
                                    // suit-12, suit-13 and suit-14, with the normal card showing
                                    // 14.
                                    for (int i = 0; i < cards.size(); i++) {

                                        cards.get(i).setDisplayValue(meldSuit + "-" + (rankStart + i));
                                    }

                                } else {
                                    // Other deal sizes start the run at 1. Example: four cards
                                    // give rankStart 1, rankEnd 4 and labels 1 to 4.
                                    rankStart = 1;
                                    rankEnd = rankStart + (cards.size() - 1);
                                    for (int i = 0; i < cards.size(); i++) {
                                        cards.get(i).setDisplayValue(meldSuit + "-" + (rankStart + i));
                                    }
                                }

                            } else {

                                // The normal card is not a first-placed FIRST_RANK, so labels
                                // simply rise from rankStart by position.
                                for (int i = 0; i < cards.size(); i++) {
                                    cards.get(i).setDisplayValue(meldSuit + "-" + (rankStart + i));
                                }

                            }

                        } else {

                            // Several normal cards: labels still rise from rankStart by position,
                            // normal cards included.
                            for (int i = 0; i < cards.size(); i++) {
                                cards.get(i).setDisplayValue(meldSuit + "-" + (rankStart + i));
                            }
                        }

                    } else if (cards.size() >= 3 && trackWild == 1 && cards.get(0).getRank() == CardImage.LAST_RANK /*initial K*/ && cards.get(1).getRank() == CardImage.ACE/*initial A*/ && rankEnd > CardImage.ACE) {
                        //single wild after K and A: the wild moves to the front

                        rankStart = (cards.get(0).getRank() - 1);
                        // This branch has one wild, LAST_RANK first, ACE second and rankEnd past
                        // ACE. rankStart is set one below the first card's rank, and rankEnd to
                        // the rank of the card just before the last.
                        rankEnd = cards.get(cards.size() - (trackWild + 1)).getRank();

                        // Rotates the list right by one: the last card moves to index 0 and every
                        // other card moves up one place, so labeling starts with it.
                        for (int i = (cards.size() - 1); i > 0; i--) {

                            Collections.swap(cards, i, i - 1);
                        }
                        // Labels count up from the new rankStart by position.
                        for (int i = 0; i < cards.size(); i++) {

                            cards.get(i).setDisplayValue(meldSuit + "-" + (rankStart + i));
                        }


                    } else {
                        // A span that ran past ACE is shifted: the last card rotates to the front
                        // and both ends drop by one.
                        if (rankEnd > CardImage.ACE) {
                            for (int j = cards.size() - 1; j > 0; j--) {
                                Collections.swap(cards, j, j - 1);
                            }
                            rankStart -= 1;
                            rankEnd -= 1;
                        }

                        // startRank is the running display rank, copied after the shift above.
                        int startRank = rankStart;

                        // Labels every card in order; index 0 gets FIRST_RANK when the run or that
                        // card starts there, and counting then resumes from SECOND_RANK.
                        for (int i = 0; i < cards.size(); i++) {
                            if ((rankStart == CardImage.FIRST_RANK || cards.get(i).getRank() == CardImage.FIRST_RANK) && i == 0) {
                                cards.get(i).setDisplayValue(meldSuit + "-" + CardImage.FIRST_RANK);
                                startRank = CardImage.SECOND_RANK;

                            } else {
                                // currentRank keeps the rank from before the post-increment, so
                                // the catch block knows which label failed.
                                int currentRank = startRank;
                                try {
                                    // If setDisplayValue throws for this label, the catch block
                                    // handles the card.
                                    cards.get(i).setDisplayValue(meldSuit + "-" + startRank++);
                                } catch (Exception e) {
                                    //this is wild card; when on the end

                                    if (currentRank > CardImage.ACE) {
                                        // For a failed label past ACE, the same rotate-and-lower
                                        // shift as above runs and the new first card is labeled
                                        // rankStart.
                                        for (int j = cards.size() - 1; j > 0; j--) {
                                            Collections.swap(cards, j, j - 1);
                                        }
                                        rankStart -= 1;
                                        rankEnd -= 1;

                                        try {
                                            cards.get(0).setDisplayValue(meldSuit + "-" + rankStart);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }


                                    }

                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                }

            }

        }

    }

    /**
     * Sorts the given list in place, suit codes descending and then sorting rank ascending. It
     * reports true only when a wild is present and the first card after sorting is not FIRST_RANK.
     * Callers therefore see suggestionViews reordered, and both apply methods re-sort it before
     * building options.
     */
    private boolean canExtendWithWild(ArrayList<CardImage> cards) {

        boolean hasWild = false;
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getRank() == CardImage.WILD_RANK) {
                hasWild = true;
                break;
            }
        }

        Collections.sort(cards, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage cardImage, CardImage other) {

                if (cardImage.getSuitInt() > other.getSuitInt()) {
                    return -1;
                } else if (cardImage.getSuitInt() < other.getSuitInt()) {
                    return 1;
                } else if (cardImage.getCardRankForSorting() > other.getCardRankForSorting()) {
                    return 1;
                } else if (cardImage.getCardRankForSorting() < other.getCardRankForSorting()) {
                    return -1;
                }
                return 0;
            }
        });


        // Only the presence of a wild matters, so the count is reduced to 0 or 1.
        int wildCounter = hasWild ? 1 : 0;
        if (cards.get(0).getRank() != CardImage.FIRST_RANK && wildCounter > 0)
            return true;


        return false;
    }

    /**
     * Builds a hidden, imageless CardImage holding cardValue at the on-screen card size. It is
     * placed at the window position of frmOfSuggestionCards inside frmTemp and scaled to 0.75;
     * animateSuggestionCards later loads its face, shows it and moves it.
     */
    private CardImage createSuggestionCard(String cardValue, boolean setScale, boolean addTagForSuggestion) {

        float[] widthAndHeight = Playing.getCardSize();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) widthAndHeight[0], (int) widthAndHeight[1]);

        Activity activity = Playing.getInstance();
        final CardImage suggestedCard = new CardImage(activity);

        suggestedCard.setValue(cardValue);
        // No image until refreshImage runs in animateSuggestionCards.
        suggestedCard.setImageResource(0);
        suggestedCard.setLayoutParams(params);
        suggestedCard.setVisibility(View.INVISIBLE);

        FrameLayout frmOfSuggestionCards = activity.findViewById(R.id.frmOfSuggestionCards);
        int[] location = new int[2];
        frmOfSuggestionCards.getLocationInWindow(location);

        suggestedCard.setX(location[0]);
        suggestedCard.setY(location[1]);
        FrameLayout frmTemp = activity.findViewById(R.id.frmTemp);
        // Index 0 places it below frmTemp's existing children until bringToFront runs during the
        // animation.
        frmTemp.addView(suggestedCard, 0, params);

        // View scaling pivots on the centre by default, so each side shrinks by an eighth of the
        // width; animateSuggestionCards corrects the first x position by that amount.
        suggestedCard.setScaleX(0.75f);
        suggestedCard.setScaleY(0.75f);

        return suggestedCard;
    }

    /**
     * Rebuilds the option row: '=' followed by one option card per string, with 'OR' between them,
     * e.g. = [suit-4] OR [suit-9]. Clicking an option clears the row and resolves one wild through
     * the single or the split flow. The option at index 0 is the low one, which the apply methods
     * read as a front placement.
     */
    private void showSuggestionOptions(ArrayList<CardImage> parentContainerCards, ArrayList<String> suggestionTypes, boolean isFromLeft) {


        LinearLayout suggestionLayout = Playing.getInstance().findViewById(R.id.linSuggestion);
        // Old options and labels go first, so each round starts with an empty row.
        suggestionLayout.removeAllViews();
        Playing.getInstance().findViewById(R.id.linSuggestion).requestLayout();
        addSuggestionLabel("=");


        for (int i = 0; i < suggestionTypes.size(); i++) {

            // parentContainerCards must be empty on entry, because get(i) below expects the view
            // just added at index i.
            parentContainerCards.add(createSuggestionView(suggestionTypes.get(i)));

            if (i != suggestionTypes.size() - 1)
                addSuggestionLabel("OR");

            // final copy of i for the listener.
            final int option = i;
            parentContainerCards.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CardImage selectedOption = ((CardImage) view);

                    // Clearing suggestionRow here leaves it empty for the showSuggestionOptions
                    // call the apply methods may make next.
                    clearSuggestionCards(suggestionRow);


                    // isFromLeft selects the split flow; option == 0 becomes the front flag.
                    if (isFromLeft)
                        applyPairSuggestionCard(selectedOption.toString(), option == 0);
                    else
                        applySuggestionCard(selectedOption.toString(), option == 0);
                }
            });


        }


    }

    /**
     * Detaches every view in the list from its parent and hides it, then empties the list; views
     * that have no parent are only dropped from the list. An exception is printed and leaves the
     * list uncleared.
     */
    private void clearSuggestionCards(ArrayList<CardImage> parentContainerCards) {

        try {
            View tempGroup;
            for (int i = 0; i < parentContainerCards.size(); i++) {

                tempGroup = (parentContainerCards.get(i));
                ViewGroup parent = (ViewGroup) tempGroup.getParent();
                if (parent != null) {
                    parent.removeView(tempGroup);
                    tempGroup.setVisibility(View.GONE);
                }

            }
            parentContainerCards.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives the first wild of suggestionViews the chosen value; a true tag marks it as a front
     * placement, which commitSuggestion reads. While canExtendWithWild still reports a wild, a new
     * pair of options is offered; otherwise the placement is committed.
     */
    private void applySuggestionCard(String cardValue, boolean hasTag) {

        //the first wild card takes the chosen value
        for (int i = 0; i < suggestionViews.size(); i++) {

            // Only the first wild changes per call, so each click resolves exactly one wild.
            if (suggestionViews.get(i).getRank() == CardImage.WILD_RANK) {

                suggestionViews.get(i).setValue(cardValue);
                // The true tag marks a front placement; commitSuggestion reads it by index.
                if (hasTag)
                    suggestionViews.get(i).setTag(true);

                break;
            }
        }


        // canExtendWithWild re-sorts suggestionViews; the natural-order sort below fixes the order
        // the next options are built from.
        if (canExtendWithWild(suggestionViews)) {


            Collections.sort(suggestionViews);


            // Options for the next wild, built from the updated views.
            ArrayList<String> suggestedCards = buildSuggestionOptions(suggestionViews);

            showSuggestionOptions(suggestionRow, suggestedCards, false);


            // A Handler on this thread runs the slide-in 100 ms later, after the click handler has
            // returned.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            animateSuggestionCards();
                        }
                    },
                    100);

        } else {
            //revert back the cards


            commitSuggestion();
        }


    }

    /**
     * Split-flow counterpart of applySuggestionCard: sets the first wild view to cardValue. For
     * the low option it also moves the last card of extraRightCards to the front of extraLeftCards
     * and the chosen view to index 0. Example: extraLeftCards [] and extraRightCards [9, wild]
     * become [wild] and [9]. While a wild remains, new options are shown; otherwise
     * commitPairSuggestion moves the real cards.
     */
    private void applyPairSuggestionCard(String cardValue, boolean hasTag) {


        // Stays -1 when no view is wild, which makes the swap loop below do nothing.
        int wildIndex = -1;

        for (int i = 0; i < suggestionViews.size(); i++) {

            if (suggestionViews.get(i).getRank() == CardImage.WILD_RANK) {

                suggestionViews.get(i).setValue(cardValue);
                wildIndex = i;
                break;
            }
        }

        if (hasTag) {
            // The real card moves between the stored lists, so commitPairSuggestion later inserts
            // it at the front.
            extraLeftCards.add(0, extraRightCards.remove(extraRightCards.size() - 1));


            // Bubbles the chosen view from wildIndex down to index 0, keeping the others in order.
            for (int i = wildIndex; i > 0; i--) {
                Collections.swap(suggestionViews, i, i - 1);
            }

        }


        if (canExtendWithWild(suggestionViews)) {
            Collections.sort(suggestionViews);


            ArrayList<String> suggestedCards = buildSuggestionOptions(suggestionViews);

            showSuggestionOptions(suggestionRow, suggestedCards, true);

            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            animateSuggestionCards();
                        }
                    },
                    100);


        } else {
            //revert back the cards
            commitPairSuggestion();
        }


    }

    /**
     * Returns two option values, low then high, for the next wild, or an empty list when the views
     * hold no wild or more than two. It sorts cards in place and, with two wilds, also rotates it.
     * The one-wild path reads suggestionViews directly, which every caller passes as cards.
     */
    private ArrayList<String> buildSuggestionOptions(ArrayList<CardImage> cards) {
        ArrayList<String> suggestions = new ArrayList<>();
        Collections.sort(cards);

        int counter = 0;
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getRank() == CardImage.WILD_RANK)
                counter++;
        }

        if (counter == 1) {


            // A copy of the meld's cards stands in for the meld while normal selected cards are
            // placed at its ends, so the meld itself is not changed.
            ArrayList<CardImage> tempArrayList = new ArrayList<>(this.cards);
            int startRank = rankStart;
            int endRank = rankEnd;


            // hasRightTrack records that a card went to the front. Example: meld 5 to 8 with a 4
            // and a wild selected: the 4 sets startRank 4, so the options are suit-3 and suit-9.
            // With a 9 instead, endRank becomes 9 and the options are suit-4 and suit-10.
            boolean hasRightTrack = false;
            for (int i = 0; i < suggestionViews.size(); i++) {

                if (suggestionViews.get(i).getRank() != CardImage.WILD_RANK) {

                    if (suggestionViews.get(i).getRank() == (rankStart - 1)) {
                        tempArrayList.add(0, suggestionViews.get(i));
                        startRank--;
                        hasRightTrack = true;
                    } else if (suggestionViews.get(i).getRank() == (rankEnd + 1)) {

                        tempArrayList.add(suggestionViews.get(i));
                        endRank++;
                    } else if (suggestionViews.get(i).getRank() == CardImage.FIRST_RANK) {

                        // A FIRST_RANK card joins the front only when the copy begins with
                        // SECOND_RANK.
                        if (tempArrayList.get(0).getRank() == CardImage.SECOND_RANK) {
                            tempArrayList.add(0, suggestionViews.get(i));
                            startRank--;
                            hasRightTrack = true;
                        }
                    }
                }
            }


            if (hasRightTrack) {

                // After a front placement that reaches SECOND_RANK, the low option is FIRST_RANK
                // rather than startRank - 1.
                if (startRank == CardImage.SECOND_RANK) {
                    suggestions.add(meldSuit + "-" + CardImage.FIRST_RANK);
                    suggestions.add(meldSuit + "-" + (endRank + 1));
                } else {
                    suggestions.add(meldSuit + "-" + (startRank - 1));
                    suggestions.add(meldSuit + "-" + (endRank + 1));
                }

            } else {

                // No front placement happened, so rankStart and startRank are equal here.
                if (rankStart == CardImage.SECOND_RANK) {
                    suggestions.add(meldSuit + "-" + CardImage.FIRST_RANK);
                    suggestions.add(meldSuit + "-" + (endRank + 1));
                } else {
                    suggestions.add(meldSuit + "-" + (startRank - 1));
                    suggestions.add(meldSuit + "-" + (endRank + 1));
                }
            }

        } else if (counter == 2) {
            // Two wilds: the options sit just outside the current span.
            if (rankStart == CardImage.SECOND_RANK) {
                suggestions.add(meldSuit + "-" + CardImage.FIRST_RANK);
                suggestions.add(meldSuit + "-" + (rankEnd + 1));
            } else {
                suggestions.add(meldSuit + "-" + (rankStart - 1));
                suggestions.add(meldSuit + "-" + (rankEnd + 1));
            }

            //move the last card to the front
            for (int i = (cards.size() - 1); i > 0; i--) {

                // Rotates cards right by one, so the last card comes first.
                Collections.swap(cards, i, i - 1);
            }


        }

        return suggestions;
    }

    /**
     * Options for the split flow: cards is the front part and endCards the end part. The low option
     * sits below the first front card, or below rankStart when there is none. The high option sits
     * above the last normal end card, or above rankEnd. FIRST_RANK replaces the low option at
     * SECOND_RANK and the high option at LAST_RANK.
     */
    private ArrayList<String> buildPairSuggestionOptions(ArrayList<CardImage> cards, ArrayList<CardImage> endCards) {
        ArrayList<String> suggestions = new ArrayList<>();

        // With no front cards, the low side is the meld's own start.
        int lowRank = cards.size() > 0 ? cards.get(0).getRank() : rankStart;

        int highRank = -1;


        if (endCards.size() > 0) {
            //a wild card followed by a normal one takes the rank just below it
            for (int i = 0; i < endCards.size(); i++) {

                // A wild directly before a normal end card stands for the rank one below it.
                // Example: a wild followed by a 9 in the meld's suit shows that suit at 8. The list
                // is a shallow copy, so the caller's card shows it too; it stays a wild.
                if (endCards.get(i).getRank() == CardImage.WILD_RANK && endCards.size() > (i + 1) && endCards.get(i + 1).getRank() != CardImage.WILD_RANK) {


                    String value = meldSuit + "-" + ((endCards.get(i + 1).getRank()) - 1);

                    endCards.get(i).setDisplayValue(value);
                }
            }


            // highRank is the rank of the last normal end card, found by scanning from the right.
            for (int i = endCards.size() - 1; i >= 0; i--) {

                if (endCards.get(i).getRank() != CardImage.WILD_RANK) {
                    highRank = endCards.get(i).getRank();
                    break;
                }

            }


            // Only wilds at the end, so the meld's own end stands in.
            if (highRank == -1)
                highRank = rankEnd;
        } else {
            //otherwise
            highRank = rankEnd;
        }


        // The low rule is tested first. Example: no front cards, rankStart 5 and endCards [wild,
        // 9] give lowRank 5 and highRank 9, so the options are suit-4 and suit-10.
        if (lowRank == CardImage.SECOND_RANK) {
            suggestions.add(meldSuit + "-" + CardImage.FIRST_RANK);
            suggestions.add(meldSuit + "-" + (highRank + 1));
        } else if (highRank == CardImage.LAST_RANK) {
            suggestions.add(meldSuit + "-" + (lowRank - 1));
            suggestions.add(meldSuit + "-" + CardImage.FIRST_RANK);
        } else {
            suggestions.add(meldSuit + "-" + (lowRank - 1));
            suggestions.add(meldSuit + "-" + (highRank + 1));
        }


        return suggestions;
    }

    /**
     * Ends suggestion mode and moves each source card into the meld. Index i is read from
     * suggestionViews, sourceCards and the selection list together, so all three must have the
     * same length. A tagged view sends its card to the front and lowers rankStart by one;
     * otherwise the card goes to the end and rankEnd rises by one. It then empties the selection,
     * clears the panel, relays the meld and the hand, and ends the round when the hand is empty.
     */
    private void commitSuggestion() {


        Playing playing = Playing.getInstance();
        playing.setSuggestionMode(false);
        // selectedCards is cleared before the try block, so this happens even if a later step
        // throws.
        playing.selectedCards.clear();


        try {
            playing.findViewById(R.id.fmrMain_cardSuggestionMoreCards).setVisibility(View.GONE);


            for (int i = 0; i < suggestionViews.size(); i++) {
                if (suggestionViews.get(i).getTag() != null && (boolean) suggestionViews.get(i).getTag()) {
                    // Example: meld 5 to 7 with one tagged and one untagged view ends with
                    // rankStart 4 and rankEnd 8; every moved card gets owner 0.
                    cards.add(0, sourceCards.get(i));
                    sourceCards.get(i).setUserOfCard(0);

                    rankStart--;


                } else {
                    // A run ending at FIRST_RANK cannot grow past it, so an untagged card goes to
                    // the front as well.
                    if (rankEnd == CardImage.FIRST_RANK) {
                        cards.add(0, sourceCards.get(i));
                        sourceCards.get(i).setUserOfCard(0);

                        rankStart--;
                    } else {
                        cards.add(sourceCards.get(i));
                        sourceCards.get(i).setUserOfCard(0);

                        rankEnd++;
                    }

                }
                // The selection card at the same index loses its tint and leaves the hand.
                CardImage card = playing.selection.getCards().get(i);
                card.clearColorFilter();
                playing.bottomCards.remove(card);
            }
            playing.selection.getCards().clear();
            clearSuggestionCards(suggestionRow);
            clearSuggestionCards(suggestionViews);

            // relayout needs the frame given to setMeldFrame.
            meldFrame.relayout(null);

            playing.cardArranger.animateToPositions(null);
            playing.updateStackCounter();


            // An empty hand after the lay-off ends the round for the user.
            if (playing.bottomCards.size() <= 0) {
                //if user finished all cards
                playing.endRound(ZeroCardsType.USER_CARDS_ZERO, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the stored split into the meld, one card per suggestion view, so the view count must
     * equal the total of both lists. Indices below the front list's size insert front cards; the
     * rest append end cards. rankStart falls by one per front card and rankEnd rises by one per
     * end card. The selection then leaves the hand before the panel is cleared and the meld and
     * hand are relaid.
     */
    private void commitPairSuggestion() {


        Playing playing = Playing.getInstance();
        playing.setSuggestionMode(false);
        playing.selectedCards.clear();


        try {
            playing.findViewById(R.id.fmrMain_cardSuggestionMoreCards).setVisibility(View.GONE);


            for (int i = 0; i < suggestionViews.size(); i++) {


                if (i < extraLeftCards.size()) {
                    try {
                        // Front cards go in from last to first, each at index 0, which keeps their
                        // order: [3, 4] inserts 4, then 3, giving [3, 4, ...].
                        cards.add(0, extraLeftCards.get(extraLeftCards.size() - 1 - i));
                        rankStart--;

                        // The owner is set by index i rather than the inserted index; over the
                        // whole loop every front card is still set to 0.
                        extraLeftCards.get(i).setUserOfCard(0);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                } else {


                    // An index past the front list maps to the end list in order.
                    cards.add(extraRightCards.get(i - extraLeftCards.size()));
                    extraRightCards.get(i - extraLeftCards.size()).setUserOfCard(0);

                    rankEnd++;
                }

                suggestionViews.get(i).clearColorFilter();
            }

            // removeAll takes the whole selection out of the hand at once.
            playing.bottomCards.removeAll(playing.selection.getCards());
            playing.selection.getCards().clear();

            clearSuggestionCards(suggestionRow);
            clearSuggestionCards(suggestionViews);

            meldFrame.relayout(null);

            playing.cardArranger.animateToPositions(null);


            if (playing.bottomCards.size() <= 0) {
                //if user finished all cards
                playing.endRound(ZeroCardsType.USER_CARDS_ZERO, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows every suggestion view and slides it into place over 100 ms. The first view lands just
     * inside frmOfSuggestionCards, the rest line up to its right, spacing apart, and each is
     * vertically centred on the frame. Before placement, suggestionViews is sorted by rank and
     * rotated right by one, so the highest-ranked card takes the first slot.
     */
    private void animateSuggestionCards() {


        ArrayList<CardImage> cards = suggestionViews;

        float[] widthAndHeight = Playing.getCardSize();
        int gap = GameUtils.scaleWidth(12);
        int spacing = GameUtils.scaleWidth(25);

        int[] location = new int[2];
        FrameLayout frmOfSuggestionCards = Playing.getInstance().findViewById(R.id.frmOfSuggestionCards);
        frmOfSuggestionCards.getLocationInWindow(location);

        ArrayList<Integer> endFrameXValues = new ArrayList<>();


        // First slot: the frame's left edge plus gap, shifted left by an eighth of the card width
        // for the 0.75 scale. Example: frame x 100, card width 80, gap 12 gives 100 - 10 + 12 =
        // 102.
        endFrameXValues.add((int) (location[0] - widthAndHeight[0] * 0.25f / 2 + gap));//transX


        // Later slots start one gap past the frame's right edge. Example: frame x 100, width 200,
        // gap 12 and spacing 25 give slots 312, 337, 362.
        location[0] = location[0] + frmOfSuggestionCards.getWidth() + gap;

        for (int i = 1; i < cards.size(); i++) {

            endFrameXValues.add(location[0]);
            location[0] = location[0] + spacing;//transX

        }


        // cards aliases suggestionViews, so this sort also reorders the loop below; the slot list
        // was built from the count only.
        Collections.sort(suggestionViews, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage cardImage, CardImage other) {
                if (cardImage.getRank() > other.getRank()) {
                    return 1;
                } else if (cardImage.getRank() < other.getRank()) {
                    return -1;
                }
                return 0;
            }
        });


        // Rotates right by one, so the last card after the sort, the highest rank, comes first.
        for (int i = (suggestionViews.size() - 1); i > 0; i--) {

            Collections.swap(suggestionViews, i, i - 1);
        }


        for (int i = 0; i < cards.size(); i++) {


            final CardImage suggestedCard = cards.get(i);

            // refreshImage loads the face that createSuggestionCard left empty.
            suggestedCard.refreshImage();
            suggestedCard.bringToFront();


            ((ViewGroup) suggestedCard.getParent()).invalidate();

            suggestedCard.setVisibility(View.VISIBLE);


            // Animates the absolute X and Y properties rather than translation, so the targets are
            // positions within the parent.
            ObjectAnimator moveX = ObjectAnimator.ofFloat(suggestedCard, View.X, endFrameXValues.get(i));

            ObjectAnimator moveY = ObjectAnimator.ofFloat(suggestedCard, View.Y, computeAnimationY(cards.get(i), frmOfSuggestionCards, location[1])); //y
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(100);
            animatorSet.playTogether(moveX, moveY);
            animatorSet.start();

        }

    }

    /**
     * Centres a card vertically on the frame, using integer division. Example: y 300, frame height
     * 120 and card height 80 give 320.
     */
    private float computeAnimationY(CardImage suggestedCard, FrameLayout frmOfSuggestionCards, int y) {


        return y + ((frmOfSuggestionCards.getHeight() - suggestedCard.getHeight()) / 2);
    }

    /**
     * Opens the single-side panel. It makes one hidden suggestion view per card from the card's
     * string value, then shows the low and high options for the first wild, binds undo and
     * schedules the slide-in. cards is the copy made by startSuggestion; the caller's list waits
     * in sourceCards for the commit.
     */
    private void showSuggestionForCards(final ArrayList<CardImage> cards) {

        final Playing playing = Playing.getInstance();


        // Shows the container; both commits and the undo path hide it again.
        Playing.getInstance().findViewById(R.id.fmrMain_cardSuggestionMoreCards).setVisibility(View.VISIBLE);
        suggestionViews = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            suggestionViews.add(createSuggestionCard(cards.get(i).toString(), false, false));
        }
        // A fresh list, because showSuggestionOptions needs an empty one.
        suggestionRow = new ArrayList<>();


        ArrayList<String> suggestedCards = buildSuggestionOptions(suggestionViews);

        showSuggestionOptions(suggestionRow, suggestedCards, false);


        // setOnClickListener replaces any earlier listener on the shared undo button, so only the
        // latest panel's undo runs.
        playing.findViewById(R.id.btnUndoSuggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(playing).playSound(SoundManager.buttonClickSoundId);
                undoSuggestion(Playing.getInstance());
            }
        });


        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        animateSuggestionCards();
                    }
                },
                100);

    }

    /**
     * Split version of showSuggestionForCards. Views are made for the front cards and then the end
     * cards in one row, and the options come from buildPairSuggestionOptions. Undo is bound to
     * undoPairSuggestion with these two list copies.
     */
    private void showSuggestionForPair(final ArrayList<CardImage> cards, ArrayList<CardImage> endCards) {
        Activity activity = Playing.getInstance();


        ArrayList<CardImage> allCards = new ArrayList<>(cards);
        allCards.addAll(endCards);


        Playing.getInstance().findViewById(R.id.fmrMain_cardSuggestionMoreCards).setVisibility(View.VISIBLE);
        suggestionViews = new ArrayList<>();//all the suggested cards in a single linear row before processing
        for (int i = 0; i < allCards.size(); i++) {
            suggestionViews.add(createSuggestionCard(allCards.get(i).toString(), false, true));
        }
        suggestionRow = new ArrayList<>();

        ArrayList<String> suggestedCards = buildPairSuggestionOptions(cards, endCards);

        showSuggestionOptions(suggestionRow, suggestedCards, true);


        activity.findViewById(R.id.btnUndoSuggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the single-side panel, this undo plays no click sound.
                undoPairSuggestion(Playing.getInstance(), cards, endCards);
            }
        });


        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        animateSuggestionCards();
                    }
                },
                100);

    }

    /**
     * Appends a white text label such as '=' or 'OR' to linSuggestion, with size and margins from
     * GameUtils.scaleWidth so it scales like the option cards.
     */
    private void addSuggestionLabel(String text) {
        int margin = GameUtils.scaleWidth(2);


        TextView label = new TextView(Playing.getInstance());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(margin, margin, margin, margin);


        label.setLayoutParams(params);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleWidth(12));
        label.setText(text);

        label.setTextColor(Color.WHITE);

        ((LinearLayout) Playing.getInstance().findViewById(R.id.linSuggestion)).addView(label, params);
    }

    /**
     * Rebuilds a meld saved by toJson: each card through CardImage.fromJson, then the constructor
     * with the saved type and suit. The saved rankStart, rankEnd, persianMeld and valid then
     * overwrite what the constructor derived, while meldSuit keeps the constructor's value. Every
     * key but SUIT is required, since getInt and getBoolean throw JSONException on a missing key.
     */
    public static MeldOfCards fromJson(JSONObject json, Context context, FrameLayout parent) throws JSONException {
        JSONArray cardArray = json.getJSONArray(JsonKey.CARDS.getKey());
        ArrayList<CardImage> cardImages = new ArrayList<>();

        for (int i = 0; i < cardArray.length(); i++) {
            CardImage cardImage = CardImage.fromJson(cardArray.getJSONObject(i), context, parent);
            cardImages.add(cardImage);
        }

        // The constructor may relabel wilds and, for runs, reorder the cards before the saved span
        // replaces the one it derived.
        MeldOfCards meldOfCards = new MeldOfCards(cardImages, json.getInt(JsonKey.TYPE_OF_CARD.getKey()), json.has(JsonKey.SUIT.getKey()) ? json.getString(JsonKey.SUIT.getKey()) : null);

        meldOfCards.rankStart = json.getInt(JsonKey.RANK_START.getKey());
        meldOfCards.rankEnd = json.getInt(JsonKey.RANK_END.getKey());
        meldOfCards.persianMeld = json.getBoolean(JsonKey.PERSIAN_MELD.getKey());
        meldOfCards.valid = json.getBoolean(JsonKey.BLOCKED_MELD.getKey());

        return meldOfCards;
    }

    /**
     * Builds one visible option card in linSuggestion. LayoutParams takes width first, so the
     * width is h and the height w: if scaleWidth(48) returns 48, h is 38 and w is 52, giving a
     * portrait card.
     */
    private CardImage createSuggestionView(String cardValue) {
        int actualHeight = GameUtils.scaleWidth(48);
        int h = (int) (actualHeight * 0.8f);
        int w = (int) (h * 1.3782f);
        int margin = GameUtils.scaleWidth(1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h, w);
        params.setMargins(margin, margin, margin, margin);

        final CardImage suggestedCard = new CardImage(Playing.getInstance());

        suggestedCard.setValue(cardValue);
        suggestedCard.setLayoutParams(params);
        suggestedCard.refreshImage();
        suggestedCard.invalidate();

        ((LinearLayout) Playing.getInstance().findViewById(R.id.linSuggestion)).addView(suggestedCard, params);
        return suggestedCard;
    }

    /**
     * commitSuggestion reads sourceCards by index, so the caller's list order at this moment is
     * the order in which cards are later moved in.
     */
    private void startSuggestion(ArrayList<CardImage> cards) {
        sourceCards = cards;
        showSuggestionForCards(new ArrayList<>(cards));
    }

    /**
     * Keeps the split lists by reference for applyPairSuggestionCard and commitPairSuggestion, and
     * passes copies to the panel.
     */
    private void startPairSuggestion(ArrayList<CardImage> cards, ArrayList<CardImage> endCards) {

        this.extraLeftCards = cards;
        this.extraRightCards = endCards;
        showSuggestionForPair(new ArrayList<>(cards), new ArrayList<>(endCards));

    }

    /**
     * Runs on the undo button. With two wilds selected and one view still wild, so one choice was
     * already made, it rebuilds the views from the selection and asks again. Otherwise it hides
     * the panel, untints and clears the selection, and may restore playing.selectedCard. It then
     * re-runs the mode's meld check: Persian and split jokers add, double jokers update state when
     * a wild is held and remove otherwise, and every other mode removes.
     */
    private void undoSuggestion(final Playing playing) {

        ArrayList<CardImage> selectedCards = playing.selection.getCards();

        // Sorts the selection in place; the rebuilt views follow this order.
        Collections.sort(selectedCards);
        boolean merge = false;


        int numberOfSelectedWild = 0;
        for (int i = 0; i < selectedCards.size(); i++) {

            if (selectedCards.get(i).getRank() == CardImage.WILD_RANK) {
                numberOfSelectedWild++;
            }
        }

        // Counts wilds still unchosen among the views.
        int numberOfWildInLeftCards = 0;
        for (int i = 0; i < suggestionViews.size(); i++) {
            if (suggestionViews.get(i).getRank() == CardImage.WILD_RANK) {
                numberOfWildInLeftCards++;
            }
        }

        if (numberOfSelectedWild == 2 && numberOfWildInLeftCards == 1) {

            clearSuggestionCards(suggestionRow);
            clearSuggestionCards(suggestionViews);


            suggestionViews = new ArrayList<>();

            for (int i = 0; i < selectedCards.size(); i++) {
                suggestionViews.add(createSuggestionCard(selectedCards.get(i).toString(), false, false));
            }
            suggestionRow = new ArrayList<>();

            ArrayList<String> suggestedCards = buildSuggestionOptions(suggestionViews);

            showSuggestionOptions(suggestionRow, suggestedCards, false);


            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            animateSuggestionCards();
                        }
                    },
                    100);


        } else {


            playing.findViewById(R.id.fmrMain_cardSuggestionMoreCards).setVisibility(View.GONE);

            clearSuggestionCards(suggestionRow);
            clearSuggestionCards(suggestionViews);


            for (int i = 0; i < selectedCards.size(); i++) {
                selectedCards.get(i).clearColorFilter();
            }
            selectedCards.clear();

            // When playing.selectedCard is set and playing.selectedCards is not empty, that card
            // becomes the selection again, tinted by MULTIPLY with cardColor.
            if (playing.selectedCard != null && playing.selectedCards.size() > 0) {


                selectedCards.add(playing.selectedCard);
                playing.selectedCard.setColorFilter(playing.cardColor, PorterDuff.Mode.MULTIPLY);


                if (playing.selection.getCards().size() > 0) {
                    if (GameConfig.getInstance().getGameType() == GameType.PERSIAN) {
                        merge = playing.addToMelds(playing.selection.getCards());
                    } else if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE) {


                        boolean hasWild = false;
                        for (int i = 0; i < playing.selection.getCards().size(); i++) {
                            // The double-joker test spots a wild with getCardRankForSorting rather
                            // than getRank.
                            if (playing.selection.getCards().get(i).getCardRankForSorting() == CardImage.WILD_RANK) {
                                hasWild = true;
                                break;
                            }
                        }

                        merge = hasWild ? playing.updateMeldState(playing.selection.getCards()) : playing.removeFromMelds(playing.selection.getCards());

                    } else if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT) {


                        merge = playing.addToMelds(playing.selection.getCards());


                    } else if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.WILD) {

                        merge = playing.removeFromMelds(playing.selection.getCards());
                    } else {

                        merge = playing.removeFromMelds(playing.selection.getCards());
                    }

                }

                // merge false means no meld took the selection, so the selection is refreshed
                // instead.
                if (!merge)
                    playing.refreshSelection();
            }

        }

    }


    /**
     * Split-flow undo, the same as undoSuggestion except that the rebuilt views stay in the pair
     * flow and the options come from the front and end copies captured when the panel opened.
     */
    private void undoPairSuggestion(final Playing playing, ArrayList<CardImage> cards, ArrayList<CardImage> endCards) {

        ArrayList<CardImage> selectedCards = playing.selection.getCards();

        Collections.sort(selectedCards);
        boolean merge = false;


        int numberOfSelectedWild = 0;
        for (int i = 0; i < selectedCards.size(); i++) {

            if (selectedCards.get(i).getRank() == CardImage.WILD_RANK) {
                numberOfSelectedWild++;
            }
        }

        int numberOfWildInLeftCards = 0;
        for (int i = 0; i < suggestionViews.size(); i++) {
            if (suggestionViews.get(i).getRank() == CardImage.WILD_RANK) {
                numberOfWildInLeftCards++;
            }
        }

        if (numberOfSelectedWild == 2 && numberOfWildInLeftCards == 1) {

            clearSuggestionCards(suggestionRow);
            clearSuggestionCards(suggestionViews);


            suggestionViews = new ArrayList<>();

            for (int i = 0; i < selectedCards.size(); i++) {
                suggestionViews.add(createSuggestionCard(selectedCards.get(i).toString(), false, true));
            }
            suggestionRow = new ArrayList<>();

            ArrayList<String> suggestedCards = buildPairSuggestionOptions(cards, endCards);

            showSuggestionOptions(suggestionRow, suggestedCards, true);


            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            animateSuggestionCards();
                        }
                    },
                    100);


        } else {


            playing.findViewById(R.id.fmrMain_cardSuggestionMoreCards).setVisibility(View.GONE);

            clearSuggestionCards(suggestionRow);
            clearSuggestionCards(suggestionViews);


            for (int i = 0; i < selectedCards.size(); i++) {
                selectedCards.get(i).clearColorFilter();
            }
            selectedCards.clear();

            if (playing.selectedCard != null && playing.selectedCards.size() > 0) {


                selectedCards.add(playing.selectedCard);
                playing.selectedCard.setColorFilter(playing.cardColor, PorterDuff.Mode.MULTIPLY);


                if (playing.selection.getCards().size() > 0) {
                    if (GameConfig.getInstance().getGameType() == GameType.PERSIAN) {
                        merge = playing.addToMelds(playing.selection.getCards());
                    } else if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE) {


                        boolean hasWild = false;
                        for (int i = 0; i < playing.selection.getCards().size(); i++) {
                            if (playing.selection.getCards().get(i).getCardRankForSorting() == CardImage.WILD_RANK) {
                                hasWild = true;
                                break;
                            }
                        }

                        merge = hasWild ? playing.updateMeldState(playing.selection.getCards()) : playing.removeFromMelds(playing.selection.getCards());

                    } else if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT) {


                        merge = playing.addToMelds(playing.selection.getCards());


                    } else if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.WILD) {

                        merge = playing.removeFromMelds(playing.selection.getCards());
                    } else {

                        merge = playing.removeFromMelds(playing.selection.getCards());
                    }

                }

                if (!merge)
                    playing.refreshSelection();
            }

        }

    }

    /**
     * Returns points per owner index 0 to 3, read from each card's userOfCard, which must lie in
     * that range. Factor 2 applies to a Persian four-card group or a Dealer's Gamblit double-joker
     * meld with valid set. A wild scores 0 in Dealer's Gamblit with valid set, otherwise 20 in
     * Persian and 15 elsewhere, times the factor. Example: a Persian four-card group of three
     * 5-point cards and a wild, all owner 1, gives points[1] = 3*5*2 + 20*2 = 70.
     */
    int[] computePoints() {
        int[] points = new int[4];

        int pointsFactor = 1;

        if ((GameConfig.getInstance().getGameType() == GameType.PERSIAN && type == 1 && persianMeld) || (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE && valid)) {

            pointsFactor = 2;
        }


        if (type == 1) {
            for (int i = 0; i < cards.size(); i++) {

                int owner = cards.get(i).getUserOfCard();

                if (cards.get(i).getRank() == CardImage.WILD_RANK) {
                    if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && valid) {
                        points[owner] += 0;
                    } else {
                        points[owner] += (GameConfig.getInstance().getGameType() == GameType.PERSIAN ? 20 : 15) * pointsFactor;
                    }
                } else {
                    points[owner] += cards.get(i).getCardPoints() * pointsFactor;

                }
            }

        } else {
            for (int i = 0; i < cards.size(); i++) {

                int owner = cards.get(i).getUserOfCard();

                if (cards.get(i).getRank() == CardImage.WILD_RANK) {
                    if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && valid) {
                        points[owner] += 0;
                    } else {
                        points[owner] += (GameConfig.getInstance().getGameType() == GameType.PERSIAN ? 20 : 15) * pointsFactor;
                    }
                } else {
                    points[owner] += cards.get(i).getCardPoints() * pointsFactor;

                }
            }
        }

        return points;
    }

    public int[] getPoints() {
        return computePoints();
    }

    /**
     * Adds the owner totals that belong to a seat. With four players, seats 0 and 2 share
     * points[0] + points[2], and seats 1 and 3 share points[1] + points[3]. With two players, seat
     * 0 gets points[0] and seat 2 gets points[2]; with three, seats 0, 1 and 3 get their own
     * entry. Any other pair of seat and player count scores 0. Example: four players with points
     * {10, 5, 20, 0} give seat 2 thirty and seat 3 five.
     */
    int getScoreForSeat(int slot) {
        int[] points = computePoints();

        int score = 0;

        int totalPlayers = GameConfig.getInstance().getTotalPlayers();


        switch (slot) {
            case 0:
                if (totalPlayers == 2) {
                    score = 0 + points[0];
                } else if (totalPlayers == 3) {
                    score = 0 + points[0];
                } else if (totalPlayers == 4) {
                    score = 0 + points[0] + points[2];
                }
                break;

            case 1:

                if (totalPlayers == 3) {
                    score = 0 + points[1];
                } else if (totalPlayers == 4) {
                    score = 0 + points[3] + points[1];
                }
                break;
            case 2:
                if (totalPlayers == 2) {
                    score = 0 + points[2];
                } else if (totalPlayers == 4) {
                    score = 0 + points[0] + points[2];
                }
                break;
            case 3:
                if (totalPlayers == 3) {
                    score = 0 + points[3];
                } else if (totalPlayers == 4) {
                    score = 0 + points[3] + points[1];
                }

        }
        return score;

    }

    int getRankStart() {
        return rankStart;
    }

    //for Persian
    public boolean isPersianMeld() {
        // Set by the constructor for a four-card Persian group, or restored by fromJson.
        return persianMeld;
    }

    /**
     * A Dealer's Gamblit double-joker meld holding its joker scores twice (the other half of the
     * factor in computePoints).
     */
    public boolean isDoublePoints() {
        return GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE && valid;
    }

    /**
     * The addCards placement code for laying the selection off on this meld, or -1: Persian rules
     * through getAddValidity, the others through getAddOption. As in getAddPosition, Dealer's
     * Gamblit double and split jokers are never laid off. avoidMeldType is not needed here, since
     * both checks already refuse several cards on a group.
     */
    public synchronized int findMatchIndex(ArrayList<CardImage> selectedCards, int avoidMeldType) {
        // With double or split jokers no wild may be laid off, so any wild in the selection gives
        // -1.
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() != GameType.JokerMode.WILD) {
            for (CardImage card : selectedCards) {
                if (card.getRank() == CardImage.WILD_RANK) {
                    return -1;
                }
            }
        }
        // Persian games use getAddValidity, which admits no wild in a larger selection; every
        // other game uses getAddOption.
        return GameConfig.getInstance().getGameType() == GameType.PERSIAN ? getAddValidity(selectedCards) : getAddOption(selectedCards);
    }

    void setMeldFrame(MeldFrame meldFrame) {
        this.meldFrame = meldFrame;
    }

    /**
     * Writes the span, suit, Persian flag, each card's JSON in meld order, the valid flag and the
     * type, in the shape fromJson reads back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(JsonKey.RANK_START.getKey(), rankStart);
        json.put(JsonKey.RANK_END.getKey(), rankEnd);
        json.put(JsonKey.SUIT.getKey(), meldSuit);
        json.put(JsonKey.PERSIAN_MELD.getKey(), persianMeld);
        JSONArray array = new JSONArray();

        for (int i = 0; i < cards.size(); i++) {
            array.put(cards.get(i).toJson());
        }
        json.put(JsonKey.CARDS.getKey(), array);

        json.put(JsonKey.BLOCKED_MELD.getKey(), valid);


        json.put(JsonKey.TYPE_OF_CARD.getKey(), type);

        return json;
    }

    /**
     * placement picks where the cards go: 0 front, 1 end, 2 one or two cards with a suggestion where
     * needed, 3 a split with a suggestion, and 4 a split applied at once. userOfCard becomes the
     * owner of every card added. For modes 0 and 1, selectedCards must not be empty.
     */
    void addCards(final MeldFrame meldFrame, int placement, ArrayList<CardImage> selectedCards, int userOfCard) {

        // The sound plays for every placement, including a split that finds no arrangement and
        // changes nothing.
        SoundManager.getInstance(Playing.getInstance()).playSound(SoundManager.winnerHandSoundId);


        if (placement == 0) {//add in front

            // Inserting from the last card to the first at index 0 keeps the selection's order:
            // [3, 4] gives [3, 4, ...].
            for (int i = selectedCards.size() - 1; i >= 0; i--) {
                cards.add(0, selectedCards.get(i));
                selectedCards.get(i).setUserOfCard(userOfCard);

            }

            // Outside Persian, a wild first card has no rank of its own, so rankStart drops by the
            // card count: rankStart 5 with [wild, 4] becomes 3. Otherwise rankStart takes the
            // first card's rank.
            if (selectedCards.get(0).getRank() == CardImage.WILD_RANK && GameConfig.getInstance().getGameType() != GameType.PERSIAN) {

                rankStart -= selectedCards.size();
            } else {
                rankStart = selectedCards.get(0).getRank();
            }

        } else if (placement == 1) {//add at the end

            cards.addAll(selectedCards);

            for (int i = 0; i < selectedCards.size(); i++) {
                selectedCards.get(i).setUserOfCard(userOfCard);

            }

            // Mirror rule at the end: rankEnd 7 with [8, wild] becomes 9, while a normal last card
            // sets rankEnd to its rank.
            if (selectedCards.get(selectedCards.size() - 1).getRank() == CardImage.WILD_RANK && GameConfig.getInstance().getGameType() != GameType.PERSIAN) {
                rankEnd += selectedCards.size();
            } else {
                rankEnd = selectedCards.get(selectedCards.size() - 1).getRank();
            }

        } else if (placement == 2) {
            final Playing playing = Playing.getInstance();
            // One card: a group appends it, while a run either places a wild at a FIRST_RANK end
            // or opens the suggestion panel.
            if (selectedCards.size() == 1) {
                if (type == 1) {

                    cards.addAll(selectedCards);

                    for (int i = 0; i < selectedCards.size(); i++) {
                        selectedCards.get(i).setUserOfCard(userOfCard);

                    }

                    // A rank of 0 raises rankEnd by one; any other rank sets rankEnd to that rank.
                    if (selectedCards.get(selectedCards.size() - 1).getRank() == 0) {
                        rankEnd += selectedCards.size();
                    } else {
                        rankEnd = selectedCards.get(selectedCards.size() - 1).getRank();

                    }

                    // Relayout and removal from the hand happen only when the meldFrame parameter
                    // is set.
                    if (meldFrame != null) {


                        //relayout all remaining cards on remove meld all
                        meldFrame.relayout(null);

                        // The card leaves the hand and the selection empties only when a frame was
                        // given.
                        playing.bottomCards.removeAll(selectedCards);
                        playing.selection.getCards().clear();


                    }


                } else {

                    //a wild card goes straight to the open end when the meld starts or ends with the first rank
                    if (
                            selectedCards.get(0).getRank() == CardImage.WILD_RANK &&
                                    (rankStart == CardImage.FIRST_RANK || rankEnd == CardImage.FIRST_RANK)
                    ) {

                        // A wild beside a FIRST_RANK end can go only one way, so it is placed at
                        // once.
                        for (int i = 0; i < selectedCards.size(); i++) {
                            selectedCards.get(i).setUserOfCard(userOfCard);

                        }

                        if (rankStart == CardImage.FIRST_RANK) {
                            //add to right
                            rankEnd++;
                            cards.add(selectedCards.get(0));
                        } else if (rankEnd == CardImage.FIRST_RANK) {
                            //add to left
                            rankStart = rankStart - 1;
                            cards.add(0, selectedCards.get(0));
                        }


                        // Suggestion mode ends here, and the method returns before the panel code
                        // below.
                        playing.setSuggestionMode(false);
                        playing.selectedCards.clear();

                        return;
                    }

                    // Any other single run card goes to the panel, where the user picks the rank
                    // its wild takes.
                    startSuggestion(selectedCards);
                }


            } else if (selectedCards.size() == 2) {
                // bothWild is true only when both cards are wild.
                boolean bothWild = selectedCards.get(0).getRank() == selectedCards.get(1).getRank() && selectedCards.get(1).getRank() == CardImage.WILD_RANK;


                // A run and a pair with at least one normal card: the pair is sorted by suit code
                // descending, then by rank ascending.
                if (type == 2) {

                    if (!bothWild) {
                        Collections.sort(selectedCards, new Comparator<CardImage>() {
                            @Override
                            public int compare(CardImage cardImage, CardImage other) {

                                if (cardImage.getSuitInt() > other.getSuitInt()) {
                                    return -1;
                                } else if (cardImage.getSuitInt() < other.getSuitInt()) {
                                    return 1;
                                } else if (cardImage.getRank() > other.getRank()) {
                                    return 1;
                                } else if (cardImage.getRank() < other.getRank()) {
                                    return -1;
                                }
                                return 0;
                            }
                        });


                        // A start above FIRST_RANK and no lower than 2 leaves room below the run.
                        if (rankStart != CardImage.FIRST_RANK && rankStart >= 2) {
                            // Only a run ending at FIRST_RANK is filled at the front here; other
                            // runs go to the panel.
                            if (rankEnd == CardImage.FIRST_RANK) {

                                // If the first sorted card is one below the start, both go in
                                // front with the second card first: [a, b] gives [b, a, ...].
                                if ((rankStart - 1) == selectedCards.get(0).getRank()) {
                                    cards.add(0, selectedCards.get(0));
                                    cards.add(0, selectedCards.get(1));


                                    selectedCards.get(0).setUserOfCard(userOfCard);
                                    selectedCards.get(1).setUserOfCard(userOfCard);


                                    rankStart -= selectedCards.size();
                                } else if ((rankEnd - 2) == selectedCards.get(0).getRank()) {


                                    // If the first sorted card is two below rankEnd, both go in
                                    // front in sorted order: [a, b] gives [a, b, ...]. Either way
                                    // rankStart drops by 2.
                                    cards.add(0, selectedCards.get(1));
                                    cards.add(0, selectedCards.get(0));


                                    selectedCards.get(0).setUserOfCard(userOfCard);
                                    selectedCards.get(1).setUserOfCard(userOfCard);


                                    rankStart -= selectedCards.size();

                                }

                                if (meldFrame != null) {

                                    //relayout all remaining cards on remove meld all
                                    meldFrame.relayout(null);
                                    playing.bottomCards.removeAll(selectedCards);
                                    playing.selection.getCards().clear();
                                }

                                playing.setSuggestionMode(false);
                                playing.selectedCards.clear();

                            } else {
                                //show suggestion

                                startSuggestion(selectedCards);
                            }
                        } else {

                            // A start at FIRST_RANK or below 2 sends the pair to the end. Example:
                            // rankEnd 7 with sorted [8, wild] appends as is, giving rankEnd 9.
                            // Sorted [9, wild] matches rankEnd + 2 instead, so the swap puts the
                            // wild first to stand for 8, and rankEnd again becomes 9.
                            if ((rankEnd + 1) == selectedCards.get(0).getRank()) {

                                //add to right
                                cards.addAll(selectedCards);


                                for (int i = 0; i < selectedCards.size(); i++) {
                                    selectedCards.get(i).setUserOfCard(userOfCard);

                                }


                                rankEnd += selectedCards.size();


                            } else if ((rankEnd + 2) == selectedCards.get(0).getRank()) {

                                //add to right, the wild first so that it fills the gap
                                Collections.swap(selectedCards, 0, 1);
                                cards.addAll(selectedCards);

                                for (int i = 0; i < selectedCards.size(); i++) {
                                    selectedCards.get(i).setUserOfCard(userOfCard);

                                }

                                rankEnd += selectedCards.size();

                            }

                            if (meldFrame != null) {

                                //relayout all remaining cards on remove meld all
                                meldFrame.relayout(null);

                                playing.bottomCards.removeAll(selectedCards);
                                playing.selection.getCards().clear();
                            }


                        }


                    } else {
                        // Two wilds: the same sort, then placement by the span alone.
                        Collections.sort(selectedCards, new Comparator<CardImage>() {
                            @Override
                            public int compare(CardImage cardImage, CardImage other) {

                                if (cardImage.getSuitInt() > other.getSuitInt()) {
                                    return -1;
                                } else if (cardImage.getSuitInt() < other.getSuitInt()) {
                                    return 1;
                                } else if (cardImage.getRank() > other.getRank()) {
                                    return 1;
                                } else if (cardImage.getRank() < other.getRank()) {
                                    return -1;
                                }
                                return 0;
                            }
                        });


                        if (rankStart != CardImage.FIRST_RANK && rankStart >= 2) {
                            if (rankEnd == CardImage.FIRST_RANK) {

                                // Both wilds go in front of a run ending at FIRST_RANK; inserting
                                // each at index 0 reverses them, and rankStart drops by 2.
                                cards.add(0, selectedCards.get(0));
                                cards.add(0, selectedCards.get(1));


                                selectedCards.get(0).setUserOfCard(userOfCard);
                                selectedCards.get(1).setUserOfCard(userOfCard);


                                rankStart -= selectedCards.size();


                                if (meldFrame != null) {

                                    //relayout all remaining cards on remove meld all
                                    meldFrame.relayout(null);

                                    playing.bottomCards.removeAll(selectedCards);
                                }

                                playing.setSuggestionMode(false);
                                playing.selectedCards.clear();
                            } else {
                                //show suggestion

                                startSuggestion(selectedCards);
                            }
                        } else {

                            //add to right
                            cards.addAll(selectedCards);


                            for (int i = 0; i < selectedCards.size(); i++) {
                                selectedCards.get(i).setUserOfCard(userOfCard);

                            }
                            // rankEnd rises by 2 for the two wilds.
                            rankEnd += selectedCards.size();

                            if (meldFrame != null) {

                                //relayout all remaining cards on remove meld all
                                meldFrame.relayout(null);

                                playing.bottomCards.removeAll(selectedCards);
                            }


                        }


                    }

                }
            }


        } else if (placement == 3) {//splitting of cards between both ends with suggestion

            // Placement 3: findMeldSplit, or findPersianMeldSplit in Persian, divides the
            // selection into front and end lists. null means no arrangement fits and nothing
            // happens; otherwise the pair panel opens on them.
            ArrayList[] listCards ;
            if (GameConfig.getInstance().getGameType() != GameType.PERSIAN)
                listCards = findMeldSplit(selectedCards);
            else
                listCards = findPersianMeldSplit(selectedCards);

            if (listCards != null) {
                startPairSuggestion(listCards[0], listCards[1]);
            }

        } else if (placement == 4) {


            // Placement 4 applies the same split at once, using the rank rules of placements 0 and
            // 1 for each non-empty side.
            ArrayList[] listCards ;
            if (GameConfig.getInstance().getGameType() != GameType.PERSIAN)
                listCards = findMeldSplit(selectedCards);
            else
                listCards = findPersianMeldSplit(selectedCards);

            if (listCards != null) {
                ArrayList<CardImage> frontCards = listCards[0];
                ArrayList<CardImage> endCards = listCards[1];

                // Front cards keep their order, as in placement 0.
                for (int i = frontCards.size() - 1; i >= 0; i--) {

                    this.cards.add(0, frontCards.get(i));
                    frontCards.get(i).setUserOfCard(userOfCard);

                }
                if (frontCards.size() > 0) {
                    if (frontCards.get(0).getRank() == CardImage.WILD_RANK && GameConfig.getInstance().getGameType() != GameType.PERSIAN) {
                        rankStart -= frontCards.size();
                    } else {
                        rankStart = frontCards.get(0).getRank();
                    }
                }


                // End cards are appended after the front side, so rankStart and rankEnd change
                // independently.
                cards.addAll(endCards);

                for (int i = 0; i < endCards.size(); i++) {
                    endCards.get(i).setUserOfCard(userOfCard);

                }

                if (endCards.size() > 0) {
                    if (endCards.get(endCards.size() - 1).getRank() == CardImage.WILD_RANK && GameConfig.getInstance().getGameType() != GameType.PERSIAN) {
                        rankEnd += endCards.size();
                    } else {
                        rankEnd = endCards.get(endCards.size() - 1).getRank();
                    }

                }


            }

        }

    }

    @Override
    public String toString() {
        return "MeldOfCards{" +
                "cards=" + super.toString() +
                ", typeOfCards=" + type +
                '}';
    }

    /**
     * Persian split: returns {front, end} lists of the selection for laying off on this meld, or
     * null when no arrangement fits. A wild is allowed only as a single card on an all-wild group
     * of at most three cards. It works on local copies of the span and a sorted copy of the
     * selection, so neither the meld nor the caller's list changes.
     */
    private ArrayList[] findPersianMeldSplit(ArrayList<CardImage> selectedCards) {

        if (isValid()) {
            return null;
        }
        // No lay-off check lets a meld pass 13 cards.
        if (cards.size() + selectedCards.size() > 13) {
            return null;
        }
        // These locals shadow the fields, so stepping them below leaves the meld's span unchanged.
        int rankStart = this.rankStart;
        int rankEnd = this.rankEnd;


        ArrayList<CardImage> selectedCardsClone = new ArrayList<>(selectedCards);
        ArrayList<CardImage> headingCards = new ArrayList<>();
        ArrayList<CardImage> addingCards = new ArrayList<>();


        Collections.sort(selectedCardsClone, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage cardImage, CardImage other) {
                if (cardImage.getRank() > other.getRank()) {
                    return 1;
                } else if (cardImage.getRank() < other.getRank()) {
                    return -1;
                }
                return 0;
            }
        });

        //for wild add left/right
        if (selectedCardsClone.size() == 1) {

            // A lone wild on an all-wild group of up to three cards goes to the front list; any
            // other lone wild is refused.
            if (selectedCardsClone.get(0).getRank() == CardImage.WILD_RANK && (rankStart == CardImage.WILD_RANK)
                    && (cards.size() <= 3)) {

                return new ArrayList[]{selectedCardsClone, new ArrayList<>()};
            } else if (selectedCardsClone.get(0).getRank() == CardImage.WILD_RANK) {
                return null;
            }

            // A lone card on a group needs fewer than four cards, the group's rank and a suit not
            // yet present; it goes to the end list.
            if (type == 1) {
                if (cards.size() < 4) {
                    if (selectedCardsClone.get(0).getRank() == rankStart) {

                        //check identical cards to add

                        for (int i = 0; i < cards.size(); i++) {
                            if (cards.get(i).getSuit().contentEquals(selectedCardsClone.get(0).getSuit())) {

                                return null;
                            }
                        }

                        return new ArrayList[]{new ArrayList<>(), selectedCardsClone};
                    }
                } else return null;


            } else if (type == 2) {
                // A lone run card must share meldSuit. One below the start goes in front unless
                // the start is FIRST_RANK, and one above the end goes at the end; a suited card
                // anywhere else falls through to the general checks.
                int testingRank = selectedCardsClone.get(0).getRank();

                if (selectedCardsClone.get(0).getSuit().contentEquals(meldSuit)) {
                    if (testingRank == rankStart - 1) {

                        if (rankStart != CardImage.FIRST_RANK)
                            return new ArrayList[]{selectedCardsClone, new ArrayList<>()};
                        else
                            return null;

                    } else if (testingRank == rankEnd + 1) {

                        return new ArrayList[]{new ArrayList<>(), selectedCardsClone};
                    }
                } else {
                    return null;
                }
            }

        } else {

            // A group never takes several cards at once.
            if (type == 1) {
                return null;
            }

        }


        String testingSuit = null;
        int testingRank = 0;


        boolean allSameRank = true;
        boolean allSameSuit = true;

        // Every selected card must be normal and lie outside the current span; testingRank and
        // testingSuit come from the first card.
        for (int i = 0; i < selectedCardsClone.size(); i++) {

            if ((selectedCardsClone.get(i).getRank()) == CardImage.WILD_RANK) {
                return null;
            }
            if ((selectedCardsClone.get(i).getRank()) >= rankStart && (selectedCardsClone.get(i).getRank()) <= rankEnd) {

                return null;
            }

            if (testingRank == 0) {
                testingRank = selectedCardsClone.get(i).getRank();
            } else {
                if (selectedCardsClone.get(i).getRank() != testingRank) {
                    allSameRank = false;

                }
            }

            if (testingSuit == null) {
                testingSuit = selectedCardsClone.get(i).getSuit();
            } else {
                if (!selectedCardsClone.get(i).getSuit().contentEquals(testingSuit)) {
                    allSameSuit = false;

                }
            }

        }


        // A run needs every card in the suit of its own first card; a group needs every card at
        // its first card's rank.
        if (type == 2) {
            if (testingSuit != null && !(allSameSuit && testingSuit.contentEquals(getCards().get(0).getSuit()))) {
                return null;
            }
        } else if (type == 1) {
            if (!(allSameRank && (testingRank == getCards().get(0).getRank()))) {
                return null;
            }
        }


        // Cards below rankStart go to the front list unless the run starts at FIRST_RANK; the rest
        // go to the end list.
        for (int i = 0; i < selectedCardsClone.size(); i++) {

            if ((selectedCardsClone.get(i).getRank()) < rankStart && rankStart != CardImage.FIRST_RANK) {
                headingCards.add(selectedCardsClone.get(i));
            } else {
                addingCards.add(selectedCardsClone.get(i));
            }

        }


        // Front cards are checked from the highest down and must continue the run without gaps.
        // Example: rankStart 5 with front [3, 4] accepts 4, then 3, leaving rankStart 3; with [2,
        // 4] the 2 fails.
        for (int i = headingCards.size() - 1; i >= 0; i--) {
            if (headingCards.get(i).getRank() != rankStart - 1) {
                return null;
            }
            rankStart--;
        }


        // End cards must continue upward one by one. Example: rankEnd 7 with [8, 9] leaves rankEnd
        // 9. A FIRST_RANK card passes only when the front now starts at SECOND_RANK.
        boolean aceGoesToFront = false;
        for (int i = 0; i < addingCards.size(); i++) {
            if (addingCards.get(i).getRank() == rankEnd + 1) {
                rankEnd++;
            } else if (addingCards.get(i).getRank() == CardImage.FIRST_RANK) {

                if (rankStart == CardImage.SECOND_RANK) {
                    aceGoesToFront = true;
                } else {
                    return null;
                }

            } else {
                return null;
            }
        }


        if (aceGoesToFront) {
            //the first rank goes in front of the second rank
            headingCards.add(0, addingCards.remove(addingCards.size() - 1));

        }


        return new ArrayList[]{headingCards, addingCards};

    }

    /**
     * Non-Persian split that can use wilds to fill gaps: returns {front, end} in insertion order,
     * or null. It sorts a copy of the selection by rank. A lone card, or a selection of only
     * wilds, is placed by the run's ends; otherwise normal cards are split around the span and
     * wilds move into the gaps each side needs.
     */
    private synchronized ArrayList[] findMeldSplit(ArrayList<CardImage> selectedCards) {
        //splits the selected cards between the front and the end of the meld, wild cards may fill the gaps

        int rankStart = this.rankStart;
        int rankEnd = this.rankEnd;


        ArrayList<CardImage> selectedCardsClone = new ArrayList<>(selectedCards);
        ArrayList<CardImage> headingCards = new ArrayList<>();
        ArrayList<CardImage> addingCards = new ArrayList<>();
        Collections.sort(selectedCardsClone, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage cardImage, CardImage other) {
                if (cardImage.getRank() > other.getRank()) {
                    return 1;
                } else if (cardImage.getRank() < other.getRank()) {
                    return -1;
                }
                return 0;
            }
        });

        if (isValid()) {
            return null;
        }

        if (cards.size() + selectedCards.size() > 13) {
            return null;
        }

        //for wild add left/right
        if (selectedCardsClone.size() == 1) {
            if (type == 1) {
                if (cards.size() < 4) {
                    // A lone card on a group of fewer than four needs the group's rank or must be
                    // a wild, and its suit must not be present yet; it goes to the end list.
                    if (selectedCardsClone.get(0).getRank() == rankStart || selectedCardsClone.get(0).getRank() == CardImage.WILD_RANK) {

                        //check identical cards to add

                        for (int i = 0; i < cards.size(); i++) {
                            if (cards.get(i).getSuit().contentEquals(selectedCardsClone.get(0).getSuit())) {

                                return null;
                            }
                        }

                        return new ArrayList[]{new ArrayList<>(), selectedCardsClone};
                    }
                } else return null;


            } else if (type == 2) {
                int testingRank = selectedCardsClone.get(0).getRank();


                // A lone normal run card follows the same rules as the Persian split. A lone wild
                // goes to the open end of a run starting or ending at FIRST_RANK, and otherwise
                // falls through.
                if (testingRank != CardImage.WILD_RANK) {
                    if (selectedCardsClone.get(0).getSuit().contentEquals(meldSuit)) {
                        if (testingRank == rankStart - 1) {

                            if (rankStart != CardImage.FIRST_RANK)
                                return new ArrayList[]{selectedCardsClone, new ArrayList<>()};
                            else
                                return null;

                        } else if (testingRank == rankEnd + 1) {

                            return new ArrayList[]{new ArrayList<>(), selectedCardsClone};
                        }
                    } else {
                        return null;
                    }
                } else if (rankStart == CardImage.FIRST_RANK) {
                    return new ArrayList[]{new ArrayList<>(), selectedCardsClone};
                } else if (rankEnd == CardImage.FIRST_RANK) {
                    return new ArrayList[]{selectedCardsClone, new ArrayList<>()};
                }

            }

        } else {

            if (type == 1) {
                return null;
            }

        }


        // A selection of only wilds fits only against a FIRST_RANK end: at the end when the run
        // starts there, at the front when it ends there.
        boolean allWild = true;
        for (int i = 0; i < selectedCardsClone.size(); i++) {
            if (selectedCardsClone.get(i).getRank() != CardImage.WILD_RANK) {
                allWild = false;
                break;
            }
        }

        if (allWild) {
            if (rankStart == CardImage.FIRST_RANK) {
                return new ArrayList[]{new ArrayList<>(), selectedCardsClone};
            } else if (rankEnd == CardImage.FIRST_RANK) {
                return new ArrayList[]{selectedCardsClone, new ArrayList<>()};
            }

            return null;
        }


        String testingSuit = null;
        int testingRank = 0;


        int numberOfWild = 0;
        boolean allSameRank = true;
        boolean allSameSuit = true;

        // Wilds skip the rank and suit tests, so testingRank and testingSuit come from the first
        // normal card; any card inside the span refuses the selection.
        for (int i = 0; i < selectedCardsClone.size(); i++) {


            if ((selectedCardsClone.get(i).getRank()) >= rankStart && (selectedCardsClone.get(i).getRank()) <= rankEnd) {

                return null;
            }

            if (testingRank == 0) {
                if (selectedCardsClone.get(i).getRank() != CardImage.WILD_RANK) {
                    testingRank = selectedCardsClone.get(i).getRank();
                }
            } else {
                if (!(selectedCardsClone.get(i).getRank() == CardImage.WILD_RANK || selectedCardsClone.get(i).getRank() == testingRank)) {
                    allSameRank = false;

                }
            }

            if (testingSuit == null) {
                if (selectedCardsClone.get(i).getRank() != CardImage.WILD_RANK) {
                    testingSuit = selectedCardsClone.get(i).getSuit();
                }
            } else {
                if (!(selectedCardsClone.get(i).getRank() == CardImage.WILD_RANK || selectedCardsClone.get(i).getSuit().contentEquals(testingSuit))) {
                    allSameSuit = false;

                }
            }


            if ((selectedCardsClone.get(i).getRank()) == CardImage.WILD_RANK) {
                numberOfWild++;
            }


        }


        if (type == 2) {
            if (testingSuit != null && !(allSameSuit && testingSuit.contentEquals(getCards().get(0).getSuit()))) {
                return null;
            }
        } else if (type == 1) {
            if (!(allSameRank && (testingRank == getCards().get(0).getRank()))) {

                return null;
            }
        }


        for (int i = 0; i < selectedCardsClone.size(); i++) {

            if ((selectedCardsClone.get(i).getRank()) < rankStart && rankStart != CardImage.FIRST_RANK) {
                headingCards.add(selectedCardsClone.get(i));
            } else {
                addingCards.add(selectedCardsClone.get(i));
            }

        }


        // No wilds: the same gap-free checks as the Persian split, with a FIRST_RANK end card
        // allowed only when the front starts at SECOND_RANK.
        if (numberOfWild <= 0) {

            for (int i = headingCards.size() - 1; i >= 0; i--) {
                if (headingCards.get(i).getRank() != rankStart - 1) {
                    return null;
                }
                rankStart--;
            }

            boolean aceGoesToFront = false;
            for (int i = 0; i < addingCards.size(); i++) {
                if (addingCards.get(i).getRank() == rankEnd + 1) {
                    rankEnd++;
                } else {
                    if (addingCards.get(i).getRank() != CardImage.FIRST_RANK) {
                        return null;
                    }
                    if (rankStart != CardImage.SECOND_RANK) {
                        return null;
                    }
                    aceGoesToFront = true;
                }
            }

            if (aceGoesToFront) {
                headingCards.add(0, addingCards.remove(addingCards.size() - 1));
            }

            return new ArrayList[]{headingCards, addingCards};
        }


        //heading card search from right to left, a trailing wild fills each gap
        for (int i = headingCards.size() - 1; i >= 0; i--) {


            // A gap before the next front card takes the last end card, which must be a wild, and
            // inserts it just after the current card. i++ makes the loop test the current card
            // again against the lowered start. Example: rankStart 5, front [3], end [wild]: the
            // front becomes [3, wild] with the wild standing for 4, rankStart becomes 4, and 3
            // then fits.
            if (headingCards.get(i).getRank() != rankStart - 1) {

                if (numberOfWild <= 0) {
                    return null;
                }
                if (addingCards.size() <= 0) {
                    return null;
                }
                if (addingCards.get(addingCards.size() - 1).getRank() != CardImage.WILD_RANK) {
                    return null;
                }
                i++;
                headingCards.add(i, addingCards.remove(addingCards.size() - 1));
                numberOfWild--;
            }

            rankStart--;
        }


        // End cards are matched to rankEnd + 1 one at a time, and each mismatch needs a wild.
        int aceIndex = -1;
        for (int i = 0; i < addingCards.size(); i++) {

            int nextRank = rankEnd + 1;
            if (addingCards.get(i).getRank() != nextRank) {

                if (numberOfWild <= 0) {
                    return null;
                }

                // A FIRST_RANK card beside a SECOND_RANK start is noted and moved to the front
                // after the loop, without advancing rankEnd.
                if (addingCards.get(i).getRank() == CardImage.FIRST_RANK && rankStart == CardImage.SECOND_RANK) {
                    aceIndex = i;
                    continue;
                }

                // When the run ends at FIRST_RANK nothing can follow, so this card and every later
                // one go to the front, each at index 0, which reverses their order.
                if (rankEnd == CardImage.FIRST_RANK) {
                    for (; i < addingCards.size(); i++) {
                        headingCards.add(0, addingCards.get(i));
                    }
                    addingCards.removeAll(headingCards);
                    break;
                }

                if (addingCards.size() <= 0) {
                    return null;
                }
                if (addingCards.get(addingCards.size() - 1).getRank() != CardImage.WILD_RANK) {
                    return null;
                }

                //move the last wild card into this gap
                for (int j = addingCards.size() - 1; j > i; j--) {
                    // Rotates the last end card, a wild, into position i so it stands for
                    // nextRank, and the mismatched card moves one place later to be checked next.
                    // Example: rankEnd 7 with [9, wild] becomes [wild, 9]; the wild is 8, then 9
                    // fits.
                    Collections.swap(addingCards, j, j - 1);
                }
                numberOfWild--;
            }

            // Every position advances rankEnd, including one filled by a wild, so a trailing wild
            // with no gap to fill extends the end by one.
            rankEnd = nextRank;
        }


        // The noted FIRST_RANK card moves to the head of the front list.
        if (aceIndex != -1) {
            try {
                headingCards.add(0, addingCards.remove(aceIndex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return new ArrayList[]{headingCards, addingCards};

    }

    /**
     * Tells which end one card can go to. The guard admits the card when isValid() is false and
     * the card is normal, or the game is not Dealer's Gamblit, or the joker mode is neither double
     * nor split; && binds tighter than || in that test. Anything else returns -1.
     */
    public synchronized int getAddPosition(CardImage card) {
        //0 for the front, 1 for the end, 2 for either side, -1 if it can't be added
        if (!isValid() && (card.getRank() != CardImage.WILD_RANK || GameConfig.getInstance().getGameType() != GameType.DEALERS_GAMBLIT
                || GameConfig.getInstance().getJokerType() != GameType.JokerMode.DOUBLE && GameConfig.getInstance().getJokerType() != GameType.JokerMode.SPLIT)) {

            // Groups hold at most four cards. A non-Persian wild goes at the end, a Persian wild
            // only on an all-wild group, and a normal card needs the group's rank and an unused
            // suit.
            if (type == 1) {
                if (cards.size() > 3) {
                    return -1;
                }
                if (GameConfig.getInstance().getGameType() != GameType.PERSIAN && card.getRank() == CardImage.WILD_RANK) {
                    return 1;
                }
                if (GameConfig.getInstance().getGameType() == GameType.PERSIAN) {
                    if (card.getRank() == CardImage.WILD_RANK && rankStart == CardImage.WILD_RANK) {
                        return 1;
                    }
                }
                if (card.getRank() == rankStart) {
                    String suit = card.getSuit();
                    for (CardImage meldCard : cards) {
                        if (meldCard.getSuit().contentEquals(suit)) {
                            return -1;
                        }
                    }
                    return 0;
                }
                return -1;
            }

            if (type != 2 && type != 3) {
                return -1;
            }

            // Non-Persian wild on a run: a FIRST_RANK end fixes the side, and at 12 cards the side
            // follows whichever end card is FIRST_RANK; otherwise either side (2).
            if (GameConfig.getInstance().getGameType() != GameType.PERSIAN && card.getRank() == CardImage.WILD_RANK) {
                if (rankStart == CardImage.FIRST_RANK) {
                    return 1;
                }
                if (rankEnd == CardImage.FIRST_RANK) {
                    return 0;
                }
                if (getCards().size() == 12) {
                    if (getCards().get(0).getRank() == CardImage.FIRST_RANK) {
                        return 1;
                    }
                    if (getCards().get(getCards().size() - 1).getRank() == CardImage.FIRST_RANK) {
                        return 0;
                    }
                }
                return 2;
            }

            // A normal run card needs meldSuit and must touch an end; a FIRST_RANK card may also
            // go in front of a SECOND_RANK start.
            if (!card.getSuit().contentEquals(meldSuit)) {
                return -1;
            }
            if (card.getRank() == rankStart - 1 && rankStart != CardImage.FIRST_RANK) {
                return 0;
            }
            if (card.getRank() == rankEnd + 1) {
                return 1;
            }
            if (card.getRank() == CardImage.FIRST_RANK && rankStart == CardImage.SECOND_RANK) {
                return 0;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Quick check for one or two cards, returning 0 front, 1 end or -1 refused. It refuses when
     * isValid() or valid is true, for more than two cards, and beyond 13 cards. Only a run can
     * accept two cards.
     */
    synchronized int canAddToMeld(ArrayList<CardImage> selectedCards, int avoidMeldType) {
        if (isValid()) {
            return -1;
        }
        if (valid) {
            return -1;
        }
        if (selectedCards.size() > 2) {
            return -1;
        }
        if (selectedCards.size() + getCards().size() > 13) {
            return -1;
        }
        if (selectedCards.size() == 1) {
            CardImage testingCard = selectedCards.get(0);

            // A group takes one card of its rank up to four cards; this path makes no suit check.
            if (type == 1) {
                if (getCards().size() + selectedCards.size() > 4) {
                    return -1;
                }


                if (testingCard.getRank() == rankStart) {
                    return 0;
                } else {
                    return -1;

                }

            } else if (type == 2) {
                // A run takes one card of meldSuit beside an end, or a FIRST_RANK card in front of
                // a SECOND_RANK start.
                if (testingCard.getSuit().contentEquals(meldSuit)) {

                    int testingCardRank = testingCard.getRank();

                    if (testingCardRank == rankStart - 1 && rankStart != CardImage.FIRST_RANK) {
                        return 0;
                    } else if (testingCard.getRank() == rankEnd + 1) {
                        return 1;
                    } else {

                        if (testingCard.getRank() == CardImage.FIRST_RANK && rankStart == CardImage.SECOND_RANK) {

                            return 0;
                        } else {
                            return -1;
                        }
                    }
                } else {
                    return -1;
                }
            }

            return -1;


        } else {
            // A group with avoidMeldType 1 refuses a pair here; any other group reaches the final
            // -1.
            if (type == avoidMeldType && avoidMeldType == 1) {
                //if existing meld is SAME_RANK
                return -1;
            }

        }


        if (type == 2) {

            // These locals shadow the fields; this.rankStart and this.rankEnd name the meld's span
            // below.
            int rankStart = -1;
            int rankEnd = -1;


            String testingSuit = null;
            // Both cards must share a suit.
            for (int i = selectedCards.size() - 1; i >= 0; i--) {
                if (testingSuit == null) {
                    testingSuit = selectedCards.get(i).getSuit();
                } else {
                    if (!selectedCards.get(i).getSuit().contentEquals(testingSuit)) {
                        return -1;
                    }
                }
            }

            // The pair's span comes from its first and last card as given, without sorting.
            rankStart = selectedCards.get(0).getRank();
            rankEnd = selectedCards.get(selectedCards.size() - 1).getRank();

            if (meldSuit.contentEquals(testingSuit)) {


                // Example: meld 5 to 7 in suit s with pair [3, 4] in s gives 4 + 1 = 5, so front
                // (0); pair [8, 9] gives 8 = 7 + 1, so end (1).
                if (rankEnd + 1 == this.rankStart) {


                    if (this.rankStart == CardImage.FIRST_RANK) {
                        return -1;
                    }


                    return 0;

                }


                if (rankStart == this.rankEnd + 1) {

                    // A run ending at LAST_RANK refuses a pair at its end.
                    if (this.rankEnd == CardImage.LAST_RANK && selectedCards.size() > 1) {

                        return -1;
                    }

                    return 1;
                }
            }
        }

        return -1;
    }

    /**
     * Placement code for addCards outside Persian: 0 front, 1 end, 2 either end, 3 a split that
     * still has a wild to place, 4 a split addCards can apply at once, -1 refused. It repeats
     * findMeldSplit's analysis on local copies without keeping the lists, then reads the shape of
     * the result.
     */
    public synchronized int getAddOption(ArrayList<CardImage> selectedCards) {


        if (selectedCards.size() <= 0) {
            return -1;
        }

        if (isValid()) {
            return -1;
        }

        if (cards.size() + selectedCards.size() > 13) {
            return -1;
        }

        int startRank = this.rankStart;
        int endRank = this.rankEnd;


        ArrayList<CardImage> selectedCardsClone = new ArrayList<>(selectedCards);
        ArrayList<CardImage> headingCards = new ArrayList<>();
        ArrayList<CardImage> addingCards = new ArrayList<>();
        Collections.sort(selectedCardsClone, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage cardImage, CardImage other) {
                if (cardImage.getRank() > other.getRank()) {
                    return 1;
                } else if (cardImage.getRank() < other.getRank()) {
                    return -1;
                }
                return 0;
            }
        });


        if (selectedCardsClone.size() == 1) {
            if (type == 1) {
                // A lone card on a group needs the group's rank or must be a wild, with an unused
                // suit and at most four cards in all; it goes at the end (1).
                if (getCards().size() + selectedCards.size() > 4) {
                    return -1;
                }
                //check if same suit already in the meld
                if (selectedCardsClone.get(0).getRank() == rankStart || selectedCardsClone.get(0).getRank() == CardImage.WILD_RANK) {


                    //check identical cards to add

                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getSuit().contentEquals(selectedCardsClone.get(0).getSuit())) {

                            return -1;
                        }
                    }

                    return 1;
                }


            } else if (type == 2) {
                int testingRank = selectedCardsClone.get(0).getRank();


                // A lone run card: a normal card as in findMeldSplit; a wild goes to a FIRST_RANK
                // end, or to either end (2).
                if (testingRank != CardImage.WILD_RANK) {
                    if (selectedCardsClone.get(0).getSuit().contentEquals(meldSuit)) {
                        if (testingRank == rankStart - 1) {

                            if (rankStart != CardImage.FIRST_RANK)
                                return 0;
                            else
                                return -1;

                        } else if (testingRank == rankEnd + 1) {

                            return 1;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    //wild
                    if (rankStart == CardImage.FIRST_RANK) {
                        return 1;
                    } else if (rankEnd == CardImage.FIRST_RANK) {
                        return 0;
                    } else
                        return 2;
                }

            }

        } else {

            if (type == 1) {
                return -1;
            }

        }


        boolean allWild = true;
        for (int i = 0; i < selectedCardsClone.size(); i++) {
            if (selectedCardsClone.get(i).getRank() != CardImage.WILD_RANK) {
                allWild = false;
                break;
            }
        }

        // Only wilds: the side is fixed by a FIRST_RANK end, otherwise either end (2).
        if (allWild) {
            if (rankStart == CardImage.FIRST_RANK) {
                return 1;
            } else if (rankEnd == CardImage.FIRST_RANK) {
                return 0;
            }

            return 2;
        }


        String testingSuit = null;
        int testingRank = 0;


        int numberOfWild = 0;
        boolean allSameRank = true;
        boolean allSameSuit = true;

        for (int i = 0; i < selectedCardsClone.size(); i++) {


            if ((selectedCardsClone.get(i).getRank()) >= startRank && (selectedCardsClone.get(i).getRank()) <= endRank) {

                return -1;
            }

            if (testingRank == 0) {
                if (selectedCardsClone.get(i).getRank() != CardImage.WILD_RANK) {
                    testingRank = selectedCardsClone.get(i).getRank();
                }
            } else {
                if (!(selectedCardsClone.get(i).getRank() == CardImage.WILD_RANK || selectedCardsClone.get(i).getRank() == testingRank)) {
                    allSameRank = false;

                }
            }

            if (testingSuit == null) {
                if (selectedCardsClone.get(i).getRank() != CardImage.WILD_RANK) {
                    testingSuit = selectedCardsClone.get(i).getSuit();
                }
            } else {
                if (!(selectedCardsClone.get(i).getRank() == CardImage.WILD_RANK || selectedCardsClone.get(i).getSuit().contentEquals(testingSuit))) {
                    allSameSuit = false;

                }
            }


            if ((selectedCardsClone.get(i).getRank()) == CardImage.WILD_RANK) {
                numberOfWild++;
            }


        }


        if (type == 2) {
            if (testingSuit != null && !(allSameSuit && testingSuit.contentEquals(getCards().get(0).getSuit()))) {
                return -1;
            }
        } else if (type == 1) {
            if (!(allSameRank && (testingRank == getCards().get(0).getRank()))) {

                return -1;
            }
        }


        for (int i = 0; i < selectedCardsClone.size(); i++) {

            if ((selectedCardsClone.get(i).getRank()) < startRank && startRank != CardImage.FIRST_RANK) {
                headingCards.add(selectedCardsClone.get(i));
            } else {
                addingCards.add(selectedCardsClone.get(i));
            }

        }


        // No wilds: a split without gaps is applied at once (4); any gap refuses it.
        if (numberOfWild <= 0) {

            for (int i = headingCards.size() - 1; i >= 0; i--) {
                if (headingCards.get(i).getRank() != startRank - 1) {
                    return -1;
                }
                startRank--;
            }

            boolean aceGoesToFront = false;
            for (int i = 0; i < addingCards.size(); i++) {
                if (addingCards.get(i).getRank() == endRank + 1) {
                    endRank++;
                } else {
                    if (addingCards.get(i).getRank() != CardImage.FIRST_RANK) {
                        return -1;
                    }
                    if (startRank != CardImage.SECOND_RANK) {
                        return -1;
                    }
                    aceGoesToFront = true;
                }
            }

            if (aceGoesToFront) {
                headingCards.add(0, addingCards.remove(addingCards.size() - 1));
            }

            return 4;
        }


        //heading card search from right to left, a trailing wild fills each gap
        for (int i = headingCards.size() - 1; i >= 0; i--) {


            // Fills each front gap with the last end card, which must be a wild, as in
            // findMeldSplit.
            if (headingCards.get(i).getRank() != startRank - 1) {

                if (numberOfWild <= 0) {
                    return -1;
                }
                if (addingCards.size() <= 0) {
                    return -1;
                }
                if (addingCards.get(addingCards.size() - 1).getRank() != CardImage.WILD_RANK) {
                    return -1;
                }
                i++;
                headingCards.add(i, addingCards.remove(addingCards.size() - 1));
                numberOfWild--;
            }

            startRank--;
        }


        int aceIndex = -1;
        // End-side matching as in findMeldSplit, except that a run ending at FIRST_RANK returns 4
        // at once.
        for (int i = 0; i < addingCards.size(); i++) {

            int nextRank = endRank + 1;
            if (addingCards.get(i).getRank() != nextRank) {

                if (numberOfWild <= 0) {
                    return -1;
                }

                if (addingCards.get(i).getRank() == CardImage.FIRST_RANK && startRank == CardImage.SECOND_RANK) {
                    aceIndex = i;
                    continue;
                }

                if (endRank == CardImage.FIRST_RANK) {
                    for (; i < addingCards.size(); i++) {
                        headingCards.add(0, addingCards.get(i));
                    }
                    addingCards.removeAll(headingCards);
                    return 4;
                }

                if (addingCards.size() <= 0) {
                    return -1;
                }
                if (addingCards.get(addingCards.size() - 1).getRank() != CardImage.WILD_RANK) {
                    return -1;
                }

                //move the last wild card into this gap
                for (int j = addingCards.size() - 1; j > i; j--) {
                    Collections.swap(addingCards, j, j - 1);
                }
                numberOfWild--;
            }

            endRank = nextRank;
        }


        // The noted FIRST_RANK card heads the front list, and startRank becomes FIRST_RANK.
        if (aceIndex != -1) {
            try {
                headingCards.add(0, addingCards.remove(aceIndex));
                startRank = CardImage.FIRST_RANK;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A front reaching FIRST_RANK with a normal first card, or a run already starting at
        // FIRST_RANK, needs no choice (4).
        if (startRank == CardImage.FIRST_RANK && headingCards.size() > 0 && (headingCards.get(0).getRank() != CardImage.WILD_RANK)) {
            return 4;
        } else if (this.rankStart == CardImage.FIRST_RANK) {
            return 4;
        } else if (1 == CardImage.FIRST_RANK) {
            return 4;
        }


        // Otherwise a wild at the head of the front list or at the tail of the end list means the
        // user picks its rank (3); any other arrangement is applied directly (4).
        if (headingCards.size() > 0) {

            if (headingCards.get(0).getRank() == CardImage.WILD_RANK) {
                return 3;//has heading wild
            } else if (addingCards.size() > 0) {
                if (addingCards.get(addingCards.size() - 1).getRank() == CardImage.WILD_RANK) {

                    return 3;//has trailing wild
                } else {
                    return 4;

                }
            } else {
                return 4;
            }


        } else if (addingCards.size() > 0) {
            if (addingCards.get(addingCards.size() - 1).getRank() == CardImage.WILD_RANK) {

                return 3;//has trailing wild
            } else if (headingCards.size() > 0) {
                if (headingCards.get(0).getRank() == CardImage.WILD_RANK) {

                    return 3;//has heading wild
                } else {
                    return 4;
                }
            } else {
                return 4;
            }
        } else {
            return 4;
        }

    }

    /**
     * Persian counterpart of getAddOption: 0 front, 1 end, 4 a split without gaps, -1 refused. It
     * mirrors findPersianMeldSplit check for check, so a 4 here means that method returns lists
     * for the same selection.
     */
    public synchronized int getAddValidity(ArrayList<CardImage> selectedCards) {

        if (selectedCards.size() <= 0) {
            return -1;
        }

        if (isValid()) {
            return -1;
        }


        if (cards.size() + selectedCards.size() > 13) {
            return -1;
        }

        int rankStart = this.rankStart;
        int rankEnd = this.rankEnd;


        ArrayList<CardImage> selectedCardsClone = new ArrayList<>(selectedCards);
        ArrayList<CardImage> headingCards = new ArrayList<>();
        ArrayList<CardImage> addingCards = new ArrayList<>();


        Collections.sort(selectedCardsClone, new Comparator<CardImage>() {
            @Override
            public int compare(CardImage cardImage, CardImage other) {
                if (cardImage.getRank() > other.getRank()) {
                    return 1;
                } else if (cardImage.getRank() < other.getRank()) {
                    return -1;
                }
                return 0;
            }
        });

        //for wild add left/right
        if (selectedCardsClone.size() == 1) {

            if (selectedCardsClone.get(0).getRank() == CardImage.WILD_RANK && (rankStart == CardImage.WILD_RANK)
                    && (cards.size() <= 3)) {

                return 0;
            } else if (selectedCardsClone.get(0).getRank() == CardImage.WILD_RANK) {
                return -1;
            }

            if (type == 1) {
                if (cards.size() < 4) {
                    if (selectedCardsClone.get(0).getRank() == rankStart) {

                        //check identical cards to add

                        for (int i = 0; i < cards.size(); i++) {
                            if (cards.get(i).getSuit().contentEquals(selectedCardsClone.get(0).getSuit())) {

                                return -1;
                            }
                        }

                        return 1;
                    }
                } else return -1;


            } else if (type == 2) {
                int testingRank = selectedCardsClone.get(0).getRank();

                if (selectedCardsClone.get(0).getSuit().contentEquals(meldSuit)) {
                    if (testingRank == rankStart - 1) {

                        if (rankStart != CardImage.FIRST_RANK)
                            return 0;
                        else
                            return -1;

                    } else if (testingRank == rankEnd + 1) {

                        return 1;
                    }
                } else {
                    return -1;
                }
            }

        } else {

            if (type == 1) {
                return -1;
            }

        }


        String testingSuit = null;
        int testingRank = 0;


        boolean allSameRank = true;
        boolean allSameSuit = true;

        for (int i = 0; i < selectedCardsClone.size(); i++) {

            if ((selectedCardsClone.get(i).getRank()) == CardImage.WILD_RANK) {
                return -1;
            }
            if ((selectedCardsClone.get(i).getRank()) >= rankStart && (selectedCardsClone.get(i).getRank()) <= rankEnd) {

                return -1;
            }

            if (testingRank == 0) {
                testingRank = selectedCardsClone.get(i).getRank();
            } else {
                if (selectedCardsClone.get(i).getRank() != testingRank) {
                    allSameRank = false;

                }
            }

            if (testingSuit == null) {
                testingSuit = selectedCardsClone.get(i).getSuit();
            } else {
                if (!selectedCardsClone.get(i).getSuit().contentEquals(testingSuit)) {
                    allSameSuit = false;

                }
            }

        }


        if (type == 2) {
            if (testingSuit != null && !(allSameSuit && testingSuit.contentEquals(getCards().get(0).getSuit()))) {
                return -1;
            }
        } else if (type == 1) {
            if (!(allSameRank && (testingRank == getCards().get(0).getRank()))) {

                return -1;
            }
        }


        for (int i = 0; i < selectedCardsClone.size(); i++) {

            if ((selectedCardsClone.get(i).getRank()) < rankStart && rankStart != CardImage.FIRST_RANK) {
                headingCards.add(selectedCardsClone.get(i));
            } else {
                addingCards.add(selectedCardsClone.get(i));
            }

        }


        for (int i = headingCards.size() - 1; i >= 0; i--) {
            if (headingCards.get(i).getRank() != rankStart - 1) {
                return -1;
            }
            rankStart--;
        }


        boolean aceGoesToFront = false;
        for (int i = 0; i < addingCards.size(); i++) {
            if (addingCards.get(i).getRank() == rankEnd + 1) {
                rankEnd++;
            } else if (addingCards.get(i).getRank() == CardImage.FIRST_RANK) {

                if (rankStart == CardImage.SECOND_RANK) {
                    aceGoesToFront = true;
                } else {
                    return -1;
                }

            } else {
                return -1;
            }
        }


        if (aceGoesToFront) {
            //the first rank goes in front of the second rank
            headingCards.add(0, addingCards.remove(addingCards.size() - 1));

        }


        return 4;

    }

    /**
     * Relabels the meld's cards, only where wilds are free: never in Persian and, in Dealer's
     * Gamblit, only with WILD jokers. Groups label wilds with the unused suits, as the constructor
     * does. Runs label every position from rankStart, then set rankEnd to the last label.
     */
    void assignWildCardRanks() {
        if (GameConfig.getInstance().getGameType() == GameType.PERSIAN)
            return;
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && GameConfig.getInstance().getJokerType() != GameType.JokerMode.WILD)
            return;

        if (type == 1) {
            String[] allSuits = {"c", "f", "k", "l"};

            ArrayList<String> freeSuits = new ArrayList<>(Arrays.asList(allSuits));

            // drop the suits already held by normal cards of the meld
            for (Iterator<String> iterator = freeSuits.iterator(); iterator.hasNext(); ) {
                String value = iterator.next();
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).getRank() != CardImage.WILD_RANK) {
                        if (value.contentEquals(cards.get(i).getSuit())) {

                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            int index = 0;
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getRank() == CardImage.WILD_RANK) {

                    if (index < freeSuits.size()) {
                        cards.get(i).setDisplayValue(freeSuits.get(index) + "-" + rankStart);
                        index++;
                    }
                }
            }

        } else {

            // Runs: every card, normal or wild, gets meldSuit and its position's rank. Example:
            // rankStart 4 and four cards give 4, 5, 6, 7; startRank ends at 8, so rankEnd becomes
            // 7.
            int startRank = rankStart;
            for (int i = 0; i < cards.size(); i++) {


                // Only index 0 may take FIRST_RANK, when the run starts at FIRST_RANK or 1 or that
                // card is FIRST_RANK; every other card takes the running rank.
                if (!(rankStart == CardImage.FIRST_RANK || rankStart == 1 || cards.get(i).getRank() == CardImage.FIRST_RANK) || i != 0) {


                    int currentRank = startRank;
                    try {
                        cards.get(i).setDisplayValue(meldSuit + "-" + startRank++);
                    } catch (Exception e) {
                        //this is wild card; when on the end


                        if (currentRank > CardImage.ACE) {
                            // As in the constructor, a failed label past ACE rotates the last card
                            // to the front and lowers both ends by one.
                            for (int j = cards.size() - 1; j > 0; j--) {
                                Collections.swap(cards, j, j - 1);
                            }
                            rankStart -= 1;
                            rankEnd -= 1;
                            try {
                                cards.get(0).setDisplayValue(meldSuit + "-" + rankStart);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }


                        }

                        e.printStackTrace();
                    }


                } else {
                    cards.get(i).setDisplayValue(meldSuit + "-" + CardImage.FIRST_RANK);
                    startRank = CardImage.SECOND_RANK;
                }

            }


            // rankEnd becomes the last rank handed out.
            rankEnd = startRank - 1;
        }

    }


    /**
     * Keys shared by toJson and fromJson; changing a string stops melds saved under the old one
     * from loading.
     */
    enum JsonKey {


        RANK_START("SR"),
        RANK_END("ER"),

        SUIT("suit"),
        PERSIAN_MELD("persian"),

        CARDS("cards"),
        BLOCKED_MELD("BlockedMeld"),

        TYPE_OF_CARD("TYpeOfCard");

        String key;

        JsonKey(String key) {
            this.key = key;

        }

        public String getKey() {
            return key;
        }
    }
}
