/*
 * Plays one computer-controlled seat's turn as a chain of callbacks. play() calls takeTurn, which
 * takes from the discard pile when findPileCard approves a card and otherwise draws from the
 * stock. It then calls throwMelds, which hands the melds to DealChain, and then playCardsOnMelds,
 * which repeats lay-offs through MeldCardChain. Last comes continueTurn, which may first move a
 * split joker, then calls discardCard. The turn's end is reported through the constructor's
 * callback from discardCard, or from play when the hand empties. All steps read and write shared
 * game state on Playing, notably discardedCards, takenPileCard, pileCardMeldType, dealerJoker,
 * isJokerSplit and isDrawAllowed.
 */
package utility;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorlario.rummy500.Playing;
import com.dorlario.rummy500.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import callbacks.Callback;

/**
 * Plays one seat's turn: take from the pile or stock, throw melds, lay off, then discard.
 * hand is the caller's own list, so every change here changes that seat's hand.
 */
public class RobotTurnPlayer {
    private Playing game;
    /**
     * Called when the turn ends, either after the discard is arranged or dealt, or by play when
     * the hand is emptied.
     */
    private Callback callback;
    /**
     * Seat 0 is re-laid out with cardArranger.arrangeHand; every other seat is animated with
     * cardAnimator.dealCards.
     */
    private int seatIndex;
    private ArrayList<CardImage> hand;

    public RobotTurnPlayer(Playing game, int seat, ArrayList<CardImage> hand, Callback callback) {
        this.seatIndex = seat;
        this.game = game;
        this.hand = hand;
        this.callback = callback;
    }

    /**
     * Takes the chosen pile card together with every card discarded after it. For example, with a
     * pile of [A, B, C, D] and card B at index 1, it moves B, C and D into the hand.
     */
    private void takeFromPile(final Callback callback, CardImage card) {
        int i;
        for (i = 0; i < game.discardedCards.size(); i++) {
            if (game.discardedCards.get(i).compareTo(card) == 0) {
                break;
            }
        }
        if (i == game.discardedCards.size()) {
            i = -1;
        }

        ArrayList<CardImage> cardsFromPile = new ArrayList<>();
        for (int j = i; j < game.discardedCards.size(); j++) {
            cardsFromPile.add(game.discardedCards.get(j));
        }
        // Removes the taken cards from the shared pile list; the pile is redrawn below.
        game.discardedCards.removeAll(cardsFromPile);
        hand.addAll(cardsFromPile);
        // If hideSplitCards clears the pile for the split-joker dealer, discardSplitCards is
        // skipped.
        if (!hideSplitCards())
            discardSplitCards();
        game.pileAnimator.rearrangeCards(null);
        if (seatIndex == 0) {
            game.cardArranger.arrangeHand(callback);
        } else {
            game.cardAnimator.dealCards(seatIndex, callback);
        }
    }

