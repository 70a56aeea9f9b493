package utility;

/**
 * Preference keys read and written by GamePreferences. Each is a distinct string that no literal
 * key of the tree uses. guestName is no key: it is the name shown until the player sets one.
 */
public class PrefKeys {
    public static final String playerNameKey = "key_player_name";
    public static final String guestName = "Guest";
    public static final String coinsKey = "key_coins";
    public static final String gameSpeedKey = "key_game_speed";
    public static final String playerLevelKey = "key_player_level";
    public static final String re1Key = "key_premium";
    public static final String re2Key = "key_ads_removed";
    public static final String isAvatarKey = "key_avatar_is_resource";
    public static final String avatarKey = "key_avatar";
    public static final String soundKey = "key_sound";
    public static final String tutorialDoneKey = "key_tutorial_done";
    public static final String levelKey = "key_level";
    public static final String bonusDayKey = "key_win_count";
    public static final String bonusMonthKey = "key_loss_count";
    public static final String lastPlayDayKey = "key_last_play_day";
    public static final String guideShownKey = "key_guide_shown";
    public static final String hintKey = "key_hint";
    public static final String autoPlayKey = "key_autoplay";
    public static final String spinCountKey = "key_spin_count";
    public static final String levelFreeSpinsKey = "key_free_spins";
    public static final String cardSoundKey = "key_card_sound";
    public static final String notificationsKey = "key_notifications";
    public static final String vibrationKey = "key_vibration";
    public static final String bonusYearKey = "key_reward_claims";
    public static final String offerwallCoinsKey = "key_offerwall_coins";
    public static final String reminderKey = "key_reminder";
}
