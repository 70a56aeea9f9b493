/*
 * Acts as the application object: onCreate loads the default SharedPreferences, keeps one shared
 * editor, stores the application context in GameUtils and starts the mobile ads SDK and
 * AppOpenManager. The preference accessors are static and all use that one store, so they need
 * onCreate to have run first, because prefs and editor stay null until then. Setters put a value
 * and commit at once, writing synchronously, and getters read with a per-key default, which is
 * what a fresh install sees. A few helpers save lists as a size entry plus one entry per index.
 */
package utility;

import TelriZa.AppOpenManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.dorlario.rummy500.UserProfile;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;

public class GamePreferences extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static GamePreferences instance;
    public static SharedPreferences prefs;
    /**
     * One editor shared by all setters, each of which commits right after its own puts.
     */
    static SharedPreferences.Editor editor;
    public static Typeface typeface;

    public static GamePreferences getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        instance = this;
        GameUtils.appContext = getApplicationContext();
        // The completion callback is empty, so nothing here waits for or reacts to the ads SDK
        // being ready.
        MobileAds.initialize(this, initializationStatus ->  {});
        new AppOpenManager(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The platform calls attachBaseContext before onCreate, so secondary dex files are
        // installed before any of the setup in onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Writes an int under any caller-given key; getStoredInt and getSavedInt both read it back
     * with 0 as the default.
     */
    public static void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getStoredInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void saveIntAndApply(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
        editor.apply();
    }
    public static int getSavedInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean isFlagSet(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Defaults to true, so before setImageName runs the avatar is treated as a resource named by
     * getImageName's default "img".
     */
    public static boolean isAvatarResource() {
        return prefs.getBoolean(PrefKeys.isAvatarKey, true);
    }

    /**
     * Stored under "CCS"; isReshuffleEnabled reads true when nothing has been stored.
     */
    public static void setReshuffleEnabled(Boolean b) {
        editor.putBoolean("CCS", b);
        editor.commit();
    }

    public static Boolean isReshuffleEnabled() {
        return prefs.getBoolean("CCS", true);
    }

    public static void setScratched(boolean scratched) {
        editor.putBoolean("setIsscratched", scratched);
        editor.commit();
    }

    public static boolean isScratched() {
        return prefs.getBoolean("setIsscratched", false);
    }

    public static void setDiamonds(int diamonds) {
        editor.putInt("setdiamonds", diamonds);
        editor.commit();
    }

    /**
     * A fresh install starts with 5 diamonds.
     */
    public static int getDiamonds() {
        return prefs.getInt("setdiamonds", 5);
    }

    public static void setFreeSpins(int spins) {
        editor.putInt("setfreespin", spins);
        editor.commit();
    }

    /**
     * Reads 1 when unset, so a new player has one free spin.
     */
    public static int getFreeSpins() {
        return prefs.getInt("setfreespin", 1);
    }

    /**
     * Returns false when no ConnectivityManager is available or no network is active; otherwise it
     * reports whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Stores the name upper-cased, so "abc" is saved as "ABC"; name must not be null, since
     * toUpperCase is called on it.
     */
    public static void setPlayerName(String name) {
        editor.putString(PrefKeys.playerNameKey, name.toUpperCase());
        editor.commit();
    }

    public static String getPlayerName() {
        // The guest default is upper-cased the same way, so both stored and default names read
        // back in capitals.
        return prefs.getString(PrefKeys.playerNameKey, PrefKeys.guestName.toUpperCase());
    }

    public static void setCardBack(int n) {
        editor.putInt("cardback", n);
        editor.commit();
        editor.apply();
    }

    public static int getCardBack() {
        return prefs.getInt("cardback", 0);
    }

    public static void setPremium(boolean z) {
        editor.putBoolean(PrefKeys.re1Key, z);
        editor.commit();
    }

    public static boolean isPremium() {
        return prefs.getBoolean(PrefKeys.re1Key, false);
    }

    public static void setRated(boolean z) {
        editor.putBoolean(PrefKeys.re2Key, z);
        editor.commit();
    }

    public static boolean isRated() {
        return prefs.getBoolean(PrefKeys.re2Key, false);
    }

    public static void setFollowUsShown(boolean shown) {
        editor.putBoolean("follwus", shown);
        editor.commit();
    }

    public static boolean isFollowUsShown() {
        return prefs.getBoolean("follwus", false);
    }

    /**
     * Coins are written first, then the profile's "highestCoins" is raised if the new amount
     * exceeds it: with 80000 recorded, setCoins(90000) records 90000, while setCoins(70000) leaves
     * it unchanged.
     */
    public static void setCoins(long coins) {
        editor.putLong(PrefKeys.coinsKey, coins);
        editor.commit();
        if (coins > UserProfile.getProfileValue("highestCoins"))
            UserProfile.putProfileLong("highestCoins", coins);
    }

    public static long getCoins() {
        // A fresh install starts with 50000 coins.
        return prefs.getLong(PrefKeys.coinsKey, 50000L);
    }

    public static void setGameSpeed(float speed) {
        editor.putFloat(PrefKeys.gameSpeedKey, speed);
        editor.commit();
    }

    public static float getGameSpeed() {
        // Falls back to GameUtils.defaultGameSpeed when no speed has been stored.
        return prefs.getFloat(PrefKeys.gameSpeedKey, GameUtils.defaultGameSpeed);
    }

    /**
     * The comparison uses integer parts, so 0.5 to 1.0 (0 to 1) clears the level-reward flag,
     * while 1.0 to 1.9 (1 to 1) does not. Lowering the level never changes it.
     */
    public static void setPlayerLevel(float level) {
        // Both levels are truncated, and the old one is read before the new value is put, so the
        // comparison sees the previous level.
        int newLevel = (int) level, oldLevel = (int) getPlayerLevel();

        if (newLevel > oldLevel) {
            // This commits the flag on its own, before the level itself is committed below.
            setLevelRewardCollected(false);
        }
        editor.putFloat(PrefKeys.playerLevelKey, level);
        editor.commit();
    }

    public static float getPlayerLevel() {
        // An unset level reads 1.0, so the first setPlayerLevel(2.0f) clears the level-reward
        // flag.
        return prefs.getFloat(PrefKeys.playerLevelKey, 1.0f);
    }

    public static void setMusicOn(boolean b) {
        editor.putBoolean("Music", b);
        editor.commit();
    }

    public static boolean isMusicOn() {
        return prefs.getBoolean("Music", true);
    }

    public static void setCurrentVersion(int n) {
        editor.putInt("currentversion", n);
        editor.commit();
    }

    public static int getCurrentVersion() {
        // Reads 4 when no version has been stored.
        return prefs.getInt("currentversion", 4);
    }

    public static boolean isHintEnabled() {
        return prefs.getBoolean(PrefKeys.hintKey, true);
    }

    public static void setHintEnabled(boolean b) {
        editor.putBoolean(PrefKeys.hintKey, b);
        editor.commit();
    }

    public static boolean isAutoPlay() {
        return prefs.getBoolean(PrefKeys.autoPlayKey, true);
    }

    public static void setAutoPlay(boolean b) {
        editor.putBoolean(PrefKeys.autoPlayKey, b);
        editor.commit();
    }

    public static boolean isGuideShown() {
        return prefs.getBoolean(PrefKeys.guideShownKey, false);
    }

    public static void setGuideShown(boolean b) {
        editor.putBoolean(PrefKeys.guideShownKey, b);
        editor.commit();
    }

    /**
     * The resource flag and the image name go out in one commit, so isAvatarResource and
     * getImageName change as a pair.
     */
    public static void setImageName(String imageName, boolean isResource) {
        editor.putBoolean(PrefKeys.isAvatarKey, isResource);
        editor.putString(PrefKeys.avatarKey, imageName);
        editor.commit();
    }

    public static String getImageName() {
        return prefs.getString(PrefKeys.avatarKey, "img");
    }

    public static void setLevel(int n) {
        editor.putInt(PrefKeys.levelKey, n);
        editor.commit();
    }

    public static int getLevel() {
        return prefs.getInt(PrefKeys.levelKey, 0);
    }

    /**
     * Bonus day, month and year (setBonusYear) are stored as separate ints, each 0 when unset, and
     * each setter commits on its own.
     */
    public static void setBonusDay(int n) {
        editor.putInt(PrefKeys.bonusDayKey, n);
        editor.commit();
    }

    public static int getBonusDay() {
        return prefs.getInt(PrefKeys.bonusDayKey, 0);
    }

    public static void setBonusMonth(int n) {
        editor.putInt(PrefKeys.bonusMonthKey, n);
        editor.commit();
    }

    public static int getBonusMonth() {
        return prefs.getInt(PrefKeys.bonusMonthKey, 0);
    }

    public static void setTableCount(int n) {
        editor.putInt("tc", n);
        editor.commit();
    }

    public static int getTableCount() {
        return prefs.getInt("tc", 0);
    }

    /**
     * Negative counts are ignored and the stored count stays unchanged. When unset, the count
     * reads as 1.
     */
    public static void setLevelFreeSpins(int n) {
        if (n < 0) {
            return;
        }
        editor.putInt(PrefKeys.levelFreeSpinsKey, n);
        editor.commit();
    }

    public static int getLevelFreeSpins() {
        return prefs.getInt(PrefKeys.levelFreeSpinsKey, 1);
    }

    public static void setLastPlayDay(int n) {
        editor.putInt(PrefKeys.lastPlayDayKey, n);
        editor.commit();
    }

    /**
     * The default is computed at call time as today's day of the year, so an unset value reads as
     * the current day rather than 0.
     */
    public static int getLastPlayDay() {
        return prefs.getInt(PrefKeys.lastPlayDayKey, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    public static void setSpinCount(int n) {
        editor.putInt(PrefKeys.spinCountKey, n);
        editor.commit();
    }

    public static int getSpinCount() {
        return prefs.getInt(PrefKeys.spinCountKey, 0);
    }

    public static void setNotificationEnabled(boolean enabled) {
        editor.putBoolean(PrefKeys.notificationsKey, enabled);
        editor.commit();
    }

    public static boolean isNotificationEnabled() {
        // Notifications default to on; GameNotification checks this before posting anything.
        return prefs.getBoolean(PrefKeys.notificationsKey, true);
    }

    /**
     * Card sound, vibration and sound (setSoundOn) all read true until turned off.
     */
    public static void setCardSoundOn(boolean b) {
        editor.putBoolean(PrefKeys.cardSoundKey, b);
        editor.commit();
    }

    public static boolean isCardSoundOn() {
        return prefs.getBoolean(PrefKeys.cardSoundKey, true);
    }

    public static void setVibrationOn(boolean b) {
        editor.putBoolean(PrefKeys.vibrationKey, b);
        editor.commit();
    }

    public static boolean isVibrationOn() {
        return prefs.getBoolean(PrefKeys.vibrationKey, true);
    }

    public static void setBonusYear(int n) {
        editor.putInt(PrefKeys.bonusYearKey, n);
        editor.commit();
    }

    public static int getBonusYear() {
        return prefs.getInt(PrefKeys.bonusYearKey, 0);
    }

    public static void setSoundOn(boolean b) {
        editor.putBoolean(PrefKeys.soundKey, b);
        editor.commit();
    }

    public static boolean isSoundOn() {
        return prefs.getBoolean(PrefKeys.soundKey, true);
    }

    public static void setTutorialDone(boolean b) {
        editor.putBoolean(PrefKeys.tutorialDoneKey, b);
        editor.commit();
    }

    public static boolean isTutorialDone() {
        return prefs.getBoolean(PrefKeys.tutorialDoneKey, false);
    }

    public static boolean isMiniGamesSaved(){
        return prefs.getBoolean("getISminigamesSaved", false);
    }

    public static void setMiniGamesSaved(boolean b) {
        editor.putBoolean("getISminigamesSaved", b);
        editor.commit();
    }

    public static void setCardConfirm(Boolean b) {
        editor.putBoolean("CardConfirm", b);
        editor.commit();
    }

    public static void setAppReviewState(int state) {
        editor.putInt("APPREVIEW", state);
        editor.commit();
    }
    public static int getAppReviewState() {
        // Reads 1 when no review state has been stored.
        return prefs.getInt("APPREVIEW", 1);
    }

    public static void setCurrentGameRobot(int robot) {
        editor.putInt("CurrentGameRobot", robot);
        editor.commit();
    }

    public static void setExtraJokerCount(int n) {
        editor.putInt("extrajoker", n);
        editor.commit();
        editor.apply();
    }

    public static int getPid() {
        return prefs.getInt("pid", 0);
    }

    public static void setPid(int n) {
        editor.putInt("pid", n);
        editor.commit();
    }

    public static int getExtraJokerCount() {
        // A fresh install reads 2 extra jokers.
        return prefs.getInt("extrajoker", 2);
    }

    /**
     * setPlayerLevel clears this when the integer part of the level rises.
     */
    public static void setLevelRewardCollected(boolean collected) {
        editor.putBoolean("isLRC", collected);
        editor.commit();
    }

    public static boolean isLevelRewardCollected() {
        // Defaults to true, so no level reward is pending until setPlayerLevel first raises the
        // level.
        return prefs.getBoolean("isLRC", true);
    }

    public static void setFreeCoinsClaimed(int n) {
        editor.putInt("RI", n);
        editor.commit();
    }

    public static int getFreeCoinsClaimed() {
        return prefs.getInt("RI", 0);
    }

    /**
     * The boot counts for each table type are only read here, each 0 when no value is stored under
     * its key.
     */
    public static int getBootCount2Player() {
        return prefs.getInt("BootNo2Player", 0);
    }

    public static int getBootCount3Player() {
        return prefs.getInt("BootNo3Player", 0);
    }

    public static int getBootCountTeamPlayer() {
        return prefs.getInt("BootNoTeamPlayer", 0);
    }

    public static int getBootCountDealerPlayer() {
        return prefs.getInt("BootNoDealerPlayer", 0);
    }

    public static int getBootCountPersianPlayer() {
        return prefs.getInt("BootNoPersianPlayer", 0);
    }

    public static void setStartPlayingCount(int n) {
        editor.putInt("StartPlayingCnt", n);
        editor.commit();
    }

    public static int getStartPlayingCount() {
        // Reads 1 when unset.
        return prefs.getInt("StartPlayingCnt", 1);
    }

    /**
     * Stores the list as key_size plus key_0, key_1 and so on, each holding a card's toString; for
     * key "hand" and three cards that is hand_size=3 and hand_0 to hand_2. Entries above the new
     * size from an earlier, longer list stay in storage but are never read. Returns the success
     * flag from commit.
     */
    public static boolean saveCardImages(ArrayList<CardImage> arrayList, String key) {
        editor.putInt(key + "_size", arrayList.size());
        for (int i = 0; i < arrayList.size(); i++)
            editor.putString(key + "_" + i, arrayList.get(i).toString());
        return editor.commit();
    }

    /**
     * Reads key_size entries in index order and rebuilds each card by calling restoreFromString on
     * a new CardImage; a missing entry is passed on as an empty string, and with no size entry the
     * list is empty.
     */
    public static ArrayList<CardImage> loadCardImages(String key, Context context) {
        int size = prefs.getInt(key + "_size", 0);
        ArrayList<String> cardStrings = new ArrayList<>();
        ArrayList<CardImage> arrayList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            cardStrings.add(prefs.getString(key + "_" + i, ""));
            CardImage cardImage = new CardImage(context);
            cardImage.restoreFromString(cardStrings.get(i));
            arrayList.add(cardImage);
        }
        return arrayList;
    }

    /**
     * Same layout as saveCardImages but with the strings themselves; the commit result is
     * discarded.
     */
    public static void saveStringList(ArrayList<String> arrayList, String key) {
        editor.putInt(key + "_size", arrayList.size());
        for (int i = 0; i < arrayList.size(); i++)
            editor.putString(key + "_" + i, arrayList.get(i));
        editor.commit();
    }

    public static ArrayList<String> loadStringList(String key) {
        int size = prefs.getInt(key + "_size", 0);
        ArrayList<String> arrayList = new ArrayList<>();
        // A missing index entry is added to the list as null.
        for (int i = 0; i < size; i++)
            arrayList.add(prefs.getString(key + "_" + i, null));
        return arrayList;
    }

    public static long getOfferwallCoins() {
        // Returns 0 when no offerwall coins have been stored.
        return prefs.getLong(PrefKeys.offerwallCoinsKey, 0);
    }

    public static long getDiamondRewardTime() {
        // Diamond reward time and reward time are longs that read 0 until first set.
        return prefs.getLong("rewardDiam", 0);
    }

    public static void setDiamondRewardTime(long time) {
        editor.putLong("rewardDiam", time);
        editor.commit();
        editor.apply();
    }

    public static long getRewardTime() {
        return prefs.getLong("RewardTime", 0);
    }

    public static void setRewardTime(long time) {
        editor.putLong("RewardTime", time);
        editor.commit();
        editor.apply();
    }

    public static int getDiamondAdCount() {
        return prefs.getInt("NumOfDiamondAd", 0);
    }

    public static void setDiamondAdCount(int n) {
        editor.putInt("NumOfDiamondAd", n);
        editor.commit();
    }

    public static void setSavedGameName(String name){
        editor.putString("SavedGameName", name);
        editor.commit();
    }

    public static String getSavedGameName(){
        // Falls back to a fixed default title when nothing has been saved.
        return prefs.getString("SavedGameName", "Rummy 500");
    }

    public static void setReminderEnabled(boolean enabled) {
        editor.putBoolean(PrefKeys.reminderKey, enabled);
        editor.commit();
    }

    public static boolean isReminderEnabled() {
        // Defaults to true.
        return prefs.getBoolean(PrefKeys.reminderKey, true);
    }

    /**
     * GameNotification sets this back to false when it receives rc 2.
     */
    public static void setDailyBonusCollected(boolean collected) {
        editor.putBoolean("bonut", collected);
        editor.commit();
    }

    public static boolean isDailyBonusCollected() {
        // False when unset, so on a fresh install GameNotification shows the daily bonus prompt
        // for rc 0.
        return prefs.getBoolean("bonut", false);
    }
}
