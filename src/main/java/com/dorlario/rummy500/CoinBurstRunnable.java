/*
 * Launches one coin of the win burst. It places a coin image in frmMain at a random offset around
 * the given window location. It then animates the coin toward a point near the frame's origin and
 * attaches a CoinAnimatorListener, which settles the bet when the first coin ends. The game, the
 * location and the finished flag are shared by every runnable of one burst.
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

class CoinBurstRunnable implements Runnable {

    final UpDownGame game;
    final int[] location;
    /**
     * A one-element array, so all runnables of a burst read and write the same flag.
     */
    final boolean[] finished;

    CoinBurstRunnable(UpDownGame game, int[] location, boolean[] finished) {
        this.game = game;
        this.location = location;
        this.finished = finished;
    }

    @Override
    public void run() {

        // Each offset lies in -50..49, which spreads the coins apart; for example, nextInt
        // returning 80 gives +30.
        int offsetX = new Random().nextInt(100) - 50;
        int offsetY = new Random().nextInt(100) - 50;
        final ImageView coinImg = new ImageView(game.activity);
        coinImg.setImageResource(R.drawable.coin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(GameUtils.scaleWidth( 22), GameUtils.scaleDimension(22));
        coinImg.setX(location[0] + offsetX);
        coinImg.setY(location[1] + offsetY);
        ((FrameLayout) game.activity.findViewById(R.id.frmMain)).addView(coinImg, params);
        AnimatorSet coinAnimatorSet = new AnimatorSet();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Path arcPath = new Path();
            arcPath.moveTo(location[0] + offsetX, location[1] + offsetY);
            // The cubic starts at the coin, and its first control point equals that start. The
            // second control point sits at x 0 and half the screen's short side, and the curve
            // ends 18 by 5 scaled units from the origin.
            arcPath.cubicTo(location[0] + offsetX, location[1] + offsetY, (0), (GameUtils.screenShortSide / 2), GameUtils.scaleDimension(18), GameUtils.scaleDimension(5));
            arcPath.setFillType(Path.FillType.EVEN_ODD);

            // Targets a translationY 25 scaled units past the coin's start Y, a short drop before
            // the arc.
            ObjectAnimator drop = ObjectAnimator.ofFloat(coinImg, View.TRANSLATION_Y, location[1] + offsetY + GameUtils.scaleDimension(25));
            // View.X and View.Y follow the path together for 1000 ms.
            ObjectAnimator arc = ObjectAnimator.ofFloat(coinImg, View.X, View.Y, arcPath).setDuration(1000);

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(coinImg, View.ALPHA, 0f);
            coinAnimatorSet.playSequentially(drop, arc, fadeOut);
            coinAnimatorSet.setInterpolator(new FastOutSlowInInterpolator());
            coinAnimatorSet.start();
        } else {
            // Releases before Lollipop lack Path-based property animators. Here X and Y both move
            // to 12 scaled width units at once, with an anticipating pull-back.
            ObjectAnimator moveX = ObjectAnimator.ofFloat(coinImg, View.X, GameUtils.scaleWidth( 12));
            ObjectAnimator moveY = ObjectAnimator.ofFloat(coinImg, View.Y, GameUtils.scaleWidth( 12));
            coinAnimatorSet.setDuration(500);
            coinAnimatorSet.setStartDelay(100);
            coinAnimatorSet.setInterpolator(new AnticipateInterpolator(1.5f));
            coinAnimatorSet.playTogether(moveX, moveY);
            coinAnimatorSet.start();
        }

        // The listener is added to the set, so it fires once, when the whole sequence ends.
        coinAnimatorSet.addListener(new CoinAnimatorListener(this, coinImg));
    }
}
