package com.dorlario.rummy500;

import android.view.View;

import java.util.ArrayList;

import l.DialogType;
import l.PopupDialogBuilder;

import statistics.StatisticsManager;
import statistics.EventTracker;

import utility.LayoutUtils;

/**
 * Shows the round's result popup, re-enables buying a new round and queues any progress popups.
 */
class RevealResultTask implements Runnable {
    final ScratchRevealListener listener;

    RevealResultTask(ScratchRevealListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        if (listener.playScratch.scratchCards.get(listener.cardIndex).getValue() != 0) {
            //PopupDialog builder
            PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(listener.playScratch);
            popupDialogBuilder.setType(DialogType.CONGRATS.getValue());
            popupDialogBuilder.setMessage("Great! you won " + listener.playScratch.scratchCards.get(listener.cardIndex).getValue() + " coins");
            popupDialogBuilder.setPositiveButton("OK", R.drawable.btn_okk, new OkDialogListener(this));

            popupDialogBuilder.show();
        } else {
            PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(listener.playScratch);
            popupDialogBuilder.setType(DialogType.OOPS.getValue());
            popupDialogBuilder.setMessage("Better luck next time.");
            popupDialogBuilder.setPositiveButton("OK", R.drawable.btn_okk, new OopsDialogListener(this));

            popupDialogBuilder.show();
        }


        // Lets the player buy another round now that this one is decided.
        listener.playScratch.findViewById(R.id.play_scratch).setVisibility(View.VISIBLE);


        // Codes are prefixed "a-" or "q-" followed by the current progress. Only completed entries
        // are added.
        ArrayList<String> eventsCode = new ArrayList<>();
        if (StatisticsManager.getInstance().isCompleted("a17"))
            eventsCode.add("a-" + StatisticsManager.getInstance().getProgress("a17"));
        if (EventTracker.getInstance().isCompleted("q8"))
            eventsCode.add("q-" + EventTracker.getInstance().getProgress("q8"));
        LayoutUtils.showProgressPopups(listener.playScratch, eventsCode, new ResultCallback(this));


    }
}
