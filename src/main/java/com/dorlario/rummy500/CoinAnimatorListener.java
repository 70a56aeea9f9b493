/*
 * Handles the end of one coin's flight in the win burst. The first coin to finish re-enables the
 * draw pile and the close button, credits the win through settleBet, and reports any achievement
 * or quest progress. Every coin then removes its own image from frmMain.
 */
package com.dorlario.rummy500;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import statistics.AchievementManager;
import statistics.QuestManager;

import utility.GameUtils;

class CoinAnimatorListener implements Animator.AnimatorListener {

    final ImageView view;
    /**
     * The same burst object is shared by all eight coins, so its finished array is the one flag
     * every listener tests.
     */
    final CoinBurstRunnable burst;

    CoinAnimatorListener(CoinBurstRunnable burst, ImageView view) {
        this.burst = burst;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            // Only the first coin to finish settles the bet
            if (!burst.finished[0]) {
                // The flag is set before anything else, so later coins skip this block even if a
                // step below throws into the catch.
                burst.finished[0] = true;
                burst.game.activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(true);
                burst.game.activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(true);
                burst.game.activity.findViewById(R.id.btn_Close).setEnabled(true);
                // This credits 2x or 4x the stake and clears the area choice. It must run after
                // the reward dialog has read selectedArea to place the burst, which it does
                // because the burst starts only on collect.
                burst.game.settleBet(true);

                ArrayList<String> reasons = new ArrayList<>();
                if (AchievementManager.getInstance().incrementProgress("a17"))
                    reasons.add("a-" + AchievementManager.getInstance().getTitle("a17"));
                if (QuestManager.getInstance().incrementProgress("q8"))
                    reasons.add("q-" + QuestManager.getInstance().getTitle("q8"));
                GameUtils.showTaskCompletions(
                        burst.game.activity,
                        reasons,
                        ((Minigames) burst.game.activity)::refreshCounters
                );
            }
            // This runs for every coin, winner or not, so all the burst's images leave the layout.
            view.setVisibility(View.GONE);
            ((FrameLayout) burst.game.activity.findViewById(R.id.frmMain)).removeView(view);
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
