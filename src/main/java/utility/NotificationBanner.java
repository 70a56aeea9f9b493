/*
 * Shows short text messages in a banner that slides down from above and hides itself after two
 * seconds. showNotification with text sets the message, slides the banner to its resting place and
 * schedules hideRunnable. hideRunnable calls showNotification(null), which slides the banner up by
 * its own height. All views are looked up on the Playing activity passed to the constructor.
 */
package utility;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlario.rummy500.Playing;
import com.dorlario.rummy500.R;

public class NotificationBanner {
    private Handler handler = new Handler();

    Playing game;

    public NotificationBanner(Playing game, int imageLocation) {
        this.game = game;
        ((TextView) game.findViewById(R.id.tvNotificationText)).setTextColor(Color.WHITE);
        ((TextView) game.findViewById(R.id.tvNotificationText)).setTypeface(GamePreferences.typeface);
        setBellMargin(imageLocation);
    }

    /**
     * Passing null is the hide signal that showNotification understands.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showNotification(null);
        }
    };

    private void scheduleHide() {
        if (handler != null) {
            // Clearing every pending post first means each new message restarts the two-second
            // timer instead of being cut short by an older one.
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 2000);
        }
    }

    private void setBellMargin(int bellToPile) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) game.findViewById(R.id.imgBell).getLayoutParams();
        // Integer scaling, for example a distance of 390 gives a left margin of 390 * 20 / 78 =
        // 100.
        param.leftMargin = bellToPile * 20 / 78;
    }

    public void showNotification(String text) {
        // While autoplay runs, nothing new is shown; a hide still passes.
        if (game.autoPlaying && text != null)
            return;
        // For a hide, the banner moves up by its own current height, which is exactly off its top
        // edge; for a message, it moves back to offset 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(game.findViewById(R.id.llMainNotification), View.TRANSLATION_Y, text == null ? -game.findViewById(R.id.llMainNotification).getHeight() : 0);
        animator.setDuration(200);
        if (text != null) {
            scheduleHide();
            ((TextView) game.findViewById(R.id.tvNotificationText)).setText(text);
        }
        animator.start();
    }
}
