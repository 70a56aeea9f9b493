/*
 * Holds one shared game configuration: stake, game type, joker mode, cards per player, player
 * count, deck size and winning points. Each constructor call replaces the shared instance, and
 * getInstance builds a NORMAL game with stake 100 when none exists yet. configure derives cards
 * per player, player count and deck size from the game type, so explicit values must be set after
 * it, as fromJson does. toJson and fromJson use the same ConfigJsonKey names.
 */
package utility;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {
    /**
     * Shared instance read by getInstance and toJson; every constructor call and setInstance
     * overwrite it.
     */
    private static GameConfig instance;
    private long stake;
    private GameType gameType;
    /**
     * Stays DEFAULT until setJokerType or fromJson changes it; configure does not touch it.
     */
    private GameType.JokerMode jokerType = GameType.JokerMode.DEFAULT;
    private int perUserCards;
    private int totalPlayers;
    private int totalCards;
    /**
     * Target score until setWinningPoints or fromJson changes it.
     */
    private int winningPoints = 500;

    /**
     * Stake is set before configure, and the new object then becomes the shared instance.
     */
    public GameConfig(GameType gameType, long stake) {
        setStake(stake);
        configure(gameType);
        instance = this;
    }

    /**
     * Overwrites the shared instance rather than building a new object, first creating the default
     * one if none exists, so every holder of getInstance() sees the loaded values. A missing key
     * throws JSONException after the earlier fields have already been changed.
     */
    public static GameConfig fromJson(JSONObject jsonObject) throws JSONException {
        GameConfig config = GameConfig.getInstance();
        config.setStake(jsonObject.getLong(ConfigJsonKey.BOOT.getKey()));
        config.configure(GameType.fromIndex(jsonObject.getInt(ConfigJsonKey.GAME_TYPE.getKey())));
        config.setJokerType(GameType.JokerMode.fromValue(jsonObject.getInt(ConfigJsonKey.JOKER_TYPE.getKey())));
        // Must follow configure, which resets the deck, per-user cards and players from the game type.
        config.setTotalCards(jsonObject.getInt(ConfigJsonKey.TOTAL_CARDS.getKey()));
        config.setPerUserCards(jsonObject.getInt(ConfigJsonKey.PER_USER_CARDS.getKey()));
        config.setTotalPlayers(jsonObject.getInt(ConfigJsonKey.TOTAL_PLAYERS.getKey()));
        config.setWinningPoints(jsonObject.getInt(ConfigJsonKey.WINNING_POINTS.getKey()));
        return config;
    }

    /**
     * When no instance exists, the constructor stores the new default itself, so later calls
     * return that same object.
     */
    public static GameConfig getInstance() {
        return instance != null ? instance : new GameConfig(GameType.NORMAL, 100);
    }

    private void setStake(long stake) {
        this.stake = stake;
    }

    /**
     * Example: a type whose getMaxPlayers() is 4 gives 7 cards each and 4 players, while 2 gives
     * 13 cards each and 2 players. The deck count is always reset to 54.
     */
    private void configure(GameType gameType) {
        this.gameType = gameType;
        setPerUserCards(gameType.getMaxPlayers() > 2 ? 7 : 13);
        setTotalPlayers(gameType.getMaxPlayers());
        setTotalCards(54);
    }

    /**
     * Replaces the shared instance; after null, the next getInstance() builds a fresh default.
     */
    public static void setInstance(GameConfig config) {
        instance = config;
    }

    private void setPerUserCards(int perUserCards) {
        this.perUserCards = perUserCards;
    }

    private void setTotalCards(int totalCards) {
        this.totalCards = totalCards;
    }

    private void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    public long getStake() {
        return stake;
    }

    public GameType getGameType() {
        return gameType;
    }

    public GameType.JokerMode getJokerType() {
        return jokerType;
    }

    public int getPerUserCards() {
        return perUserCards;
    }

    public int getTotalPlayers() {
        return totalPlayers;
    }

    public int getWinningPoints() {
        return winningPoints;
    }

    public void setJokerType(GameType.JokerMode jokerType) {
        this.jokerType = jokerType;
    }

    public void setWinningPoints(int winningPoints) {
        this.winningPoints = winningPoints;
    }

    /**
     * Every value is read through getInstance(), not directly from this object's fields. The game
     * type is written as getCode() and the joker mode as getValue().
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ConfigJsonKey.BOOT.getKey(), getInstance().stake);
        object.put(ConfigJsonKey.TOTAL_CARDS.getKey(), getInstance().totalCards);
        object.put(ConfigJsonKey.GAME_TYPE.getKey(), getInstance().getGameType().getCode());
        object.put(ConfigJsonKey.JOKER_TYPE.getKey(), getInstance().getJokerType().getValue());
        object.put(ConfigJsonKey.PER_USER_CARDS.getKey(), getInstance().getPerUserCards());
        object.put(ConfigJsonKey.TOTAL_PLAYERS.getKey(), getInstance().getTotalPlayers());
        object.put(ConfigJsonKey.WINNING_POINTS.getKey(), getInstance().getWinningPoints());
        return object;
    }

    /**
     * Key names shared by toJson and fromJson; renaming one makes fromJson throw on JSON saved
     * with the old name.
     */
    enum ConfigJsonKey {
        BOOT("boot"),
        TOTAL_CARDS("totalCards"),
        GAME_TYPE("gameType"),
        JOKER_TYPE("jokerType"),
        PER_USER_CARDS("perUserCards"),
        TOTAL_PLAYERS("totalPlayers"),
        WINNING_POINTS("winningPoints");

        String key;

        ConfigJsonKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
