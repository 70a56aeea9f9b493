/*
 * Feeds RecyclerView scroll events to a FastScroller. On each scroll, when the scroller allows it,
 * the current offset becomes a fraction that moves the indicator and is passed to every
 * PositionListener. FastScroller also calls updateScrollPosition after its own layout.
 * Scroll-state changes are tracked only to log when scrolling starts and stops.
 */
package custom_scrollbar;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
  public interface PositionListener {
    void onPositionChanged(float position);
  }
  private final FastScroller scroller;
  List<PositionListener> listeners = new ArrayList<>();
  /**
   * Previous state, so only transitions to or from IDLE are logged; DRAGGING to SETTLING logs
   * nothing.
   */
  int scrollState = RecyclerView.SCROLL_STATE_IDLE;

  private String tag = "RecyclerViewScrollListener";

  public RecyclerScrollListener(FastScroller scroller) {
    this.scroller = scroller;
  }
  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);

    if(newState == RecyclerView.SCROLL_STATE_IDLE && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
      Log.d(tag, "onScrollStateChanged: onScrollFinished");
    }else if(newState != RecyclerView.SCROLL_STATE_IDLE && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
      Log.d(tag, "onScrollStateChanged: onScrollStarted");
    }
    scrollState = newState;
  }

  @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // Skipped when canShowIndicator is false, e.g. while the RecyclerView has no children.
    if (scroller.canShowIndicator()) {
      updateScrollPosition(recyclerView);
    }
  }

  public void notifyPosition(float pos) {
    for (PositionListener listener : listeners) {
      listener.onPositionChanged(pos);
    }
  }

  /**
   * The fraction is the offset over the scrollable distance: offset 300, range 1500 and extent 900
   * give 300/600 = 0.5. The division is in float, so when range equals extent it yields NaN or
   * infinity instead of throwing.
   */
  void updateScrollPosition(RecyclerView recyclerView) {
    int offset, extent, range;

    if (scroller.isVertical()) {
      offset = recyclerView.computeVerticalScrollOffset();
      extent = recyclerView.computeVerticalScrollExtent();
      range = recyclerView.computeVerticalScrollRange();
    } else {
      offset = recyclerView.computeHorizontalScrollOffset();
      extent = recyclerView.computeHorizontalScrollExtent();
      range = recyclerView.computeHorizontalScrollRange();
    }

    // compute the position of the scroller based on how many pixels from the start the
    // RecyclerView has scrolled
    float position = (float) offset / (range - extent);

    // then set the scroller position
    scroller.setScrollerPosition(position);

    // and notify anyone else who's listening
    notifyPosition(position);
  }
}
