package com.dorlario.rummy500;

/**
 * Deals the scheduler's stored card names on its Playing instance.
 */
class RedrawTask implements Runnable {
    final RedrawScheduler scheduler;

    RedrawTask(RedrawScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void run() {
        scheduler.playing.dealCards(scheduler.names);
    }
}
