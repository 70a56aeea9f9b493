/*
 * Sorts the bottom player's hand and lays it out as a row centred on the bottom card base,
 * animating the cards into place. sortCards reorders a list in place by the current sortMode.
 * computePositions turns a hand size into left-to-right x targets and a shared y, and
 * animateToPositions moves every bottom card to those targets at scale 1.2. arrangeHand and
 * toggleSortMode both sort first, then call animateToPositions, which reads the order from
 * playing.bottomCards. setPlaying must run before any of them.
 */
package app.layout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlario.rummy500.Playing;
import com.dorlario.rummy500.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import callbacks.Callback;
import utility.CardImage;
import utility.GamePreferences;
import utility.GameUtils;
import utility.Meld;

public class HandSorter {
    /**
     * toggleSortMode only flips between COLOR and RANK, so BEST is reached only through
     * setSortMode.
     */
    public enum SortMode { RANK, COLOR, BEST }

    private Playing playing;
    /**
     * Last targets from computePositions. Index i belongs to bottomCards index i, and both
     * arrangeHand and animateToPositions rewrite them.
     */
    public ArrayList<Float> xPositions, yPositions;
    private SortMode sortMode = SortMode.COLOR;

    public void arrangeHand(final Callback callback) {
        // Always resets to COLOR, whatever mode was set before.
        sortMode = SortMode.COLOR;
        sortCards(playing.bottomCards);

        yPositions = computePositions(playing.bottomCards.size(), false);
        xPositions = computePositions(playing.bottomCards.size(), true);

        for(int i = 0; i< playing.bottomCards.size(); i++){
            final CardImage card = playing.bottomCards.get(i);
            card.setVisibility(View.VISIBLE);
            card.bringToFront();
            ((ViewGroup)card.getParent()).invalidate();
            card.showFace();
            float[] cardSize = Playing.getCardSize();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) card.getLayoutParams();
            layoutParams.width = (int) cardSize[0];
            layoutParams.height = (int) cardSize[1];
            // Cards jump straight to their targets at scale 1.2. For an unchanged hand,
            // animateToPositions then recomputes the same targets, so there it mainly attaches
            // touch listeners and schedules the callback.
            card.setX(xPositions.get(i));
            card.setY(yPositions.get(i));
            card.setScaleX(1.2f);
            card.setScaleY(1.2f);
            card.invalidate();
        }

        animateToPositions(callback);
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public ArrayList<CardImage> sortCards(ArrayList<CardImage> cards) {
        if (sortMode == SortMode.COLOR) {
            Collections.sort(cards, new Comparator<CardImage>() {
                @Override
                public int compare(CardImage left, CardImage right) {
                    // COLOR puts the higher suit number first, then ascending sorting rank within
                    // each suit. With suits 0 and 3, every suit-3 card precedes every suit-0 card.
                    if (left.getSuitInt() > right.getSuitInt()) return -1;
                    else if (left.getSuitInt() < right.getSuitInt()) return 1;
                    else if (left.getCardRankForSorting() > right.getCardRankForSorting()) return 1;
                    else if (left.getCardRankForSorting() < right.getCardRankForSorting()) return -1;
                    else return 0;
                }
            });
        } else if (sortMode == SortMode.RANK) {
            Collections.sort(cards, new Comparator<CardImage>() {
                @Override
                public int compare(CardImage left, CardImage right) {
                    // RANK compares rank only. Collections.sort is stable, so equal ranks keep
                    // their previous relative order, such as the suit order left by an earlier
                    // COLOR sort.
                    if (left.getCardRankForSorting() > right.getCardRankForSorting()) return 1;
                    else if (left.getCardRankForSorting() < right.getCardRankForSorting()) return -1;
                    else return 0;
                }
            });
        } else {
            // BEST repeatedly takes whatever Meld.findRunCards returns out of the hand until it
            // returns null, then does the same with findSetCards. A card removed for a run is
            // therefore not offered to the set search.
            ArrayList<ArrayList<CardImage>> meldsList = new ArrayList<>();
            ArrayList<CardImage> melds = Meld.findRunCards(cards);
            while (melds != null) {
                meldsList.add(melds);
                cards.removeAll(melds);
                melds = Meld.findRunCards(cards);
            }

            melds = Meld.findSetCards(cards);
            while (melds != null) {
                meldsList.add(melds);
                cards.removeAll(melds);
                melds = Meld.findSetCards(cards);
            }

            // Cards in no meld are ordered as in COLOR mode.
            Collections.sort(cards, new Comparator<CardImage>() {
                @Override
                public int compare(CardImage left, CardImage right) {
                    if (left.getSuitInt() > right.getSuitInt()) return -1;
                    else if (left.getSuitInt() < right.getSuitInt()) return 1;
                    else if (left.getCardRankForSorting() > right.getCardRankForSorting()) return 1;
                    else if (left.getCardRankForSorting() < right.getCardRankForSorting()) return -1;
                    else return 0;
                }
            });

            // Each meld is inserted at the front in turn, so the last one found comes first. Runs
            // A and B, then set C, give C, B, A, then the leftovers.
            for (int i = 0; i < meldsList.size(); i++) {
                cards.addAll(0, meldsList.get(i));
            }
        }

        return cards;
    }

