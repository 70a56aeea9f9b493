/*
 * Runnable that, when run, animates the start task's meld frame cards into place, passing on the
 * start task's callback.
 */
package utility;

class FrameRefreshTask implements Runnable {
    final FrameStartTask startTask;

    FrameRefreshTask(FrameStartTask startTask) {
        this.startTask = startTask;
    }

    @Override
    public void run() {
        startTask.meldFrame.animateCardsIntoPlace(startTask.callback);
    }
}
