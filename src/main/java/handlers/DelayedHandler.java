package handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on the UI thread, so posted work may touch views. The name only labels it.
 */
public class DelayedHandler extends Handler {
    final Activity activity;
    final String name;

    public DelayedHandler(Activity activity, String name) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.name = name;
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public void postMessage(Message message) {
        sendMessage(message);
    }
}
