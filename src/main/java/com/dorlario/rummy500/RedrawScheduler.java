/*
 * When its callback completes, posts a RedrawTask to the Playing instance's gameHandler 100 ms
 * later, which then deals the stored names.
 */
package com.dorlario.rummy500;

import callbacks.Callback;

import java.util.ArrayList;

class RedrawScheduler implements Callback {
    final Playing playing;
    final ArrayList names;

    RedrawScheduler(Playing playing, ArrayList names) {
        this.playing = playing;
        this.names = names;
    }

    @Override
    public void onComplete() {
        playing.gameHandler.postDelayed(new RedrawTask(this), 100);
    }
}
