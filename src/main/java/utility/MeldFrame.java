/*
 * A frame layout that shows one meld's cards on the table. The constructor sizes the frame from
 * the row manager's ratio and the card size, adds it to the manager's container and frame list,
 * and posts a FrameStartTask 30 ms later; that task lays out all frames and then calls
 * animateCardsIntoPlace. animateCardsIntoPlace moves, scales and disables each card, and when the
 * last card finishes it resizes the frame, shows the points and fires the callback. Clicks and
 * setSelectedPlacement lay off cards through Playing.addToMeld, while showHint and hideHint run a
 * bouncing hint image. toJson and fromJson save and rebuild a frame from its meld and seat.
 */
package utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlario.rummy500.Playing;
import com.dorlario.rummy500.R;

import java.util.ArrayList;

import callbacks.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldFrame extends FrameLayout implements View.OnClickListener {

    /**
     * Design values are in 640-unit steps of the long side. With screenLongSide 1280, scale(5) gives
     * 10 px.
     */
    final int designHeight = GameUtils.screenLongSide;
    /**
     * -1 means no placement is chosen; onClick lays off cards only when this is not -1, and resets
     * it to -1 first.
     */
    public int selectedPlacement = -1;
    /**
     * Scratch buffers reused by getRect and showHint; getRect returns the same Rect object on
     * every call, so a kept reference changes with later calls.
     */
    int[] locationBuffer = new int[2];
    Rect rect = new Rect();
    int seat;
    /**
     * Static, so it is shared by all frames and rewritten by each constructor;
     * MeldRowManager.createLayoutParams reads it too.
     */
    static int cardOverlap;
    /**
     * Card size after scaling by the row manager's ratio, recomputed by updateSizes.
     */
    float scaledWidth;
    float scaledHeight;
    /**
     * How much a card shrinks when scaled. Scaling pivots on the view's center by default, so
     * subtracting half of this lines up the visible left and top edges. Example: a 100-wide card
     * at ratio 0.5 shrinks by 50, so its X is moved back 25.
     */
    int heightOffset, widthOffset;
    /**
     * Kept so the bouncing hint can be cancelled by hideHint or a later showHint.
     */
    ObjectAnimator hintAnimator;
    Playing playing;
    MeldRowManager frameManager;
    public TextView pointsText;
    private MeldOfCards meldOfCards;
    private ImageView hintImage;
    private ImageView pointBadge;

    /**
     * The meld gets a back link to this frame before anything else. playing and frameManager must
     * be assigned before updateSizes and computeFrameBounds, which read the manager's ratio and
     * gap.
     */
    public MeldFrame(MeldRowManager frameManager, Playing playing, MeldOfCards meldOfCards, int seat, Callback callback) {
        super(playing);
        setClipToPadding(false);
        setClipChildren(false);
        this.seat = seat;
        this.meldOfCards = meldOfCards;
        meldOfCards.setMeldFrame(this);
        hintImage = new ImageView(playing);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scale(42), GameUtils.scaleDimension(50));
        params.gravity = Gravity.CENTER;
        hintImage.setImageResource(R.drawable.img_hint);
        hintImage.setLayoutParams(params);
        hintImage.setVisibility(INVISIBLE);
        addView(hintImage);
        // Cards not yet owned by anyone (owner -1) are given this frame's seat; cards that already
        // have an owner keep it.
        for (int k = 0; k < this.meldOfCards.getCards().size(); k++) {
            if (this.meldOfCards.getCards().get(k).getUserOfCard() == -1) {
                this.meldOfCards.getCards().get(k).setUserOfCard(seat);
            }

        }
        this.playing = playing;
        this.frameManager = frameManager;
        updateSizes();
        // Set after updateSizes, and read in the next lines for the initial width, height and
        // center shift.
        cardOverlap = scale(5);
        // Only the difference between the first and last card position is used, so the frame's
        // window position cancels out. Example: normal spacing with gap 18 and 3 cards gives
        // offsets 0, 18 and 36, so the width is 36 + scaledWidth + 2 * cardOverlap.
        int[] bounds = computeFrameBounds();
        int layoutWidth = (int) (bounds[2] + scaledWidth - bounds[0] + cardOverlap) + cardOverlap;
        int layoutHeight = (int) scaledHeight + cardOverlap + cardOverlap;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
        setClipChildren(false);
        setClipToPadding(false);
        setLayoutParams(layoutParams);
        // Joining the manager's list decides this frame's order in every later row layout.
        frameManager.getContainer().addView(this, layoutParams);
        frameManager.getFrames().add(this);
        setOnClickListener(this);
        createBadge();
        createPointsText();
        // The callback travels to FrameStartTask, where a non-null value also plays the winner
        // sound.
        new Handler().postDelayed(new FrameStartTask(this, callback, frameManager), 30);
    }

    /**
     * Rebuilds the frame with a null callback, so no sound plays and nothing is notified. The
     * constructor registers the frame with rowManager itself, so nothing needs to be returned.
     */
    public static void fromJson(Playing playing, JSONObject object, MeldRowManager rowManager, FrameLayout parentLayout) throws JSONException {
        MeldOfCards meldOfCards = MeldOfCards.fromJson(object.getJSONObject(MeldJsonKey.MELD_OF_CARDS.getKey()), playing, parentLayout);
        new MeldFrame(rowManager, playing, meldOfCards, object.getInt(MeldJsonKey.SEAT.getKey()), null);
    }

    /**
     * Starts out GONE; animateCardsIntoPlace shows it with the score, or keeps it hidden when the
     * score is 0.
     */
    private void createPointsText() {
        pointsText = new TextView(getContext());
        pointsText.setBackgroundResource(R.drawable.dra_point_back);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = scale(2);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(12));
        pointsText.setTextColor(Color.WHITE);
        pointsText.setTypeface(GamePreferences.typeface);
        pointsText.setLayoutParams(params);
        pointsText.setVisibility(INVISIBLE);
        pointsText.setPadding(25, 0, 25, 0);
        this.addView(pointsText, params);
        pointsText.setVisibility(View.GONE);
    }

    /**
     * Keeps an 81:68 aspect and uses a fifth of that size. Example: scale(81) = 162 on a 1280 long
     * side, height 162 * 68 / 81 = 136, giving a 32 x 27 badge.
     */
    private void createBadge() {
        pointBadge = new ImageView(getContext());
        pointBadge.setBackgroundResource(R.drawable.iv_2x);

        int baseSize = scale(81);
        int height = baseSize * 68 / 81;
        FrameLayout.LayoutParams params = new LayoutParams(baseSize / 5, height / 5);
        params.bottomMargin = scale(3);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        pointBadge.setLayoutParams(params);
        addView(pointBadge, params);
        pointBadge.setVisibility(View.GONE);
    }

    /**
     * Returns {startX, startY, endX, endY} for the first and last card's target position, using
     * the same formula as animateCardsIntoPlace. It returns all zeros when the meld has no cards.
     */
    private int[] computeFrameBounds() {
        int[] center = getCenterInWindow();
        int[] offsets = computeCardOffsets(meldOfCards.getCards().size());
        int startX = 0, startY = 0;
        int endX = 0, endY = 0;
        if (offsets.length > 0) {
            startX = center[0] + offsets[0] - widthOffset / 2;
            startY = center[1] - heightOffset / 2;
            endX = center[0] + offsets[offsets.length - 1] - widthOffset / 2;
            endY = center[1] - heightOffset / 2;
        }
        return new int[]{startX, startY, endX, endY};
    }

    /**
     * Despite its name, this returns the frame's top-left position in the window shifted by half
     * of cardOverlap. Example: cardOverlap 10 adds 5 to both x and y.
     */
    private int[] getCenterInWindow() {
        int[] location = new int[2];
        getLocationInWindow(location);
        location[0] += (cardOverlap / 2);
        location[1] += (cardOverlap / 2);
        return location;
    }

    /**
     * Returns each card's horizontal offset from the frame's start. Compact mode applies when
     * balanceRows has shrunk the gap to scaleDimension(2); otherwise offsets are evenly spaced.
     */
    private int[] computeCardOffsets(int count) {
        int[] offsets = new int[count];
        try {
            // Compact example for 4 cards: the step is scaleDimension(18 / 2 = 9), giving 0,
            // sd(18), sd(18) + sd(9), and then the last card is forced to sd(36).
            if (frameManager.getGapSize() == GameUtils.scaleDimension(2)) {
                // Compact spacing: first and last card fixed, middle cards spread between them
                try {
                    // With 0 cards this write throws and the inner catch leaves an empty array;
                    // with 1 card the write to offsets[1] throws, leaving {0}.
                    offsets[0] = 0;
                    offsets[1] = GameUtils.scaleDimension(18);
                    int step = offsets[1];
                    // Integer division happens before scaling, so for 3 cards the step is sd(18);
                    // the loop result for the last card is then overwritten anyway.
                    int increment = count > 2 ? GameUtils.scaleDimension(18 / (count - 2)) : GameUtils.scaleDimension(10);
                    for (int i = 2; i < count; i++) {
                        offsets[i] = step + increment;
                        step = offsets[i];
                    }
                    // With 2 cards this overwrites offsets[1], so the pair sits at 0 and sd(36).
                    offsets[count - 1] = GameUtils.scaleDimension(36);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            } else {
                // Normal mode gives offsets[i] = i * gap, with the gap truncated to int. Trace for
                // gap 18: i = 0 gives 0, i = 1 gives 18 + 0, i = 2 gives 18 + 18.
                int prevOffset = 0;
                int baseOffset = 0;
                for (int i = 0; i < count; i++) {
                    if (i <= 0) {
                        baseOffset = 0;
                    }
                    offsets[i] = baseOffset + prevOffset;
                    baseOffset = (int) frameManager.getGapSize();
                    if (i > 0) {
                        prevOffset += baseOffset;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return new int[0];
        }
        return offsets;
    }

    /**
     * Integer arithmetic truncates, e.g. a 1000 long side gives scale(5) = 5000 / 640 = 7.
     */
    private int scale(int value) {
        return (designHeight * value) / 640;
    }

    /**
     * Wraps the single card in a list and clears the selection before addToMeld.
     * playing.refreshCards runs afterwards so the hand reflects the move.
     */
    public void playCardOnMeld(CardImage card, int placement) {
        ArrayList<CardImage> singleCard = new ArrayList<>();
        singleCard.add(card);
        selectedPlacement = -1;
        playing.isGameOver = false;
        playing.addToMeld(this, placement, 0, singleCard);
        playing.refreshCards();
    }

    /**
     * During autoplay, a real placement is ignored unless at least two cards are selected, while
     * -1 is always accepted. The hint changes only while autoplay is on or a card was taken from
     * the pile or stack.
     */
    public void setSelectedPlacement(int placement) {
        if (playing.selection.getCards().size() < 2 && playing.autoPlaying && placement != -1) {
            return;
        }
        selectedPlacement = placement;
        if (playing.autoPlaying || playing.isCardTakenFromPile || playing.isCardTakenFromStack) {
            if (placement != -1) {
                showHint();
            } else {
                hideHint();
            }
            this.bringToFront();
        }
    }

    public ArrayList<CardImage> getCards() {
        return meldOfCards.getCards();
    }

    public ImageView getHintImage() {
        return hintImage;
    }

    public MeldOfCards getMeldOfCards() {
        return meldOfCards;
    }

    /**
     * Bounds in window coordinates, written into the shared rect field.
     */
    public Rect getRect() {
        this.getLocationInWindow(locationBuffer);
        rect.left = locationBuffer[0];
        rect.top = locationBuffer[1];
        rect.right = locationBuffer[0] + getWidth();
        rect.bottom = locationBuffer[1] + getHeight();
        return rect;
    }

    /**
     * Card size from Playing.getCardSize scaled by the row manager's ratio, as {width, height}.
     */
    public float[] getScaledSizeOfCard() {
        float[] size = Playing.getCardSize();
        size[0] *= frameManager.getRatio();
        size[1] *= frameManager.getRatio();
        return size;
    }

    /**
     * Assigns each card its rank in the meld, then animates all cards at once over 400 ms to their
     * slots. Only the last card's animation end resizes the frame, shows the points and fires the
     * callback. With no cards, neither the callback nor the points text changes.
     */
    public synchronized void animateCardsIntoPlace(Callback callback) {
        try {
            int totalCards = meldOfCards.getCards().size();
            // Wild-card ranks are settled first so getRankStart and the per-card ranks below use
            // them.
            meldOfCards.assignWildCardRanks();
            int[] offsets = computeCardOffsets(totalCards);
            int[] center = getCenterInWindow();
            int startRank = meldOfCards.getRankStart();
            // The score is read once, for seat 0, before any animation, and shown when the last
            // card lands.
            int totalScore = meldOfCards.getScoreForSeat(0);
            // The badge shows only for double-point or Persian melds.
            if (!meldOfCards.isDoublePoints() && !meldOfCards.isPersianMeld()) {
                pointBadge.setVisibility(View.GONE);
            } else {
                pointBadge.setVisibility(View.VISIBLE);
            }
            if (totalCards > 0) {
                for (int i = 0; i < totalCards; i++) {
                    CardImage cardImage = meldOfCards.getCards().get(i);
                    // Only for meld type 2 does the rank climb by one per card; any other type
                    // gives every card the same rank.
                    cardImage.setCardRankInMeld(startRank);
                    if (meldOfCards.getType() == 2) {
                        startRank++;
                    }
                    // Clearing listeners and clickability means cards in a meld no longer react to
                    // taps or drags.
                    cardImage.bringToFront();
                    cardImage.resetState();
                    cardImage.setInMeld(true);
                    cardImage.clearColorFilter();
                    cardImage.setOnClickListener(null);
                    cardImage.setOnTouchListener(null);
                    cardImage.setClickable(false);

                    // Example: frame at window x 100, cardOverlap 10, offset 36, widthOffset 20
                    // gives 100 + 5 + 36 - 10 = 131.
                    int targetX = center[0] + offsets[i] - widthOffset / 2;
                    int targetY = center[1] - heightOffset / 2;

                    // Scale goes to the manager's ratio and rotation back to 0, so cards dealt at
                    // an angle end up straight.
                    ObjectAnimator animX = ObjectAnimator.ofFloat(cardImage, X, targetX).setDuration(400);
                    ObjectAnimator animY = ObjectAnimator.ofFloat(cardImage, Y, targetY).setDuration(400);
                    ObjectAnimator animScaleX = ObjectAnimator.ofFloat(cardImage, SCALE_X, frameManager.getRatio()).setDuration(400);
                    ObjectAnimator animScaleY = ObjectAnimator.ofFloat(cardImage, SCALE_Y, frameManager.getRatio()).setDuration(400);
                    ObjectAnimator animRotation = ObjectAnimator.ofFloat(cardImage, ROTATION, 0).setDuration(400);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animX, animY, animScaleX, animScaleY, animRotation);
                    animatorSet.start();

                    // Captured for the listener, which runs after this loop has moved on.
                    int index = i;
                    int points = totalScore;
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            cardImage.setVisibility(View.VISIBLE);
                            // Only the last card triggers the frame resize, the points update and
                            // the callback.
                            if (index == totalCards - 1) {
                                MeldFrame.this.updateLayoutSize();
                                if (points == 0) {
                                    MeldFrame.this.pointsText.setVisibility(View.GONE);
                                } else {
                                    MeldFrame.this.pointsText.setVisibility(View.VISIBLE);
                                    MeldFrame.this.pointsText.setText(String.valueOf(points));
                                }
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lays out every frame of the manager, not just this one.
     */
    public void relayout(Callback callback) {
        frameManager.layoutFrames(callback);
    }

    public void hideHint() {
        getHintImage().setVisibility(INVISIBLE);
        if (hintAnimator != null) {
            hintAnimator.cancel();
        }
    }

    /**
     * Must run again whenever the manager's ratio changes; balanceRows and layoutFrames call it.
     * Example: a 100 x 140 card at ratio 0.5 gives 50 x 70, with both offsets 50 and 70.
     */
    public void updateSizes() {
        float[] size = Playing.getCardSize();
        scaledWidth = (frameManager.getRatio() * size[0]);
        scaledHeight = (frameManager.getRatio() * size[1]);
        heightOffset = (int) (size[1] - scaledHeight);
        widthOffset = (int) (size[0] - scaledWidth);
    }

    /**
     * Returns {width, height}. MeldRowManager uses the width to split frames into rows, so calling
     * this also resets this frame's size.
     */
    public int[] updateLayoutSize() {
        int[] bounds = computeFrameBounds();
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Unlike the constructor, this adds only one cardOverlap to the width and one to the
        // height.
        params.width = (int) ((bounds[2] + scaledWidth - bounds[0]) + cardOverlap);
        params.height = (int) scaledHeight + cardOverlap;
        try {
            // Layout is requested up three parent levels, so containers holding the frame resize
            // too. An exception, for example when there are fewer ancestors, is printed and the
            // size is still returned.
            getParent().getParent().getParent().requestLayout();
            getParent().getParent().requestLayout();
            getParent().requestLayout();
            requestLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new int[]{params.width, params.height};
    }

    /**
     * Shows the hint scaled like the cards and bounces it forever between finalY and
     * -scaleDimension(5), reversing each cycle.
     */
    public void showHint() {
        final ImageView hintView = getHintImage();
        getLocationInWindow(locationBuffer);
        hintView.setScaleX(frameManager.getRatio());
        hintView.setScaleY(frameManager.getRatio());
        hintView.setVisibility(View.VISIBLE);
        hintView.bringToFront();
        hintView.invalidate();
        // Lifts the hint by half of the frame's height shrink. Example: height 200 at ratio 0.8
        // moves it up by 200 * 0.2 / 2 = 20.
        int finalY = (int) (hintView.getY() - ((float) MeldFrame.this.getHeight()) * (1 - frameManager.getRatio()) / 2);
        // A hint still bouncing is stopped first, so hideHint can always stop the one running.
        if (hintAnimator != null) {
            hintAnimator.cancel();
        }
        hintAnimator = ObjectAnimator.ofFloat(hintView, View.TRANSLATION_Y, finalY, -GameUtils.scaleDimension(5));
        hintAnimator.setRepeatCount(ValueAnimator.INFINITE);
        hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
        hintAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Raised again each cycle so cards drawn later don't cover it.
                hintView.bringToFront();
            }
        });
        hintAnimator.start();
    }

    /**
     * Outside the player's turn, and without autoplay, a toast is shown and nothing else happens.
     * With a chosen placement, cards are laid off with a null list; otherwise a manual tap is
     * passed on to the bottom melds view.
     */
    @Override
    public void onClick(View v) {
        if (!playing.isBottomTurn && !playing.autoPlaying) {
            playing.toaster.showNotification("It's not your turn, please wait for your turn.");
            return;
        }
        if (playing.autoPlaying || playing.isCardTakenFromPile || playing.isCardTakenFromStack) {
            if (selectedPlacement != -1) {
                int placement = selectedPlacement;
                selectedPlacement = -1;
                playing.isGameOver = false;
                // The placement is copied and cleared before addToMeld, so the same selection is
                // not applied twice.
                playing.addToMeld(this, placement, 0, null);
                playing.updateStackCounter();
                playing.refreshCards();
                // In autoplay, seat 0's turn goes on 1.5 s after the cards are laid off.
                if (playing.autoPlaying) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playing.botPlayer.continueTurn();
                        }
                    }, 1500);
                }
                return;
            }
            // This runs only when no placement was chosen and a player is tapping.
            if (!playing.autoPlaying) {
                playing.findViewById(R.id.frmBottomMelds).performClick();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Holds just the meld and seat; fromJson reads the same keys, and layout is rebuilt from the
     * manager.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(MeldJsonKey.MELD_OF_CARDS.getKey(), meldOfCards.toJson());
        object.put(MeldJsonKey.SEAT.getKey(), seat);
        return object;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public String toString() {
        // Empty string when there is no meld.
        return meldOfCards != null ? "CenterFrameOfCards{" + "meldOfCards=" + meldOfCards.toString() + '}' : "";
    }

    /**
     * Key names shared by toJson and fromJson; changing one makes fromJson throw on previously
     * saved data.
     */
    enum MeldJsonKey {
        SEAT("SEAT"),
        MELD_OF_CARDS("meldOfCards");

        String key;

        MeldJsonKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
