/*
 * Posts a local reminder notification when a broadcast arrives, unless notifications are turned
 * off in GamePreferences or HomeScreen has a live instance. The intent's "rc" extra picks the
 * path: 2 only clears the daily-bonus-collected flag, while any other code posts a message. The
 * message is a random pick from a fixed list, and it is replaced by the daily bonus prompt when rc
 * is 0 and the bonus is uncollected. Tapping the notification opens Splash with its parent stack.
 */
package utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorlario.rummy500.HomeScreen;
import com.dorlario.rummy500.R;
import com.dorlario.rummy500.Splash;

import java.util.ArrayList;
import java.util.Random;

public class GameNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("GameNotification", "onReceive: Request Code1");
        if (!GamePreferences.isNotificationEnabled()) {
            Log.d("GameNotification", "onReceive: Request Code return");
            return;
        }
        // This check runs before "rc" is read, so while HomeScreen has an instance even the rc 2
        // flag reset is skipped.
        if (HomeScreen.getInstance() != null) {
            return;
        }
        // Without an "rc" extra the code is 0, which is the only code that can show the daily
        // bonus prompt.
        int requestCode = 0;
        if(intent.hasExtra("rc")) {
            requestCode = intent.getIntExtra("rc", 0);
        }
        Log.d("GameNotification", "onReceive: Request Code"+requestCode);
        if (requestCode == 2) {
            GamePreferences.setDailyBonusCollected(false);
            return;
        }
        String NOTIFICATION_CHANNEL_ID = "channel_id";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 on; creating one again with the same ID on a later
        // broadcast does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        ArrayList<String> notiList = new ArrayList<>();
        notiList.add("Your today's higher↗️ reward🎁 is ready👍 Claim now👈");
        notiList.add("Achievements🏆 are un-completed😕? Complete the task✔️ now and claim👐 big reward🎁");
        notiList.add("Win coins💰 and diamonds💎 both on spin wheel🎡");
        notiList.add("Win🙌  more coins💰 on exciting mini games🎮 play now to win🥇");
        notiList.add("Get free coins💰 every hour, Collect now👍");
        notiList.add("It's your deal🙌  Play Rummy🃏 in your favorite😍 mode");
        notiList.add("Joker🃏 will help you to win 🥇 Are you ready to win bigger😉");
        notiList.add("Your saved game🕹️  is Incompleted😫 Complete it and win now😉");
        // The random pick happens even when the daily bonus text below replaces it; e.g. rc 0 with
        // the bonus uncollected shows the bonus prompt, while rc 1 shows one of the eight lines.
        int messageIndex = new Random().nextInt(notiList.size());
        String message = notiList.get(messageIndex);

        if (!GamePreferences.isDailyBonusCollected() && requestCode == 0) {
            message = "Your daily bonus💰 is ready👍. Click here to claim!👈";
        }
        SoundManager.getInstance(context);

        // Notification Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_noti);

        Intent splashIntent = new Intent(context, Splash.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(splashIntent);
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there; older versions pass no flags.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : 0);

        builder.setContentIntent(pendingIntent);

        // The fixed ID 1 means each new notification replaces the one still showing.
        notificationManager.notify(1, builder.build());
    }
}
