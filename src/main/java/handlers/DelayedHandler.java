package handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on the UI thread, so posted work may touch views. The activity and the name, which
 * only labels it, are not kept.
 */
public class DelayedHandler extends Handler {

    public DelayedHandler(Activity activity, String name) {
        super(Looper.getMainLooper());
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public void postMessage(Message message) {
        sendMessage(message);
    }
}
