/*
 * Shows the outcome of a round after the reveal delay: a win popup with the card's value or a
 * losing popup. It then restores the play button and advances the round's achievement and quest
 * progress. Any just-completed titles are shown, and the counters are refreshed through
 * ResultCallback once those popups finish.
 */
package com.dorlario.rummy500;

import android.view.View;

import java.util.ArrayList;

import app.dailybonus.TitleImage;
import app.dailybonus.AlertPopupDialog;

import statistics.AchievementManager;
import statistics.QuestManager;

import utility.GameUtils;

class RevealResultTask implements Runnable {
    final ScratchRevealListener listener;

    RevealResultTask(ScratchRevealListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        // Reads the value from the card at the listener's index; the coins were already credited
        // at the first touch, so the popup only reports them.
        if (listener.playScratch.scratchCards.get(listener.cardIndex).getValue() != 0) {
            //PopupDialog builder
            AlertPopupDialog popup = new AlertPopupDialog(listener.playScratch);
            popup.setTitleImage(TitleImage.CONGRATS.getResId());
            popup.setMessage("Great! you won " + listener.playScratch.scratchCards.get(listener.cardIndex).getValue() + " coins");
            popup.setRightButton("OK", R.drawable.btn_okk, new OkDialogListener(this));

            popup.show();
        } else {
            AlertPopupDialog popup = new AlertPopupDialog(listener.playScratch);
            popup.setTitleImage(TitleImage.OOPS.getResId());
            popup.setMessage("Better luck next time.");
            popup.setRightButton("OK", R.drawable.btn_okk, new OopsDialogListener(this));

            popup.show();
        }


        // Restores the play button that dealCards hid, which allows another round to start.
        listener.playScratch.findViewById(R.id.play_scratch).setVisibility(View.VISIBLE);


        // One round played advances "a17" and "q8"; the title of one just completed is listed
        // with an "a-" or "q-" prefix.
        ArrayList<String> unlocked = new ArrayList<>();
        if (AchievementManager.getInstance().incrementProgress("a17"))
            unlocked.add("a-" + AchievementManager.getInstance().getTitle("a17"));
        if (QuestManager.getInstance().incrementProgress("q8"))
            unlocked.add("q-" + QuestManager.getInstance().getTitle("q8"));
        // The list may be empty when neither item completed.
        GameUtils.showTaskCompletions(listener.playScratch, unlocked, new ResultCallback(this));


    }
}
