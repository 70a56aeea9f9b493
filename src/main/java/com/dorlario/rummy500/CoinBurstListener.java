/*
 * Coins of one burst share task.finished, a one-element array created in animateCoins, so only the
 * first listener to run pays out while every listener still removes its own coin. The flag is read
 * and set only inside animator end callbacks on the UI thread, so the check-then-set needs no
 * lock.
 */
package com.dorlario.rummy500;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import statistics.AchievementManager;
import statistics.QuestManager;

import utility.GameUtils;

/**
 * Runs when each coin's animation ends. The first coin to finish credits the winnings, re-enables
 * the deck and Close and shows any unlocks. Every coin removes its own view.
 */
class CoinBurstListener implements Animator.AnimatorListener {
    final CoinBurstTask task;
    final ImageView coinView;

    CoinBurstListener(CoinBurstTask coinBurstTask, ImageView coinView) {
        this.task = coinBurstTask;
        this.coinView = coinView;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            // The flag is set before any other step, so if a later step throws, the coins that
            // land afterwards still skip the payout.
            if (!task.finished[0]) {
                task.finished[0] = true;

                task.activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(true);
                task.activity.findViewById(R.id.btn_u_d_close).setEnabled(true);
                task.activity.collectWinnings();

                // Collect unlocked achievements and quests
                List<String> unlocked = new ArrayList<>();
                // Each incrementProgress call that returns true adds that item's title, prefixed
                // with a- or q-, to the list. If neither returns true, showTaskCompletions gets an
                // empty list.
                if (AchievementManager.getInstance().incrementProgress("a17"))
                    unlocked.add("a-" + AchievementManager.getInstance().getTitle("a17"));
                if (QuestManager.getInstance().incrementProgress("q8"))
                    unlocked.add("q-" + QuestManager.getInstance().getTitle("q8"));

                // refreshCounters is handed over as the callback, so the coin and diamond labels
                // can be redrawn after the new credit.
                GameUtils.showTaskCompletions(task.activity, unlocked, task.activity::refreshCounters);
            }

            // This runs for every coin, the first included, so each view in the burst leaves the
            // root frame when its own animation ends.
            coinView.setVisibility(View.GONE);
            ((FrameLayout) task.activity.findViewById(R.id.frmParentLayout1)).removeView(coinView);

        } catch (Exception e) {
            // Failures are logged and swallowed, so the listeners of the other coins still run.
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
