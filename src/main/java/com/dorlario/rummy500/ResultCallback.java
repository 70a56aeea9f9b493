package com.dorlario.rummy500;

import i.SimpleCallback;

/**
 * Completion callback for the progress popups. Nothing further happens when they finish.
 */
class ResultCallback implements SimpleCallback {
    ResultCallback(RevealResultTask task) {
    }

    @Override
    public void onComplete() {

    }
}
