package app.dailybonus;

/**
 * Passed to showAd; it does nothing when the ad completes.
 */
class EmptyCallback implements Listeners.Callback {
    EmptyCallback(AdRewardRunnable adRewardRunnable) {
    }

    @Override
    public void onDone() {
    }
}
