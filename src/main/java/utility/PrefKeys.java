package utility;

/**
 * Preference keys read and written by GamePreferences. Each is a distinct string that no literal
 * key of the tree uses. guestName is no key: it is the name shown until the player sets one.
 */
public class PrefKeys {
    public static final String us1Key = "key_player_name";
    public static final String guestName = "Guest";
    public static final String us4Key = "key_coins";
    public static final String gameSpeedKey = "key_game_speed";
    public static final String playerLevelKey = "key_player_level";
    public static final String re1Key = "key_premium";
    public static final String re2Key = "key_ads_removed";
    public static final String isAvatarKey = "key_avatar_is_resource";
    public static final String avatarKey = "key_avatar";
    public static final String crd1Key = "key_sound";
    public static final String crd2Key = "key_tutorial_done";
    public static final String crd3Key = "key_level";
    public static final String bonusDayKey = "key_win_count";
    public static final String bonusMonthKey = "key_loss_count";
    public static final String dr4Key = "key_last_play_day";
    public static final String dr5Key = "key_guide_shown";
    public static final String dr7Key = "key_hint";
    public static final String dr8Key = "key_autoplay";
    public static final String dr9Key = "key_spin_count";
    public static final String levelFreeSpinsKey = "key_free_spins";
    public static final String sd1Key = "key_card_sound";
    public static final String sd2Key = "key_notifications";
    public static final String sd3Key = "key_vibration";
    public static final String bonusYearKey = "key_reward_claims";
    public static final String offerwallCoinsKey = "key_offerwall_coins";
    public static final String dd1Key = "key_reminder";
}
