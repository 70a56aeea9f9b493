/*
 * Arranges one seat's meld frames within its container. layoutFrames first shrinks the gap and
 * then the card ratio in balanceRows until the frames fit in one row or the minimum ratio is
 * reached. It then resizes each frame, splits the frames greedily into rows and centers each row.
 * Frames are moved with zero-length animations whose end starts each frame's card animation, and
 * only the last frame receives the caller's callback. MeldFrame reads getRatio and getGapSize from
 * here, and each frame's updateLayoutSize feeds back into the row widths.
 */
package utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dorlario.rummy500.Playing;

import java.util.ArrayList;
import java.util.Arrays;

import callbacks.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeldRowManager {
    /**
     * Seat is only written to JSON; fromJson does not read it back.
     */
    private int seat = -1;
    /**
     * Y of the first row, set by computeVerticalOffset to center a single row, and set to 0 when
     * there are several rows.
     */
    private float rowTop = 2;
    /**
     * scaleDimension(18) is normal spacing; scaleDimension(2) switches MeldFrame to compact card
     * offsets.
     */
    private float gapSize = GameUtils.scaleDimension(18);
    /**
     * Usable row width: the long screen side less a scaleDimension(20) margin.
     */
    private final int maxRowWidth = GameUtils.screenLongSide - GameUtils.scaleDimension(20);
    /**
     * Lower bound for ratio in balanceRows, also used as the per-row height step in
     * getFrameLocation.
     */
    private final float minRatio;
    private FrameLayout container;
    private ArrayList<MeldFrame> frames;
    /**
     * Scale applied to cards in every frame; starts at 0.83, and reset restores that value.
     */
    private float ratio;

    public MeldRowManager(FrameLayout container, int seat) {
        container.getHeight();
        frames = new ArrayList<>();
        this.container = container;
        this.seat = seat;
        minRatio = 0.40f;
        ratio = 0.83f;
    }

    // True when the frame no longer fits into the current row
    private boolean canAddToNewRow(float previousRowWidth, MeldFrame frame) {
        // Reads the frame's width through updateLayoutSize, which also resets that frame's layout
        // size.
        int[] layoutSize = frame.updateLayoutSize();
        int frameWidth = layoutSize[0];
        // Example with maxRowWidth 1240: a row 1000 wide plus a 200-wide frame gives 1202, under
        // 1235, so the frame fits; a 240-wide frame gives 1242 and starts a new row.
        return previousRowWidth + 2 + frameWidth >= maxRowWidth - 5;
    }

    // Shrinks the gap, then the scale, until all frames fit into a single row
    private void balanceRows() {
        // Iterations alternate: one sets the gap to scaleDimension(2), the next lowers the ratio
        // by 0.02 and widens the gap again. So ratio drops about every second pass, from 0.83 to
        // the 0.40 floor after about 22 drops.
        while (splitIntoRows().size() > 1) {
            if (gapSize != GameUtils.scaleDimension(2)) {
                gapSize = GameUtils.scaleDimension(2);
            } else if (ratio <= minRatio) {
                // At the floor, the ratio is clamped and the loop stops even if several rows
                // remain; layoutFrames then calls updateSizes, which the break skips here.
                ratio = minRatio;
                gapSize = (minRatio == GameUtils.scaleDimension(18)) ? GameUtils.scaleDimension(18) : GameUtils.scaleDimension(20) * ratio;
                break;
            } else {
                ratio -= 0.02f;
                gapSize = (ratio == GameUtils.scaleDimension(18)) ? GameUtils.scaleDimension(18) : GameUtils.scaleDimension(20) * ratio;
            }
            for (int i = 0; i < getFrames().size(); i++) {
                getFrames().get(i).updateSizes();
            }
        }
        // A single row is centered vertically, while several rows start from the top.
        if (splitIntoRows().size() <= 1) {
            computeVerticalOffset();
        } else {
            rowTop = 0f;
        }
    }

    /**
     * Example: container height 300 and first frame height 100 give rowTop 100; with no frames
     * rowTop is 0.
     */
    private void computeVerticalOffset() {
        float topOffset = 0f;
        if (getFrames().size() > 0) {
            float containerHeight = getContainer().getHeight();
            float frameHeight = getFrames().get(0).getHeight();
            topOffset = (containerHeight - frameHeight);
        }
        rowTop = topOffset / 2f;
    }

    /**
     * Ratio is restored before the frames are built, since each MeldFrame constructor sizes itself
     * from it.
     */
    public static void fromJson(MeldRowManager rowManager, Playing playing, JSONObject object, FrameLayout parentLayout) throws JSONException {
        JSONArray framesArray = object.getJSONArray(FrameJsonKey.FRAME_LIST.getKey());
        rowManager.setRatio((float) object.getDouble(FrameJsonKey.RATIO.getKey()));
        for (int i = 0; i < framesArray.length(); i++) {
            MeldFrame.fromJson(playing, framesArray.getJSONObject(i), rowManager, parentLayout);
        }
    }

    /**
     * Provisional size: scaled card width plus one cardOverlap per card. updateLayoutSize replaces
     * it once the cards have landed.
     */
    private FrameLayout.LayoutParams createLayoutParams(MeldFrame frame) {
        int layoutWidth = (int) (((frame.getScaledSizeOfCard())[0]) + (frame.getCards().size() * MeldFrame.cardOverlap));
        int layoutHeight = (int) ((frame.getScaledSizeOfCard())[1]);
        return new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
    }

    /**
     * Returns {x, y} for the frame at index, or {0, 0} when no row holds it. Example: row width
     * 800 in a 1240 row starts at x 220, and a second frame after a 300-wide first sits at 220 + 2
     * + 300 = 522.
     */
    private float[] getFrameLocation(int index) {
        float[] location = new float[2];
        ArrayList<RowInfo> rows = splitIntoRows();
        for (int r = 0; r < rows.size(); r++) {
            // lastIndex holds each row's last frame index, so this finds the row containing
            // index.
            if (index <= rows.get(r).lastIndex) {
                ArrayList<MeldFrame> frames = getFrames();
                location[0] = (maxRowWidth - rows.get(r).width) / 2f;
                // Each later row is placed one more min-scaled card height down.
                if (r >= 1) {
                    location[1] = r * Playing.getCardSize()[1] * minRatio;
                    // Setting rowTop to 0 here also affects later row-0 lookups until balanceRows
                    // recomputes it.
                    rowTop = 0;
                } else {
                    location[1] = rowTop;
                }
                int startIndex = r > 0 ? (rows.get(r - 1).lastIndex + 1) : 0;
                // Adds the width plus 2 px of every earlier frame in the same row.
                for (int i = startIndex; i < index; i++) {
                    int[] frameWidth = frames.get(i).updateLayoutSize();
                    location[0] += 2 + frameWidth[0];
                }
                Log.d("Loc -->line " + (r + 1) + "index" + index, "location of Frames: " + Arrays.toString(location));
                return location;
            }
        }
        return location;
    }

    /**
     * Greedy split: each frame joins the current row unless canAddToNewRow says it overflows.
     * Widths include 2 px between frames, and no frames means no rows.
     */
    private ArrayList<RowInfo> splitIntoRows() {
        ArrayList<RowInfo> rows = new ArrayList<>();
        ArrayList<MeldFrame> frames = getFrames();
        for (int i = 0; i < frames.size(); i++) {
            if (i == 0) {
                rows.add(new RowInfo());
                rows.get(rows.size() - 1).width = frames.get(i).updateLayoutSize()[0];
                rows.get(rows.size() - 1).lastIndex = 0;
            } else if (canAddToNewRow(rows.get(rows.size() - 1).width, frames.get(i))) {
                rows.add(new RowInfo());
                rows.get(rows.size() - 1).width = frames.get(i).updateLayoutSize()[0];
                rows.get(rows.size() - 1).lastIndex = i;
            } else {
                rows.get(rows.size() - 1).width += 2 + frames.get(i).updateLayoutSize()[0];
                rows.get(rows.size() - 1).lastIndex = i;
            }
        }
        return rows;
    }

    private void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Meld values are updated first so frames show current data. After balanceRows picks the gap
     * and ratio, frame sizes are refreshed, then each frame is placed and animates its cards.
     */
    public void layoutFrames(final Callback callback) {
        if (Playing.getInstance() != null) {
            Playing.getInstance().updateMeldValues();
        }
        final int frameCount = getFrames().size();
        balanceRows();
        for (int i = 0; i < frameCount; i++) {
            final MeldFrame frame = getFrames().get(i);
            frame.updateSizes();
            // Uses the provisional size; each frame's card animation later calls updateLayoutSize
            // to resize it.
            frame.setLayoutParams(createLayoutParams(frame));
        }
        for (int i = 0; i < frameCount; i++) {
            final int frameIndex = i;
            final MeldFrame frame = getFrames().get(i);
            float[] location = getFrameLocation(i);
            float targetX = location[0];
            float targetY = location[1];
            // Zero duration moves the frame at once, but the end listener still triggers its card
            // animation.
            ObjectAnimator animX = ObjectAnimator.ofFloat(frame, View.X, targetX).setDuration(0);
            ObjectAnimator animY = ObjectAnimator.ofFloat(frame, View.Y, targetY).setDuration(0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animX, animY);
            animatorSet.setDuration(0);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the last frame gets the caller's callback; every other frame animates
                    // with null.
                    if (frameIndex == frameCount - 1 && callback != null) {
                        frame.animateCardsIntoPlace(callback);
                        return;
                    }
                    frame.animateCardsIntoPlace(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    public float getGapSize() {
        return gapSize;
    }

    FrameLayout getContainer() {
        return container;
    }

    ArrayList<MeldFrame> getFrames() {
        return frames;
    }

    public float getRatio() {
        return ratio;
    }

    public ArrayList<MeldFrame> getFrameList() {
        return frames;
    }

    /**
     * Restores the starting ratio and gap; frames are not resized until the next layout.
     */
    public void reset() {
        ratio = 0.83f;
        gapSize = GameUtils.scaleDimension(18);
    }

    /**
     * Stores the seat, each frame's JSON in list order, and the ratio; fromJson reads the frames
     * and ratio back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(FrameJsonKey.SEAT.getKey(), seat);
        JSONArray framesArray = new JSONArray();
        for (int i = 0; i < frames.size(); i++) {
            framesArray.put(frames.get(i).toJson());
        }
        object.put(FrameJsonKey.FRAME_LIST.getKey(), framesArray);
        object.put(FrameJsonKey.RATIO.getKey(), ratio);
        return object;
    }

    /*
     * FrameJsonKey enum
     **/
    enum FrameJsonKey {
        FRAME_LIST("listOfFrames"),
        RATIO("ratio"),
        SEAT("seat");

        String key;

        FrameJsonKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Once splitIntoRows finishes, lastIndex is the row's last frame index.
     */
    class RowInfo {
        float width;
        int lastIndex = 0;
    }

}
