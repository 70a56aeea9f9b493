/*
 * Lays a player's melds one at a time, each after a delay scaled by game speed, and calls the
 * given callback once the list is empty.
 */
package utility;

import com.dorlario.rummy500.Playing;

import java.util.ArrayList;

import callbacks.Callback;

/**
 * Deals the melds one after another; layMeld calls back into onComplete to start the next one.
 */
public class DealChain implements Callback {
    private Callback callback;
    private ArrayList<Meld> items;
    private int playerIndex;
    private Playing game;

    /**
     * Starts the chain immediately; items is consumed in place, so the caller's list empties as
     * the chain runs.
     */
    DealChain(Playing game, Callback callback, ArrayList<Meld> items, int playerIndex) {
        this.callback = callback;
        this.items = items;
        this.playerIndex = playerIndex;
        this.game = game;
        onComplete();
    }

    @Override
    public void onComplete() {
        if (this.items.size() > 0) {
            // The delay is game speed times 300 ms, e.g. 1.0 gives 300 ms; passing this to layMeld
            // makes its completion trigger the next meld.
            game.gameHandler.runDelayed(new Runnable() {
                public void run() {
                    Meld item = DealChain.this.items.get(0);
                    DealChain.this.items.remove(0);
                    DealChain.this.game.layMeld(DealChain.this.game.getSeatRow(DealChain.this.playerIndex), item.getCards(), item.getType(), DealChain.this.playerIndex, null, DealChain.this);
                }
            }, (long) (GamePreferences.getGameSpeed() * 300.0f));
            // Returning here keeps the outer callback from running until the last meld completes.
            return;
        }
        this.callback.onComplete();
    }
}
