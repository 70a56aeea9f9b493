/*
 * Scrolls the reward strip to its right end. AdRewardRunnable posts it 100 ms after each claim so
 * the later cards come into view.
 */
package app.dailybonus;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.dorlario.rummy500.R;

class ScrollRunnable implements Runnable {
    final AdRewardRunnable adRewardRunnable;

    ScrollRunnable(AdRewardRunnable adRewardRunnable) {
        this.adRewardRunnable = adRewardRunnable;
    }

    @Override
    public void run() {
        ((HorizontalScrollView) adRewardRunnable.claimCallback.clickListener.dialog.findViewById(R.id.hsvGetReward)).fullScroll(View.FOCUS_RIGHT);
    }
}
