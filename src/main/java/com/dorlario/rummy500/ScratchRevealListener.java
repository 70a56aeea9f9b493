/*
 * Reacts to scratching progress on one card, which is identified by its position in the shared
 * card list. Once the card is 70% scratched, it uncovers all cards. On the first such event of a
 * deal it launches the coin flight for a winner and schedules the result popup.
 */
package com.dorlario.rummy500;

import utility.ScratchCardView;

class ScratchRevealListener implements ScratchCardView.ScratchRevealListener {
    final PlayScratch playScratch;
    final int cardIndex;

    ScratchRevealListener(PlayScratch playScratch, int cardIndex) {
        this.playScratch = playScratch;
        this.cardIndex = cardIndex;
    }


    @Override
    public void onRevealed(ScratchCardView view) {

    }

    @Override
    public void onRevealPercentChanged(ScratchCardView view, float percent) {
        // A ratio of 0.7 means 70% of the surface scratched; every card is revealed, not only this
        // one.
        if (percent >= 0.7) {

            for (int i = 0; i < playScratch.scratchCards.size(); i++) {
                playScratch.scratchCards.get(i).getView().reveal();
            }

            // This guard runs the payout animation and the result task once per deal, even though
            // the callback can fire again above the threshold.
            if (playScratch.revealCount == 0) {
                playScratch.revealCount++;

                if (playScratch.scratchCards.get(cardIndex).getValue() != 0) {
                    //show some coins
                    int[] location = {0, 0};
                    playScratch.scratchCards.get(cardIndex).getView().getLocationInWindow(location);
                    playScratch.spawnFlyingCoins(location);
                }


                if (playScratch.gameHandler != null) {
                    // The 2.5 s delay lets the coin flight, about 1.3 s for the last coin, finish
                    // before the popup appears.
                    playScratch.gameHandler.postDelayed(new RevealResultTask(this), 2500);
                }

            }
        }
    }


}
