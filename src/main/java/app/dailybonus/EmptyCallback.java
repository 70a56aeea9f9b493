package app.dailybonus;

import callbacks.Callback;

/**
 * Passed to showAd; it does nothing when the ad completes.
 */
class EmptyCallback implements Callback {
    EmptyCallback(AdRewardRunnable adRewardRunnable) {
    }

    @Override
    public void onComplete() {
    }
}
