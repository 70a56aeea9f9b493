/*
 * Deals each seat's cards into a small face-down fan at that seat and then, for some seats, slides
 * a round-details block sideways. dealCards picks the seat's card list and gets fan x positions
 * and a shared y from computePositions. It then animates every card to half scale. When the last
 * card lands, it either calls back directly or hands the callback to animateRoundDetails. Anchors
 * come from seat containers chosen by player count.
 */
package app.layout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlario.rummy500.Playing;
import com.dorlario.rummy500.R;

import java.util.ArrayList;

import callbacks.Callback;
import utility.CardImage;
import utility.GameConfig;
import utility.GamePreferences;
import utility.GameUtils;

public class CardDealAnimator {
    /**
     * Screen whose views and card lists this class reads. It is null until setPlaying is called,
     * since no constructor assigns it.
     */
    private Playing playing;

    /**
     * Seat 1 uses the top-left round-details block and seat 3 the top-right; x is the
     * TRANSLATION_X target. The callback is invoked once, when the block has moved.
     */
    private void animateRoundDetails(final int seat, final Callback callback, float x) {
        LinearLayout roundDetails = null;

        if (seat == 1) {
            roundDetails = playing.findViewById(R.id.llRoundDetailsTopLeft);

        } else if (seat == 3) {
            roundDetails = playing.findViewById(R.id.llRoundDetailsTopRight);
        }

        // Fixed 100 ms, unlike the cards, whose duration scales with game speed.
        ObjectAnimator slide = ObjectAnimator.ofFloat(roundDetails, View.TRANSLATION_X, x).setDuration(100);

        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
        });

        slide.start();
    }

    /**
     * Returns size screen coordinates for one seat's fan. With isX the list holds x values ordered
     * left to right around the anchor; otherwise it holds size copies of the anchor's y.
     */
    public ArrayList<Float> computePositions(int seat, int size, boolean isX) {
        ArrayList<Float> list = new ArrayList<>();
        int[] pos = new int[2];

        // Which container anchors a seat depends on player count. With 2 players only seat 2 has
        // one, with 3 players seats 1 and 3, and otherwise seats 1 to 3. Any other seat, including
        // 0, keeps pos at 0, 0.
        if (GameConfig.getInstance().getTotalPlayers() == 2) {
            if (seat == 2) {
                playing.findViewById(R.id.fl_center_bg).getLocationInWindow(pos);
                pos[0] += playing.findViewById(R.id.fl_center_bg).getWidth() / 2;
                // Example: a container at x 400 and 200 px wide centres at 500. A 120 px card
                // removes 120 * 0.5 / 1.2 = 50, giving 450 before the extra 10 scaled units. The
                // cast truncates.
                pos[0] = (int) (pos[0] - ((Playing.getCardSize()[0] * 0.5f) / 1.2));
                // y is the container top, less a quarter of the card height, plus 13 scaled units.
                // For a 160 px card the subtraction is (160 - 80) / 2 = 40.
                pos[1] = (int) (pos[1] - (Playing.getCardSize()[1] - Playing.getCardSize()[1] * 0.5f) / 2.0f + GameUtils.scaleDimension(13));

                pos[0] += GameUtils.scaleDimension(10);
            }
        } else if (GameConfig.getInstance().getTotalPlayers() == 3) {
            if (seat == 1) {
                playing.findViewById(R.id.llTopLeftContainer).getLocationInWindow(pos);
                pos[0] += playing.findViewById(R.id.llTopLeftContainer).getWidth() / 2;
                pos[0] = (int) (pos[0] - ((Playing.getCardSize()[0] * 0.5f) / 1.2));
                pos[1] = (int) (pos[1] - (Playing.getCardSize()[1] - Playing.getCardSize()[1] * 0.5f) / 2.0f + GameUtils.scaleDimension(13));

                pos[0] += GameUtils.scaleDimension(10);
            } else if (seat == 3) {
                playing.findViewById(R.id.fl_right).getLocationInWindow(pos);
                pos[0] += playing.findViewById(R.id.fl_right).getWidth() / 2;
                pos[0] = (int) (pos[0] - ((Playing.getCardSize()[0] * 0.5f) / 1.2));
                pos[1] = (int) (pos[1] - (Playing.getCardSize()[1] - Playing.getCardSize()[1] * 0.5f) / 2.0f + GameUtils.scaleDimension(13));

                pos[0] += GameUtils.scaleDimension(10);
            }
        } else {
            if (seat == 1) {
                playing.findViewById(R.id.llTopLeftContainer).getLocationInWindow(pos);
                pos[0] += playing.findViewById(R.id.llTopLeftContainer).getWidth() / 2;
                pos[0] = (int) (pos[0] - ((Playing.getCardSize()[0] * 0.5f) / 1.2));
                pos[1] = (int) (pos[1] - (Playing.getCardSize()[1] - Playing.getCardSize()[1] * 0.5f) / 2.0f + GameUtils.scaleDimension(13));

                pos[0] += GameUtils.scaleDimension(10);
            } else if (seat == 2) {
                playing.findViewById(R.id.fl_center_bg).getLocationInWindow(pos);
                pos[0] += playing.findViewById(R.id.fl_center_bg).getWidth() / 2;
                pos[0] = (int) (pos[0] - ((Playing.getCardSize()[0] * 0.5f) / 1.2));
                pos[1] = (int) (pos[1] - (Playing.getCardSize()[1] - Playing.getCardSize()[1] * 0.5f) / 2.0f + GameUtils.scaleDimension(13));

                pos[0] += GameUtils.scaleDimension(10);
            } else if (seat == 3) {
                playing.findViewById(R.id.fl_right).getLocationInWindow(pos);
                pos[0] += playing.findViewById(R.id.fl_right).getWidth() / 2;
                pos[0] = (int) (pos[0] - ((Playing.getCardSize()[0] * 0.5f) / 1.2));
                pos[1] = (int) (pos[1] - (Playing.getCardSize()[1] - Playing.getCardSize()[1] * 0.5f) / 2.0f + GameUtils.scaleDimension(13));

                pos[0] += GameUtils.scaleDimension(10);
            }
        }

        // Applied to every seat, anchored or not, after the per-seat offsets.
        pos[1] -= GameUtils.scaleDimension(7);

        if (isX) {
            // Up to 13 cards sit a fixed 10 units apart. An even count starts 5 either side of the
            // anchor. An odd count puts one card on the anchor and starts at 10. Four cards give
            // -15, -5, 5, 15, and three give -10, 0, 10, each passed through scaleWidth.
            if (size <= 13) {
                if (size % 2 == 0) {
                    float d = 5;
                    for (int i = 0; i < (size / 2); i++) {
                        list.add((float) (pos[0] + GameUtils.scaleWidth((int) d)));
                        // Inserting left positions at index 0 keeps the list sorted left to right,
                        // so index i matches card i.
                        list.add(0, (float) (pos[0] - GameUtils.scaleWidth((int) d)));
                        d = d + 10;
                    }
                } else {
                    list.add((float) pos[0]); // middle
                    float d = 10;
                    for (int i = 0; i < (size / 2); i++) {
                        list.add((float) (pos[0] + GameUtils.scaleWidth((int) d)));
                        list.add(0, (float) (pos[0] - GameUtils.scaleWidth((int) d)));
                        d = d + 10;
                    }
                }
            } else {
                // Beyond 13 cards the step shrinks to 130 / size, keeping the fan within 65 units
                // of the anchor. Fourteen cards step about 9.29, starting at 4.64. The int cast
                // before scaleWidth makes the outermost offset 60 and the gaps alternate between 9
                // and 10.
                if (size % 2 == 0) {
                    float width = 130;
                    float d = width / size;

                    float startPoint = d / 2;

                    for (int i = 0; i < (size / 2); i++) {
                        list.add((float) (pos[0] + GameUtils.scaleWidth((int) startPoint)));
                        list.add(0, (float) (pos[0] - GameUtils.scaleWidth((int) startPoint)));
                        startPoint = startPoint + d;
                    }
                } else {
                    float width = 130;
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
            // Every card shares the anchor's y, so the fan is a straight row.
            for (int i = 0; i < size; i++) {
                list.add((float) pos[1]);
            }
        }

        return list;
    }

    /**
     * seat 0 to 3 picks bottom, left, top or right; any other value deals an empty list. The
     * callback is called once per deal, either directly or through animateRoundDetails.
     */
    public void dealCards(final int seat, final Callback callback) {
        // Seats outside 0 to 3 keep this empty list, and the no-card path below handles them.
        ArrayList<CardImage> cards = new ArrayList<>();

        switch (seat) {
            case 0:
                cards = playing.bottomCards;
                break;
            case 1:
                cards = playing.leftCards;
                break;
            case 2:
                cards = playing.topCards;
                break;
            case 3:
                cards = playing.rightCards;
                break;
        }

        // Targets come from the seat's card count before any card moves.
        final ArrayList<Float> xPositions = computePositions(seat, cards.size(), true);

        // fanWidth is the fan width plus 20 scaled units, and lastOffset is the right-most position
        // minus 45. With no cards the list is empty, so fanWidth is 20 scaled units and lastOffset
        // is -45.
        float fanWidth = xPositions.size() > 0 ? xPositions.get(xPositions.size() - 1) : 0;
        fanWidth = fanWidth - (xPositions.size() > 0 ? xPositions.get(0) : 0);

        fanWidth = fanWidth + GameUtils.scaleDimension(20);

        final float lastOffset = (xPositions.size() > 0 ? xPositions.get(xPositions.size() - 1) : 0) - (GameUtils.scaleDimension(45));
        final float finalFanWidth = fanWidth;

        final ArrayList<Float> yPositions = computePositions(seat, cards.size(), false);

        int duration = (int) (300 * GamePreferences.getGameSpeed());

        float cardSize[] = Playing.getCardSize();

        // Every card is set to the current card size before it animates.
        for(int i = 0; i < cards.size(); i++){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cards.get(i).getLayoutParams();
            layoutParams.width = (int) cardSize[0];
            layoutParams.height = (int) cardSize[1];
        }

        int size = cards.size();
        for (int i = 0; i < size; i++) {
            final CardImage card = cards.get(i);
            final int finalI = i;

            // Cards shrink to 0.5 and straighten to 0 degrees. No click listener is attached here.
            ObjectAnimator moveX = ObjectAnimator.ofFloat(card, ImageView.X, xPositions.get(i));
            ObjectAnimator moveY = ObjectAnimator.ofFloat(card, ImageView.Y, yPositions.get(i));
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(card, ImageView.SCALE_X, 0.5f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(card, ImageView.SCALE_Y, 0.5f);
            ObjectAnimator rotate = ObjectAnimator.ofFloat(card, ImageView.ROTATION, 0f);

            // Raising cards in index order leaves the right-most card on top.
            card.bringToFront();
            ((ViewGroup)card.getParent()).invalidate();

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(moveX, moveY, scaleX, scaleY, rotate);
            // The set duration overrides the children's, so every card moves in duration ms, or 0 ms
            // when the game speed is 0.
            animatorSet.setDuration(duration);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A landed card shows its back and becomes visible only now, when its move has
                    // finished.
                    card.showBack();
                    card.setVisibility(View.VISIBLE);

                    // Only the last index runs the completion step. size is the card count
                    // captured when the deal started.
                    if (finalI == size - 1) {
                        boolean complete = false;
                        int totalPlayers = GameConfig.getInstance().getTotalPlayers();

                        // With 4 players only seat 3 goes through the round-details step. With 3
                        // players every seat does: seat 3 keeps finalFanWidth only if it is negative,
                        // and the others keep lastOffset only if it is positive. With 2 players the
                        // callback runs directly.
                        if (totalPlayers == 4) {
                            if (seat == 3) {
                                animateRoundDetails(seat, callback, finalFanWidth);
                                complete = true;
                            }
                        } else if (totalPlayers == 3) {
                            if (seat == 3) {
                                animateRoundDetails(seat, callback, finalFanWidth < 0 ? finalFanWidth : 0);
                            } else {
                                animateRoundDetails(seat, callback, lastOffset > 0 ? lastOffset : 0);
                            }

                            complete = true;
                        }

                        // complete means animateRoundDetails now owns the callback, so it must not
                        // also be called here.
                        if (!complete) {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) { }
            });

            animatorSet.start();
        }

        // With no cards the loop starts nothing, so completion is posted after duration ms instead,
        // and the round-details step gets 0. new Handler() binds to the calling thread's Looper,
        // so this must run on a thread that has one.
        if (cards.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    boolean complete = false;
                    int totalPlayers = GameConfig.getInstance().getTotalPlayers();
                    // Same seat rules as after a real deal. With 3 players every seat moves its
                    // block, with 4 only seat 3, and otherwise the callback runs directly.
                    if (totalPlayers == 3) {
                        animateRoundDetails(seat, callback, 0);
                        complete = true;
                    } else if (totalPlayers == 4) {
                        if (seat == 3) {
                            animateRoundDetails(seat, callback, 0);
                            complete = true;
                        }
                    }

                    if (!complete) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
            }, duration);
        }
    }

    /**
     * Must be called before dealCards or computePositions, since both read playing's views and
     * card lists.
     */
    public void setPlaying(Playing playing) {
        this.playing = playing;
    }
}
