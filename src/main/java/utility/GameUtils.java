package utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import TelriZa.AdController;
import app.dailybonus.AlertPopupDialog;
import app.dailybonus.TitleImage;
import callbacks.Callback;
import com.dorlario.rummy500.HomeScreen;
import com.dorlario.rummy500.R;
import statistics.AchievementManager;
import statistics.QuestManager;
import statistics.TaskItem;

/**
 * Shared helpers. The screen fields hold the short side and the long side, as the layouts are
 * designed on a 640 x 360 landscape screen.
 * scaleDimension scales along the short side (heights, text sizes), scaleWidth along the long
 * side (widths, x offsets).
 */
public class GameUtils {
    private static GameUtils instance;
    /**
     * Built once, by initAds, with the HomeScreen activity.
     */
    public AdController adManager;

    /**
     * True while a full-screen ad or the review flow is on screen; app-open ads wait meanwhile.
     */
    public static boolean fullScreenAdShowing = false;
    /**
     * Default game speed: animation times are multiples of it.
     */
    public static float defaultGameSpeed = 1.0f;
    public static int screenShortSide, screenLongSide;
    public static float density;
    public static Activity currentActivity;
    public static Context appContext;

    // Intent extra keys: open the coin store (else diamonds), show an ad on return, mini game index.
    public static final String coinStoreExtra = "isCoinStore";
    public static final String showAdOnReturnExtra = "isShowAdOnReturn";
    public static final String miniGameIndexExtra = "miniGameIndex";

    /**
     * Cooldowns of the free coins and free diamonds rewards, in ms.
     */
    public static long coinRewardIntervalMs = 60 * 60 * 1000L;
    public static long diamondRewardIntervalMs = 60 * 60 * 1000L;
    /**
     * Coins one diamond converts into.
     */
    public static final int coinsPerDiamond = 1000;

    static final int DESIGN_SHORT_SIDE = 360, DESIGN_LONG_SIDE = 640;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenShortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        density = metrics.density;
    }

    public static GameUtils getInstance() {
        if (instance == null)
            instance = new GameUtils();
        return instance;
    }

    /**
     * Called from Splash.onCreate, before any other screen.
     */
    public static void init(Activity activity) {
        currentActivity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * Called from HomeScreen.onCreate on the UI thread. The ad controller is built only the first
     * time, so the ad SDKs start once.
     */
    public static void initAds(Activity homeScreen) {
        if (getInstance().adManager == null)
            getInstance().adManager = new AdController(homeScreen);
    }

    /**
     * The design size of the short side.
     */
    public int getDesignShortSide() {
        return DESIGN_SHORT_SIDE;
    }

    public static int scaleDimension(int designUnits) {
        return screenShortSide * designUnits / DESIGN_SHORT_SIDE;
    }

    public static int scaleWidth(int designUnits) {
        return screenLongSide * designUnits / DESIGN_LONG_SIDE;
    }

    /**
     * Shortens amounts with K, M, B or T and at most one decimal, cut rather than rounded: 1250
     * gives "1.2K", 3400000 "3.4M". With compact false, amounts below 100000 stay whole. The result
     * holds only digits, '.', '-' and those letters, which the glyph renderers can draw.
     */
    public static String formatCompactNumber(boolean compact, long value) {
        long amount = Math.abs(value);
        if (amount < (compact ? 1000 : 100000))
            return String.valueOf(value);
        long unitSize = 1000;
        int unit = 0;
        while (amount >= unitSize * 1000 && unit < 3) {
            unitSize *= 1000;
            unit++;
        }
        long tenths = amount / (unitSize / 10);
        return (value < 0 ? "-" : "") + tenths / 10 + (tenths % 10 == 0 ? "" : "." + tenths % 10) + "KMBT".charAt(unit);
    }

    /**
     * Diamonds to convert so the coins cover the price, or 0 when the coins already do or the
     * player has too few diamonds.
     */
    public static int diamondsToCover(long price) {
        long missing = price - GamePreferences.getCoins();
        if (missing <= 0)
            return 0;
        long diamonds = (missing + coinsPerDiamond - 1) / coinsPerDiamond;
        return diamonds <= GamePreferences.getDiamonds() ? (int) diamonds : 0;
    }

    public static void enableImmersiveMode(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * One line that scrolls when the text does not fit.
     */
    public static void enableMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    /**
     * Announces completed quests and achievements, entries "q-TITLE" / "a-TITLE", one popup each
     * in turn; then calls back (at once when the list is empty). Each popup's button collects the
     * item's coins and diamonds and claims it; an item already claimed pays nothing.
     */
    public static void showTaskCompletions(final Activity activity, final List<String> titles, final Callback callback) {
        if (titles.isEmpty()) {
            callback.onComplete();
            return;
        }
        String title = titles.get(0);
        final boolean quest = title.startsWith("q-");
        final int index = Arrays.asList(quest ? QuestManager.getInstance().titles : AchievementManager.getInstance().titles).indexOf(title.substring(2));
        final boolean claimed = (quest ? QuestManager.getInstance().getClaimed() : AchievementManager.getInstance().getClaimed())[index];
        final TaskItem item = (quest ? QuestManager.getInstance().getItems() : AchievementManager.getInstance().getItems()).get(index);
        new AlertPopupDialog(activity)
                .setTitleImage(TitleImage.CONGRATS.getResId())
                .setMessage((quest ? "Quest completed: " : "Achievement completed: ") + title.substring(2)
                        + (claimed ? "" : "\n" + item.getReward() + " coins + " + item.getDiamond() + " diamonds"))
                .setRightButton(claimed ? "OK" : "Collect", R.drawable.btn_okk, dialog -> {
                    dialog.dismiss();
                    if (!claimed) {
                        GamePreferences.setCoins(GamePreferences.getCoins() + item.getReward());
                        GamePreferences.setDiamonds(GamePreferences.getDiamonds() + (int) item.getDiamond());
                        if (quest) {
                            QuestManager.getInstance().claim(index);
                        } else {
                            AchievementManager.getInstance().claim(index);
                        }
                        if (HomeScreen.getInstance() != null) {
                            HomeScreen.getInstance().refreshProfile();
                        }
                    }
                    showTaskCompletions(activity, titles.subList(1, titles.size()), callback);
                });
    }

    /**
     * Asks whether to watch a video for the reward; on yes shows a rewarded ad through adManager
     * and calls back once the reward is earned.
     */
    public void showRewardedVideoDialog(Activity activity, String message, String title, final Callback callback) {
        new AlertPopupDialog(activity)
                .setTitleImage(TitleImage.ENJOY.getResId())
                .setMessage(title + "\n" + message)
                .setLeftButton("CANCEL", R.drawable.btn_okk, dialog -> dialog.dismiss())
                .setRightButton("WATCH", R.drawable.btn_buy_offer, dialog -> {
                    dialog.dismiss();
                    adManager.showRewardedVideo((isCompleted, reward) -> {
                        if (isCompleted) {
                            callback.onComplete();
                        }
                    });
                });
    }
}