    /**
     * The anchor is the bottom card base's window position, used as is. Up to 13 cards step 50
     * units apart: even counts start at 25, odd counts put one card on the anchor. So 13 cards
     * span -300 to 300. Above 13 the step is 650 / size, about 46.4 for 14 cards, which keeps the
     * row within 325 units either side. Offsets are int-cast before scaleWidth.
     */
    public ArrayList<Float> computePositions(int size, boolean isX) {
        ArrayList<Float> list = new ArrayList<>();
        int[] pos = new int[2];
        playing.findViewById(R.id.ivCardBaseBottom).getLocationInWindow(pos);

        if (isX) {
            if (size <= 13) {
                if (size % 2 == 0) {
                    float d = 25;
                    for (int i = 0; i < (size / 2); i++) {
                        list.add((float) (pos[0] + GameUtils.scaleWidth((int) d)));
                        list.add(0, (float) (pos[0] - GameUtils.scaleWidth((int) d)));
                        d = d + 50;
                    }
                } else {
                    list.add((float) pos[0]); // middle
                    float d = 50;
                    for (int i = 0; i < (size / 2); i++) {
                        list.add((float) (pos[0] + GameUtils.scaleWidth((int) d)));
                        list.add(0, (float) (pos[0] - GameUtils.scaleWidth((int) d)));
                        d = d + 50;
                    }
                }
            } else {
                if (size % 2 == 0) {
                    float width = 650;
                    float d = width / size;

                    float startPoint = d / 2;

                    for (int i = 0; i < (size / 2); i++) {
                        list.add((float) (pos[0] + GameUtils.scaleWidth((int) startPoint)));
                        list.add(0, (float) (pos[0] - GameUtils.scaleWidth((int) startPoint)));
                        startPoint = startPoint + d;
                    }
                } else {
                    float width = 650;
                    float d = width / size;

                    list.add((float) pos[0]); // middle

                    float startPoint = d;

                    for (int i = 0; i < (size / 2); i++) {
                        list.add((float) (pos[0] + GameUtils.scaleWidth((int) startPoint)));
                        list.add(0, (float) (pos[0] - GameUtils.scaleWidth((int) startPoint)));
                        startPoint = startPoint + d;
                    }
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                list.add((float) pos[1]);
            }
        }

        return list;
    }

    /**
     * Duration scales with GamePreferences.getGameSpeed(), so a speed of 0 gives zero-length moves.
     * With no cards the callback still runs 600 ms later and nothing moves. Positions are
     * recomputed from the current hand size.
     */
    public void animateToPositions(final Callback callback) {
        int duration = (int) (300 * GamePreferences.getGameSpeed());

        // 13 - size >= 13 holds exactly when the hand has no cards.
        if (13 - playing.bottomCards.size() >= 13) {
            if (callback != null) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        callback.onComplete();
                    }
                }, 600);
            }
            return;
        }

        // Recomputed here so the targets match the hand's current length and order.
        xPositions = computePositions(playing.bottomCards.size(), true);
        yPositions = computePositions(playing.bottomCards.size(), false);

        try {
            for (int i = 0; i < playing.bottomCards.size(); i++) {
                final CardImage card = playing.bottomCards.get(i);
                card.bringToFront();
                ((ViewGroup)card.getParent()).invalidate();
                final int finalI = i;

                // Each call reattaches playing's touch listener to every card it animates.
                card.setOnTouchListener(playing.cardTouchListener);

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(card, View.SCALE_X, 1.2F).setDuration(duration);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(card, View.SCALE_Y, 1.2F).setDuration(duration);

                ObjectAnimator moveX = ObjectAnimator.ofFloat(card, View.X, xPositions.get(i)).setDuration(duration);
                ObjectAnimator moveY = ObjectAnimator.ofFloat(card, View.Y, yPositions.get(i)).setDuration(duration);

                AnimatorSet animatorSet = new AnimatorSet();

                animatorSet.playTogether(moveX, moveY, scaleX, scaleY);
                animatorSet.start();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }
                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The hand's size is read when each animation ends. The callback therefore
                        // follows whichever card then holds the last index, and runs 600 ms after
                        // that.
                        if (finalI == playing.bottomCards.size() - 1) {
                            if (callback != null) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        callback.onComplete();
                                    }
                                }, 600);
                            }
                        }

                        card.bringToFront();
                        if (card != null && card.getParent() != null)
                            ((ViewGroup)card.getParent()).invalidate();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) { }
                });
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the passed list but animates playing.bottomCards, with no callback. From BEST it
     * switches to COLOR.
     */
    public void toggleSortMode(ArrayList<CardImage> cards) {
        sortMode = sortMode == SortMode.COLOR ? SortMode.RANK : SortMode.COLOR;
        sortCards(cards);

        animateToPositions(null);
    }

    public void setPlaying(Playing playing) {
        this.playing = playing;
    }

    /**
     * Sets the mode for later sortCards calls without re-sorting or moving any card.
     */
    public void setSortMode(SortMode mode) {
        sortMode = mode;
    }
}
