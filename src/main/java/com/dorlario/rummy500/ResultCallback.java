package com.dorlario.rummy500;

import callbacks.Callback;

/**
 * Completion callback for the progress popups: once they are collected, the scratch screen's
 * counters show the new balances.
 */
class ResultCallback implements Callback {
    final RevealResultTask task;

    ResultCallback(RevealResultTask task) {
        this.task = task;
    }

    @Override
    public void onComplete() {
        task.listener.playScratch.refreshCounters();
    }
}
