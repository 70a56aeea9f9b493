package com.dorlario.rummy500;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import statistics.StatisticsManager;
import statistics.EventTracker;

import utility.LayoutUtils;

/**
 * Runs when each coin's animation ends. The first coin to finish credits the winnings, re-enables
 * the deck and shows any unlocks. Every coin removes its own view.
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
            // All coins of one burst share this array, so only the first end callback enters this
            // block.
            if (!task.finished[0]) {
                task.finished[0] = true;

                task.activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(true);
                task.activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(true);
                task.activity.collectWinnings();

                // Collect unlocked achievements and quests
                List<String> unlocked = new ArrayList<>();
                if (StatisticsManager.getInstance().checkAchievement("a17"))
                    unlocked.add("a-" + StatisticsManager.getInstance().getAchievementId("a17"));
                if (EventTracker.getInstance().checkQuest("q8"))
                    unlocked.add("q-" + EventTracker.getInstance().getQuestId("q8"));

                LayoutUtils.showUnlocks(task.activity, unlocked, new NoOpCallback(this));
            }

            // Runs for every coin, so all eight views leave the layout.
            coinView.setVisibility(View.GONE);
            ((FrameLayout) task.activity.findViewById(R.id.frmParentLayout1)).removeView(coinView);

        } catch (Exception e) {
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
