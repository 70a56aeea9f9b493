/*
 * Shows one indicator view that tracks a RecyclerView using a LinearLayoutManager. setRecyclerView
 * attaches a RecyclerScrollListener, which after each layout and scroll turns the scroll offset
 * into a fraction that setScrollerPosition maps onto the track. Visibility is rechecked whenever
 * the list gains or loses children and whenever setVisibility is called. setOrientation keeps the
 * scroll direction in its own field and lays the layout out across it. scrollToPixel works the
 * other way, turning a pixel offset into an item position plus offset.
 */
package custom_scrollbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlario.rummy500.R;

import utility.GameUtils;

public class FastScroller extends LinearLayout {

  private int orientation;

  private View indicator;

  private RecyclerView recyclerView;

  private boolean dragging;

  /**
   * Visibility the caller asked for; the view shows only when this is VISIBLE and
   * updateVisibility's checks pass.
   */
  private int visibility;

  private final RecyclerScrollListener scrollListener = new RecyclerScrollListener(this);
  private final Rect childRect = new Rect();

  public FastScroller(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FastScroller(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setClipChildren(false);
    visibility = getVisibility();

    createIndicator();

  }

  /**
   * Arguments are min, max, value, in that order.
   */
  private float clamp(float min, float max, float value) {

    return Math.min(Math.max(min, value), max);
  }

  private void updateVisibility() {
    if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0 && recyclerView.getChildAt(0) != null
        && !fitsWithinView() && visibility == View.VISIBLE) {
      super.setVisibility(View.VISIBLE);
    } else {
      super.setVisibility(View.GONE);
    }
  }

  /**
   * Estimates content size as first child size times item count: 100-pixel rows times 8 items is
   * 800, which fits a 900-pixel list and hides the bar.
   */
  private boolean fitsWithinView() {
    if (isVertical()) {
      View firstChild = recyclerView.getChildAt(0);
      return firstChild.getHeight() * recyclerView.getAdapter().getItemCount() <= recyclerView.getHeight();
    } else {
      View firstChild = recyclerView.getChildAt(0);
      return firstChild.getWidth() * recyclerView.getAdapter().getItemCount() <= recyclerView.getWidth();
    }
  }

  private void scrollRecyclerTo(int position, int additionalPadding) {

    LinearLayoutManager layout = ((LinearLayoutManager) recyclerView.getLayoutManager());
    layout.scrollToPositionWithOffset(position, additionalPadding);
  }

  private int getItemWidth() {
    if (recyclerView.getChildCount() == 0)
      return 0;
    View firstChild = recyclerView.getChildAt(0);

    recyclerView.getDecoratedBoundsWithMargins(firstChild, childRect);
    return childRect.width();
  }

  private int getScrollOffsetRange() {
    if (recyclerView != null && recyclerView.getAdapter() != null) {

      // The item-count table rescales the total: with 200-pixel items, 4 items give 800/3.2 = 250,
      // 5 give 1000/2 = 500, and 12 or more stay unscaled, e.g. 12 give 2400.
      int childSize = getItemWidth() * recyclerView.getAdapter().getItemCount();

      // scale the total item size by a factor that depends on the item count
      if (recyclerView.getAdapter().getItemCount() <= 4) {
        childSize = (int) (childSize / 3.2);
      } else if (recyclerView.getAdapter().getItemCount() == 5) {
        childSize = childSize / 2;
      } else if (recyclerView.getAdapter().getItemCount() == 6) {
        childSize = (int) (childSize / 1.5);
      } else if (recyclerView.getAdapter().getItemCount() == 7) {
        childSize = (int) (childSize / 1.3);
      } else if (recyclerView.getAdapter().getItemCount() == 8) {
        childSize = (int) (childSize * 0.8);
      } else if (recyclerView.getAdapter().getItemCount() == 9) {
        childSize = (int) (childSize * 0.85);
      } else if (recyclerView.getAdapter().getItemCount() == 10) {
        childSize = (int) (childSize * 0.9);
      } else if (recyclerView.getAdapter().getItemCount() == 11) {
        childSize = (int) (childSize * 0.95);
      }

      return childSize;
    } else {
      return 0;
    }
  }

  /**
   * Scrolls the recycler view to match the indicator position
   */
  private void setRecyclerViewPosition(float y) {
    if (recyclerView == null) {
      return;
    }

    // Maps the indicator's x across this view's width onto the offset range: x 150 of width 600
    // with range 500 gives 125 pixels.
    float position = getScrollOffsetRange() * indicator.getX() / getWidth();

    scrollToPixel((int) position);
  }

  /**
   * Scrolls the recycler view to the given pixel offset
   */
  void scrollToPixel(int pixel) {
    recyclerView.stopScroll();
    int childSize = getItemWidth();
    // Treats every item as the first one's width: with 200-pixel items, pixel 450 gives position 2
    // and offset 400-450 = -50, placing item 2 fifty pixels before the start edge.
    int position = Math.max(0, pixel / childSize);
    int offsetPx = position * childSize - pixel;

    scrollRecyclerTo(position, offsetPx);
  }

  public boolean isVertical() {
    return orientation == VERTICAL;
  }




  public void createIndicator() {
    // Clearing all children first leaves the indicator as the only child; it is 50 scaled units
    // wide and fills the height.
    removeAllViews();
    indicator = new View(getContext());
    indicator.setBackgroundResource(R.drawable.wl_scroll_indicator);

    int width = GameUtils.scaleWidth(50);
    int height = ViewGroup.LayoutParams.MATCH_PARENT;
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width , height );

    indicator.setLayoutParams(params);
    addView(indicator);
  }

  boolean canShowIndicator() {
    return !(indicator == null || dragging || recyclerView.getChildCount() <= 0);
  }

  /**
   * Repositions the indicator after every layout; setRecyclerView must already have run, because
   * the listener reads the RecyclerView without a null check.
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    if (!isInEditMode()) {
      scrollListener.updateScrollPosition(recyclerView);
    }
  }

  /**
   * Stores the scroll direction and gives LinearLayout the crossing one, so a HORIZONTAL scroller
   * lays out vertically. Until this is called the field is 0, which is HORIZONTAL.
   */
  @Override public void setOrientation(int orientation) {
    this.orientation = orientation;
    super.setOrientation(orientation == HORIZONTAL ? VERTICAL : HORIZONTAL);
  }

  public void setRecyclerView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    recyclerView.addOnScrollListener(scrollListener);
    updateVisibility();

    // Replaces any hierarchy listener already set on the RecyclerView, since a ViewGroup holds
    // only one.
    recyclerView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
      @Override public void onChildViewAdded(View parent, View child) {
        updateVisibility();
      }

      @Override public void onChildViewRemoved(View parent, View child) {
        updateVisibility();
      }
    });
  }

  void setScrollerPosition(float position) {
    if (isVertical()) {
      // Position 0 to 1 maps onto the free track: with width 600 and a 50-wide indicator, 0.5 puts
      // it at 275, and values outside the range are clamped to 0 or 550.
      indicator.setY(clamp(0, getHeight() - indicator.getHeight(),
          position * (getHeight() - indicator.getHeight())));
    } else {
      indicator.setX(clamp(0, getWidth() - indicator.getWidth(),
          position * (getWidth() - indicator.getWidth())));
    }
  }

  /**
   * Keeps the requested value; updateVisibility calls super.setVisibility, which avoids
   * re-entering this override.
   */
  @Override public void setVisibility(int visibility) {
    this.visibility = visibility;
    updateVisibility();
  }

}
