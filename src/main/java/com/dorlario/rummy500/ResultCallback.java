package com.dorlario.rummy500;

import callbacks.Callback;

/**
 * Completion callback for the progress popups. Nothing further happens when they finish.
 */
class ResultCallback implements Callback {
    ResultCallback(RevealResultTask task) {
    }

    @Override
    public void onComplete() {

    }
}
