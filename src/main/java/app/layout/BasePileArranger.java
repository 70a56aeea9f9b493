/*
 * Lays the discarded cards out as one horizontal row beside the base pile image and animates them
 * there. rearrangeCards reads the pile's window position and sizes every discard to the current
 * card size. It then asks computePilePositions for per-card x offsets, runs one move, scale and
 * rotate set per card, and fires the callback when the last card's set ends. The spacing field is
 * shared state that each layout overwrites.
 */
package app.layout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlario.rummy500.Playing;
import com.dorlario.rummy500.R;

import java.util.ArrayList;

import callbacks.Callback;
import utility.CardImage;
import utility.GamePreferences;
import utility.GameUtils;

public class BasePileArranger {
    private Playing playing;
    /**
     * Gap between neighbouring cards in pixels. Each layout overwrites it, so this starting value
     * only lasts until the first rearrange.
     */
    private float spacing = scaleDp(20);

    public BasePileArranger(Playing playing) {
        this.playing = playing;
    }

    /**
     * Returns size offsets from the row's left edge, spaced evenly. The width test counts the
     * discards, not size, and rearrangeCards passes that same count. For n cards the row is 20n -
     * 10 dp, which passes 285 dp from 15 cards on. Past that, spacing is 285 dp over n - 1 gaps,
     * so the last card lands 285 dp along. With 20 cards: 390 > 285, spacing 285 / 19 = 15 dp,
     * offsets 0, 15, ..., 285.
     */
    private ArrayList<Float> computePilePositions(int size) {
        float maxWidth = scaleDp(285);
        float totalWidth = 0;
        for (int i = 0; i < playing.discardedCards.size(); i++) {
            totalWidth += scaleDp(20);
            if (i == playing.discardedCards.size() - 1) {
                totalWidth -= scaleDp(10);
            }
        }

        if (totalWidth > maxWidth) {
            // Reached only with at least 15 cards, so the divisor is never zero.
            spacing = maxWidth / (playing.discardedCards.size() - 1);
        } else {
            spacing = scaleDp(20);
        }

        ArrayList<Float> list = new ArrayList<>();
        float start = 0;

        for (int i = 0; i < size; i++) {
            list.add(start);
            start = start + spacing;
        }

        return list;
    }

    /**
     * Converts a size given against a 719-unit long side into pixels for this screen. With a 1438
     * px long side, scaleDp(20) is 40.
     */
    private float scaleDp(float dp) {
        return GameUtils.screenLongSide * dp / 719;
    }

    public void rearrangeCards(final Callback callback) {
        int size = playing.discardedCards.size();
        if (size == 0) {
            // No card to wait for: the callback comes at once.
            if (callback != null)
                callback.onComplete();
            return;
        }

        ImageView ivBasePile = playing.findViewById(R.id.ivBasePile);

        int[] pos = new int[2];

        ivBasePile.getLocationInWindow(pos);

        // Moves the anchor up and left by a tenth of the pile image's size. The compound
        // assignment truncates the result back to int, so a 100 px wide pile shifts left by about
        // 10 px.
        pos[0] -= ((ivBasePile.getWidth() * 0.19999999f) / 2);
        pos[1] -= ((ivBasePile.getHeight() * 0.19999999f) / 2);

        float cardSize[] = Playing.getCardSize();

        Log.d("TUTORIAL", "ReArrangeCards: size" + playing.discardedCards.size());
        for(int i = 0; i < playing.discardedCards.size(); i++){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playing.discardedCards.get(i).getLayoutParams();
            layoutParams.width = (int) cardSize[0];
            layoutParams.height = (int) cardSize[1];
        }

        ArrayList<Float> xPositions = computePilePositions(size);

        int duration = (int) (300 * GamePreferences.getGameSpeed());

        for (int i = 0; i < size; i++) {
            final CardImage card = playing.discardedCards.get(i);
            card.setOnClickListener(playing.cardClickListener);
            final int finalI = i;

            ObjectAnimator moveX = ObjectAnimator.ofFloat(card, ImageView.X, pos[0] + xPositions.get(i)).setDuration(duration);
            ObjectAnimator moveY = ObjectAnimator.ofFloat(card, ImageView.Y, pos[1]).setDuration(duration);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(card, ImageView.SCALE_X, 0.8f).setDuration(duration);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(card, ImageView.SCALE_Y, 0.8f).setDuration(duration);
            ObjectAnimator rotate = ObjectAnimator.ofFloat(card, ImageView.ROTATION, 0).setDuration(duration);

            // Raising cards in index order leaves the last discard drawn on top.
            card.bringToFront();
            ((ViewGroup)card.getParent()).invalidate();

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(moveX, moveY, scaleX, scaleY, rotate);
            animatorSet.start();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
                @Override
                public void onAnimationEnd(Animator animation) {
                    card.setVisibility(View.VISIBLE);
                    card.showFace();
                    playing.updateStackCounter();

                    // Only the last index fires the callback. Every set shares one duration, so
                    // this is about when the whole row is done.
                    if (finalI == size - 1) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) { }
            });
        }
    }
}
