package com.dorlario.rummy500;

import callbacks.Callback;

/**
 * Ignores the completion notice. The listener argument is not kept.
 */
class NoOpCallback implements Callback {
    NoOpCallback(CoinAnimatorListener coinAnimatorListener) {
    }

    @Override
    public void onDone() {
    }
}
