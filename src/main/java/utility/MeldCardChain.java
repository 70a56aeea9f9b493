/*
 * Moves each pending card out of the seat's card list into its target meld, one card per delay,
 * and calls the given callback after the last one.
 */
package utility;

import com.dorlario.rummy500.Playing;

import java.util.ArrayList;

import callbacks.Callback;

/**
 * Moves pending cards into a meld one at a time. Each card's meld relayout calls back into
 * onComplete, which starts the next card.
 */
public class MeldCardChain implements Callback {
    private Callback callback;
    private ArrayList<CardSlot> pendingCards;
    private int seat;
    private ArrayList<CardImage> cards;
    Playing game;

    /**
     * Begins immediately; both pendingCards and cards are mutated as the chain runs.
     */
    MeldCardChain(Playing game, ArrayList<CardImage> cards, ArrayList<CardSlot> pendingCards, Callback callback, int seat) {
        this.callback = callback;
        this.pendingCards = pendingCards;
        this.cards = cards;
        this.seat = seat;
        this.game = game;
        onComplete();
    }

    @Override
    public void onComplete() {
        if (this.pendingCards.size() > 0) {

            // The delay is game speed times 200 ms, shorter than the meld chain's 300 ms per step.
            game.gameHandler.runDelayed(new Runnable(

            ) {
                public void run() {
                    // Taking the head of the list keeps the cards in their given order.
                    CardSlot cardSlot = MeldCardChain.this.pendingCards.get(0);
                    MeldCardChain.this.pendingCards.remove(0);
                    // The card is removed from the seat's cards and passed to addCards as a
                    // one-card list with its slot's placement.
                    MeldCardChain.this.cards.remove(cardSlot.getCard());
                    ArrayList<CardImage> movedCards = new ArrayList<>();
                    movedCards.add(cardSlot.getCard());
                    cardSlot.getFrame().getMeldOfCards().addCards(cardSlot.getFrame(), cardSlot.getPlacement(), movedCards, MeldCardChain.this.seat);
                    cardSlot.getFrame().relayout(MeldCardChain.this);
                }
            }, (long) (GamePreferences.getGameSpeed() * 200.0f));
            return;
        }
        // Runs only once pendingCards is empty, including when the chain starts with an empty
        // list.
        this.callback.onComplete();
    }
}
