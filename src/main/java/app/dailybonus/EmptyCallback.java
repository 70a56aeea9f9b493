package app.dailybonus;

import callbacks.Callback;

/**
 * Passed to showTaskCompletions; it does nothing when the popups are done.
 */
class EmptyCallback implements Callback {
    EmptyCallback(AdRewardRunnable adRewardRunnable) {
    }

    @Override
    public void onComplete() {
    }
}
