package utility;

/**
 * The five game modes, in the order of UserProfile.gameTypes. The code is the index passed to
 * Playing as the "gt" extra and stored in the saved GameConfig.
 */
public enum GameType {
    NORMAL(2),
    THREE_PLAYER(3),
    TEAM_PLAYER(4),
    PERSIAN(4),
    DEALERS_GAMBLIT(2);

    private final int maxPlayers;

    GameType(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public int getCode() {
        return ordinal();
    }

    public static GameType fromIndex(int index) {
        return values()[index];
    }

    public static int toIndex(GameType type) {
        return type.getCode();
    }

    /**
     * How DEALERS_GAMBLIT uses its jokers; the other modes stay at DEFAULT.
     */
    public enum JokerMode {
        DEFAULT, WILD, DOUBLE, SPLIT;

        public int getValue() {
            return ordinal();
        }

        public static JokerMode fromValue(int value) {
            return values()[value];
        }
    }
}