    /**
     * Decides whether taking from the pile is worth it. It looks at melds formed from the hand
     * plus the whole pile, and at cards that fit table melds, to find the deepest useful pile
     * index. It then returns that pile card only when at least a quarter of the cards taken with
     * it would be used. Otherwise it returns null and the caller draws from the stock.
     */
    private CardImage findPileCard() {
        int l;
        ArrayList<CardImage> cards = new ArrayList<>();
        cards.addAll(hand);
        cards.addAll(game.discardedCards);
        ArrayList<Meld> melds = Meld.findMelds(cards);
        ArrayList<CardImage> fittingCards = findLayOffCards(cards);
        // removing deadwood, filter out the already melded cards from top of the discard
        l = -1;
        // l ends as a pile index whose card could be laid off on a meld already on the table.
        for (int i = 0; i < game.discardedCards.size(); i++) {
            for (int j = 0; j < fittingCards.size(); j++) {
                if (game.discardedCards.get(i).equals(fittingCards.get(j))) {
                    l = i;
                    break;
                }
                if (l != -1) {
                    break;
                }
            }
        }

        // search top to bottom, is any card is matching any open card then break the loop
        int k = -1;
        // k becomes the lowest pile index whose card is in a possible meld. That meld's type is
        // written to game.pileCardMeldType even if null is returned later.
        for (int i = 0; i < game.discardedCards.size(); i++) {
            for (int j = 0; j < melds.size(); j++) {
                for (int m = 0; m < melds.get(j).getCards().size(); m++) {
                    if (game.discardedCards.get(i).equals(melds.get(j).getCards().get(m))) {
                        k = i;
                        game.pileCardMeldType = melds.get(j).getType();
                        break;
                    }
                }
            }
            if (k != -1) {
                break;
            }
        }

        // set start of deadwood
        if (l != -1 && (k == -1 || (k > l))) {
            k = l;
        }

        // search all discard card in the available players meld cards
        // if find any card then change result to that position
        ArrayList<MeldFrame> meldFrames = game.meldManager.collectMelds();

        // The scan runs down from the start toward index 0, and each pile card that fits a table
        // meld overwrites k. k therefore ends at the lowest fitting index at or below the start.
        int startIndex = (k != -1 ? k : game.discardedCards.size() - 1);
        for (int i = startIndex; i >= 0; i--) {
            CardImage topCard = game.discardedCards.get(i);
            for (int j = 0; j < meldFrames.size(); j++) {
                int check = meldFrames.get(j).getMeldOfCards().getAddPosition(topCard);
                if((check == 0 || check == 1)){
                    k = i;
                }
            }
        }

        if (k != -1) {
            l = k;
        }

        // calculate minimum discard rate
        ArrayList<CardImage> chCards = new ArrayList<CardImage>();
        int deadWoodCount = 0;
        // Deadwood is every card from l to the top of the pile that is not part of a meld found
        // above.
        if (l != -1) {
            int i = l;
            while (i < game.discardedCards.size()) {
                chCards.add(game.discardedCards.get(i));
                fittingCards.add(game.discardedCards.get(i));
                i++;
            }
            for (int ii = 0; ii < melds.size(); ii++) {
                chCards.removeAll(melds.get(ii).getCards());
            }
            deadWoodCount = chCards.size();
        }
        // The number of cards the pick would take, because taking index l takes everything above
        // it.
        int totalDiscardsFromPick = game.discardedCards.size() - l;
        int totalMeldCards = (k != -1) ? totalDiscardsFromPick - deadWoodCount : 0;
        float depth = (totalDiscardsFromPick != 0) ? (((float) totalMeldCards / (float) totalDiscardsFromPick)) : 0.0f;
        // Example: taking 4 cards with 3 deadwood gives 1 / 4 = 0.25, so the card is taken; taking
        // 5 cards with 4 deadwood gives 0.2, so null is returned.
        if (depth >= 0.25f && l != -1) {
            return game.discardedCards.get(l);
        }
        return null;
    }

    /**
     * Plays the throw sound and fills the hand for this turn. takenPileCard records a pile pick so
     * that throwMelds can put its meld first and the discard rules can avoid returning it.
     */
    private synchronized void takeTurn(final Callback callback) {
        SoundManager.getInstance(game).playSound(SoundManager.cardThrowSoundId);

        CardImage card = findPileCard();
        if (card != null) {
            ((TextView) game.findViewById(R.id.tvtemp)).setText(card.toString());
            game.takenPileCard = card;
            takeFromPile(callback, card);
            game.updateStackCounter();
        } else if (game.stackCardNames.size() > 0) {
            ((TextView) game.findViewById(R.id.tvtemp)).setText("___");
            // The stock is drawn from index 0, and the counter and stack view are refreshed right
            // after the removal.
            CardImage drawnCard = game.createCard(game.stackCardNames.remove(0), false, true);
            game.updateStackCounter();
            game.updateStackState();

            hand.add(drawnCard);
            game.takenPileCard = null;
            // A stock draw clears the pile-pick state that findPileCard may have written.
            game.pileCardMeldType = 0;
            if (seatIndex == 0) {
                game.cardArranger.arrangeHand(callback);
            } else {
                game.cardAnimator.dealCards(seatIndex, callback);
            }
        }
    }

