package app.dailybonus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dorlario.rummy500.R;

import utility.GamePreferences;

/**
 * The "follow us" prompt shown once after a game: marks itself shown, then offers the game's store
 * page.
 */
public class FollowUsDialog extends AlertPopupDialog {

    public FollowUsDialog(final Activity activity) {
        super(activity);
        GamePreferences.setFollowUsShown(true);
        setTitleImage(TitleImage.ENJOY.getResId());
        setMessage("Enjoying the game? Follow us for news, offers and free coins!");
        setLeftButton("LATER", R.drawable.btn_okk, dialog -> dialog.dismiss());
        setRightButton("FOLLOW", R.drawable.btn_buy_offer, dialog -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        });
    }
}
