package com.dorlario.rummy500;

import callbacks.Callback;

/**
 * Ignores the completion notice. The coin listener argument (of either burst) is not kept.
 */
class NoOpCallback implements Callback {
    NoOpCallback(Object coinListener) {
    }

    @Override
    public void onComplete() {
    }
}
