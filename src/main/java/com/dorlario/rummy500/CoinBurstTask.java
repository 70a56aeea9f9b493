/*
 * Launches one coin of a reward burst. animateCoins posts several of these tasks, and each adds a
 * coin image near the payout label and animates it off before it fades. All tasks of one burst
 * share the same location and finished arrays. The CoinBurstListener attached at the end uses that
 * flag so only the first coin to land pays out.
 */
package com.dorlario.rummy500;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.os.Build;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import java.util.Random;

import utility.GameUtils;

class CoinBurstTask implements Runnable {
    final Play7UpDown activity;
    /**
     * Holds two ints, x then y, as filled by getLocationInWindow on the payout label of the
     * winning range.
     */
    final int[] location;
    /**
     * A one-element array gives the separate tasks and their listeners a single mutable flag to
     * share.
     */
    final boolean[] finished;

    CoinBurstTask(Play7UpDown activity, int[] location, boolean[] finished) {
        this.activity = activity;
        this.location = location;
        this.finished = finished;
    }

    @Override
    public void run() {
        // nextInt(100) gives 0 to 99, so each offset falls in -50..49 and the coins of one burst
        // scatter around the label.
        final int randomOffsetX = new Random().nextInt(100) - 50;
        final int randomOffsetY = new Random().nextInt(100) - 50;

        // Create a coin ImageView
        final ImageView coinView = new ImageView(activity);
        coinView.setImageResource(R.drawable.coin);

        // Set layout
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(GameUtils.scaleWidth(22), GameUtils.scaleDimension(22));

        int left = location[0] + randomOffsetX;
        int top = location[1] + randomOffsetY;

        float startX = left;
        float startY = top;

        // The layout params have no margins or gravity, so the coin's layout position is 0,0 and
        // these calls become its translation. For top 400, translationY starts at 400.
        coinView.setX(startX);
        coinView.setY(startY);

        FrameLayout parent = activity.findViewById(R.id.frmParentLayout1);
        parent.addView(coinView, params);

        // Start animation
        AnimatorSet coinAnimatorSet = new AnimatorSet();

        // ObjectAnimator.ofFloat with two properties and a Path exists only from API 21, hence the
        // two branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Curved path using Path object
            Path arcPath = new Path();
            arcPath.moveTo(startX, startY);

            float control1X = startX;
            float control1Y = startY;
            float control2X = 0;
            float control2Y = GameUtils.screenShortSide / 2;
            float endX = GameUtils.scaleDimension(18);
            float endY = GameUtils.scaleDimension(5);

            // The curve's control points are the start point and (0, half the screen height). It
            // ends at (scaleDimension(18), scaleDimension(5)).
            arcPath.cubicTo(control1X, control1Y, control2X, control2Y, endX, endY);
            arcPath.setFillType(Path.FillType.EVEN_ODD);

            // translationY already equals top, so this lowers the coin by scaleDimension(25). With
            // top 400 and a scaled 25 of 30, it ends at 430. No duration is set, so the animator
            // default applies.
            ObjectAnimator drop = ObjectAnimator.ofFloat(coinView, View.TRANSLATION_Y, top + GameUtils.scaleDimension(25));
            // Next, both X and Y follow the curve for 1000 ms, starting from the path's first
            // point.
            ObjectAnimator arcAnimation = ObjectAnimator.ofFloat(coinView, View.X, View.Y, arcPath).setDuration(1000);
            ObjectAnimator fadeAway = ObjectAnimator.ofFloat(coinView, View.ALPHA, 0f);

            coinAnimatorSet.playSequentially(drop, arcAnimation, fadeAway);
            // The interpolator is set on the whole set, so it applies to each of the three
            // children in turn.
            coinAnimatorSet.setInterpolator(new FastOutSlowInInterpolator());
            coinAnimatorSet.start();
        } else {
            // Linear movement using ObjectAnimator
            ObjectAnimator moveX = ObjectAnimator.ofFloat(coinView, View.X, GameUtils.scaleWidth(12));
            ObjectAnimator moveY = ObjectAnimator.ofFloat(coinView, View.Y, GameUtils.scaleWidth(12));

            coinAnimatorSet.setDuration(500);
            coinAnimatorSet.setStartDelay(100);
            // A tension of 1.5 makes the coin pull back a little before it moves off.
            coinAnimatorSet.setInterpolator(new AnticipateInterpolator(1.5f));
            coinAnimatorSet.playTogether(moveX, moveY);
            coinAnimatorSet.start();
        }

        // Each coin gets its own listener bound to this task. That gives the listener the
        // activity, the shared flag and the one view it must remove.
        coinAnimatorSet.addListener(new CoinBurstListener(this, coinView));
    }
}