    /**
     * Lays off every hand card that fits a table meld. It repeats after each MeldCardChain so cards
     * that fit only after an earlier lay-off are found too. It stops when a pass finds nothing.
     */
    private synchronized void playCardsOnMelds(final Callback callback) {
        ArrayList<MeldFrame> meldFrames = game.meldManager.collectMelds();
        ArrayList<CardSlot> cardSlots = new ArrayList<CardSlot>();
        for (int l = 0; l < hand.size(); l++) {
            CardImage card = hand.get(l);
            // In the DEALERS_GAMBLIT game type with double or split jokers, jokers are never laid
            // off.
            if (!((card.getRank() == CardImage.JOKER_RANK
                    && GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT
                    && (GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE
                    || GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT)))) {
                for (int i = 0; i < meldFrames.size(); i++) {
                    MeldFrame meldFrame = meldFrames.get(i);
                    int result = meldFrame.getMeldOfCards().getAddPosition(card);
                    boolean groupTaken = false;
                    for (int j = 0; j < cardSlots.size(); j++) {
                        // A type-1 meld that has already been given a card in this pass takes no
                        // second card until the next pass; other melds can take several.
                        if (cardSlots.get(j).getFrame().equals(meldFrame) && meldFrame.getMeldOfCards().type == 1) {
                            groupTaken = true;
                        }
                        if (groupTaken) {
                            break;
                        }
                    }

                    if (!groupTaken) {
                        // getAddPosition results 0 and 1 count as a fit. Each card takes only the first
                        // meld it fits.
                        if (result == 0 || result == 1) {
                            CardSlot cardSlot = new CardSlot(meldFrame, card, result);
                            cardSlots.add(cardSlot);
                            break;
                        }
                    }
                }
            }
        }
        if (cardSlots.size() > 0) {
            // In the tutorial, seat 0 selects the cards to lay off and waits while the hint arrow
            // shows on the meld that takes them; the learner's tap on it lays them off and calls
            // continueTurn. Cards no hint can show for (one card, or several melds) are laid off
            // as for the robots.
            if (seatIndex == 0 && game.autoPlaying && cardSlots.size() > 1) {
                for (CardSlot cardSlot : cardSlots)
                    game.selection.getCards().add(cardSlot.getCard());
                if (game.meldManager.revalidateMelds(game.selection.getCards(), 1)) {
                    game.refreshSelection();
                    return;
                }
                game.selection.getCards().clear();
            }
            // MeldCardChain lays off the collected cards and then re-enters this method. The
            // recursion ends on a pass with no slots, which calls the callback.
            new MeldCardChain(game, hand, cardSlots, new Callback() {
                @Override
                public void onComplete() {
                    playCardsOnMelds(callback);
                }
            }, seatIndex);
        } else {
            callback.onComplete();
        }
    }

