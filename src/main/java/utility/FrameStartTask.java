/*
 * Runnable posted by a new meld frame. It plays the winner-hand sound only when a callback was
 * given. It schedules a FrameRefreshTask 10 ms later to animate that frame's cards, then at once
 * lays out every frame of the row manager with no callback.
 */
package utility;

import android.os.Handler;

import callbacks.Callback;

class FrameStartTask implements Runnable {
    final MeldFrame meldFrame;
    final MeldRowManager frameManager;
    final Callback callback;

    FrameStartTask(MeldFrame meldFrame, Callback callback, MeldRowManager frameManager) {
        this.meldFrame = meldFrame;
        this.callback = callback;
        this.frameManager = frameManager;
    }

    @Override
    public void run() {
        if (callback != null) {
            SoundManager.getInstance(meldFrame.playing).playSound(SoundManager.winnerHandSoundId);
        }
        // Posted before layoutFrames runs, so the refresh happens after this layout pass.
        new Handler().postDelayed(new FrameRefreshTask(this), 10);
        frameManager.layoutFrames(null);
    }
}