    private synchronized void throwMelds(final Callback callback) {

        // The joker card dealerJoker is added to the hand for a moment so findMelds may use it.
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT &&
                (GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE || GameConfig.getInstance().getJokerType() == GameType.JokerMode.WILD)) {
            // The joker is offered only when it is not blocked, seat 0 is not the dealer, and a
            // dealer joker exists; isDrawAllowed is raised with it.
            if (!game.isJokerBlocked && game.dealerSeat != 0 && game.dealerJoker != null) {
                game.isDrawAllowed = true;
                hand.add(game.dealerJoker);
            }
        }
        ArrayList<Meld> melds = Meld.findMelds(hand);
        boolean isCardOfJokerUsed = false;
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && game.dealerSeat != 0 && game.dealerJoker != null) {
            for (int l = 0; l < melds.size(); l++) {
                Meld meld = melds.get(l);
                for (int i = 0; i < meld.getCards().size(); i++) {
                    if (meld.getCards().get(i).isSameCard(game.dealerJoker)) {
                        isCardOfJokerUsed = true;
                        break;
                    }
                }
            }
        }
        // An unused joker is taken back out of the hand and drawing is disallowed again. A used
        // one is consumed, so dealerJoker is cleared.
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT && game.dealerSeat != 0 && game.dealerJoker != null) {
            if (!isCardOfJokerUsed) {
                game.isDrawAllowed = false;
                hand.remove(game.dealerJoker);
            } else {
                game.dealerJoker = null;
            }
        }
        // The meld holding the card taken from the pile is swapped to index 0 so DealChain throws
        // it first. If no meld holds it, the melds are only logged.
        if (game.takenPileCard != null) {
            boolean found = false;
            for (int j = 0; j < melds.size(); j++) {
                for (int k = 0; k < melds.get(j).getCards().size(); k++) {
                    if (melds.get(j).getCards().get(k).compareTo(game.takenPileCard) == 0) {
                        found = true;
                        Collections.swap(melds, 0, j);
                        break;
                    }
                }
            }
            if (!found) {
                Log.d("RobotTurn", "ThrowMelds: " + melds.toString());
                Log.d("RobotTurn", "playing.PickedCard: " + game.takenPileCard);
            }
        }
        // DealChain throws the melds and then calls the callback that play passed in.
        new DealChain(game, callback, melds, seatIndex);
    }

    /**
     * Public because the tutorial's hint tap also resumes the turn here after a lay-off. When the
     * joker is not blocked and seat 0 is dealer, the split joker is handled before the discard.
     */
    public synchronized void continueTurn() {
        // check condition for split Joker. If true then split it
        if (!game.isJokerBlocked && game.dealerSeat == 0) {
            playSplitCard(new Callback() {
                @Override
                public void onComplete() {
                    discardCard();
                }
            });
        } else {
            discardCard();
        }
    }

    /**
     * Moves the chosen card to the end of discardedCards, which is the top of the pile, and
     * removes it from the hand. It then ends the turn through the constructor's callback. With an
     * empty hand, nothing is done.
     */
    private void discardCard() {
        CardImage card = null;
        if (hand.size() > 0) {
            card = chooseCardToDiscard(hand);
            card.clearColorFilter();
            card.prepareForPile();

            game.discardedCards.add(card);

            game.pileAnimator.rearrangeCards(null);
            hand.remove(card);
            SoundManager.getInstance(game).playSound(SoundManager.cardThrowSoundId);
            // The card now belongs to the pile, so dragging is removed and a tap goes to the
            // game's pile click handler.
            card.setOnTouchListener(null);
            card.setOnClickListener(game.cardClickListener);

            if (seatIndex == 0) {
                game.cardArranger.arrangeHand(callback);
            } else {
                game.cardAnimator.dealCards(seatIndex, callback);
            }
        }
    }

    /**
     * Only for the split-joker game type with an undivided dealer joker: it removes the first
     * joker-rank card from the hand and animates it to the joker position with the callback. Every
     * other path calls the callback at once, so the discard still follows.
     */
    private void playSplitCard(Callback callback) {
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT
                && GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT) {
            CardImage removedSplitJoker = null;
            if (game.dealerJoker != null && !game.isJokerSplit) {
                for (int l = 0; l < hand.size(); l++) {
                    if (hand.get(l).getRank() == CardImage.JOKER_RANK) {
                        removedSplitJoker = hand.get(l);
                        hand.remove(l);
                        break;
                    }
                }
                if (removedSplitJoker != null) {
                    removedSplitJoker.prepareForJoker();
                    game.animateToJokerPosition(callback, removedSplitJoker, true);
                } else {
                    callback.onComplete();
                }
            } else {
                callback.onComplete();
            }
        } else {
            callback.onComplete();
        }
    }

    /**
     * Returns each card from the list that fits any table meld at add position 0 or 1. Each card
     * is added at most once, and jokers in the double and split modes are excluded.
     */
    private ArrayList<CardImage> findLayOffCards(ArrayList<CardImage> cards) {
        ArrayList<CardImage> fittingCards = new ArrayList<CardImage>();
        ArrayList<MeldFrame> meldFrames = game.meldManager.collectMelds();
        for (int l = 0; l < cards.size(); l++) {
            CardImage card = cards.get(l);
            if (!((card.getRank() == CardImage.JOKER_RANK
                    && GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT
                    && (GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE
                    || GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT)))) {
                for (int i = 0; i < meldFrames.size(); i++) {
                    int result = meldFrames.get(i).getMeldOfCards().getAddPosition(card);
                    if (result == 0 || result == 1) {
                        fittingCards.add(card);
                        break;
                    }
                }
            }
        }
        return fittingCards;
    }

    /**
     * Picks the card to throw away from the hand list itself. In the non-autoplay path that list
     * is sorted in place first.
     */
    private CardImage chooseCardToDiscard(ArrayList<CardImage> cards) {
        ArrayList<CardImage> tableCards = new ArrayList<CardImage>();
        ArrayList<MeldFrame> meldFrames = null;
        // Autoplay gives a fixed discard: the three of clubs unless it was the card taken from the
        // pile, otherwise the first card.
        if (game.autoPlaying) {
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getRank() == CardImage.THREE && cards.get(i).getSuit().contentEquals("c")) {
                    Log.d("RobotTurn", "getWasteCard: c-3");
                    if (game.takenPileCard != null && game.takenPileCard.equals(cards.get(i))) {
                        continue;
                    }
                    return cards.get(i);
                }
            }
            return cards.get(0);
        }
        game.cardArranger.sortCards(cards);
        meldFrames = game.meldManager.collectMelds();
        for (int frameIndex = 0; frameIndex < meldFrames.size(); frameIndex++) {
            tableCards.addAll(meldFrames.get(frameIndex).getCards());
        }

        // A card whose sorting rank is the joker rank is discarded when its own rank equals the
        // meld rank of any card on the table, unless it is the taken pile card.
        for (int i = 0; i < cards.size(); i++) {
            CardImage card = cards.get(i);
            for (int j = 0; j < tableCards.size(); j++) {
                CardImage currentlyAvailableCard = tableCards.get(j);
                if (card.getCardRankForSorting() == CardImage.JOKER_RANK) {
                    int rank = card.getRank();
                    if (rank == currentlyAvailableCard.getCardRankInMeld()) {
                        if (game.takenPileCard != null && game.takenPileCard.equals(card)) {
                            continue;
                        }
                        return card;
                    }
                }
            }
        }

        for (int i = 0; i < cards.size(); i++) {
            CardImage card = cards.get(i);
            int rankCount = countRank(tableCards, card.getRank());
            if (countRank(tableCards, card.getRank()) == 1 && rankCount >= 2) {
                if (game.takenPileCard != null && game.takenPileCard.equals(card)) {
                    continue;
                }
                return card;
            }
        }

        // walk the cards in pairs and take the second card of the first pair with different suits
        Iterator<CardImage> iterator = cards.iterator();
        // After sorting, the cards are paired as (0,1), (2,3) and so on, and an odd last card is
        // returned by itself. For example, [5h, 6h, 9c, 9d] returns 9d.
        while (iterator.hasNext()) {
            CardImage first = iterator.next();
            if (!iterator.hasNext()) {
                return first;
            }
            CardImage card = iterator.next();
            if (!first.getSuit().contentEquals(card.getSuit())) {
                return card;
            }
        }

        // Reached only when every pair matches in suit. With double jokers, the first non-joker
        // that is not the taken pile card is chosen.
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT
                && GameConfig.getInstance().getJokerType() == GameType.JokerMode.DOUBLE) {
            for (int i = 0; i < cards.size(); i++) {
                if (!(cards.get(i).getRank() == CardImage.JOKER_RANK)) {
                    if (game.takenPileCard != null && game.takenPileCard.equals(cards.get(i))) {
                        continue;
                    }
                    return cards.get(i);
                }
            }
        }
        return cards.get(0);
    }

    /**
     * For the dealer seat in split-joker mode, with the joker live and at least three pile cards,
     * the whole pile and the dealer joker are hidden and cleared. It marks the joker as split and
     * returns true.
     */
    private boolean hideSplitCards() {
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT
                && GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT && !game.isJokerBlocked
                && game.dealerJoker != null && game.dealerSeat == seatIndex && game.discardedCards.size() >= 3) {
            for (int i = 0; i < game.discardedCards.size(); i++) {
                game.discardedCards.get(i).setVisibility(View.GONE);
            }
            game.dealerJoker.setVisibility(View.GONE);
            game.isJokerSplit = true;
            game.dealerJoker = null;
            game.discardedCards.clear();
            return true;
        } else {
            return false;
        }
    }

    /**
     * In split-joker mode with at least three cards still in the pile, the first joker-rank card
     * in the hand is removed and hidden. If one was found, the remaining pile is hidden and
     * emptied too.
     */
    private void discardSplitCards() {
        CardImage removedSplitJoker = null;
        if (GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT
                && GameConfig.getInstance().getJokerType() == GameType.JokerMode.SPLIT) {
            if (game.discardedCards.size() >= 3) {
                for (int l = 0; l < hand.size(); l++) {
                    if (hand.get(l).getRank() == CardImage.JOKER_RANK) {
                        removedSplitJoker = hand.get(l);
                        hand.remove(l);
                        removedSplitJoker.setVisibility(View.GONE);
                        break;
                    }
                }
            }
            if (removedSplitJoker != null) {
                for (int i = 0; i < game.discardedCards.size(); i++) {
                    game.discardedCards.get(i).setVisibility(View.GONE);
                }
                game.discardedCards.clear();
            }
        }
    }

    /**
     * Counts the cards with the given rank.
     */
    private int countRank(ArrayList<CardImage> cards, int rank) {
        int l = 0;
        int count = 0;
        for (l = 0; l < cards.size(); l++) {
            if (cards.get(l).getRank() == rank) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Order: take, throw melds, lay off, discard. Each wait scales with the game speed, so a speed of
     * 0.5 gives 200 ms before throwing, and 0 gives no wait.
     */
    public void play() {
        takeTurn(new Callback() {
            @Override
            public void onComplete() {
                game.gameHandler.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        throwMelds(new Callback() {
                            @Override
                            public void onComplete() {
                                // A hand emptied by throwing melds ends the turn after 400 ms
                                // times the speed, with no lay-off or discard.
                                if (hand.size() <= 0) {
                                    game.gameHandler.runDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onComplete();
                                        }
                                    }, (long) (GamePreferences.getGameSpeed() * 400));
                                } else {
                                    game.gameHandler.runDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            playCardsOnMelds(new Callback() {
                                                @Override
                                                public void onComplete() {
                                                    // After the lay-offs, an empty hand ends the turn
                                                    // directly; otherwise continueTurn makes the
                                                    // discard, which calls the same callback.
                                                    if (hand.size() <= 0) {
                                                        callback.onComplete();
                                                    } else {
                                                        continueTurn();
                                                    }
                                                }
                                            });
                                        }
                                    }, (long) (GamePreferences.getGameSpeed() * 500));
                                }
                            }
                        });
                    }
                }, (long) (GamePreferences.getGameSpeed() * 400));
            }
        });
    }
}
