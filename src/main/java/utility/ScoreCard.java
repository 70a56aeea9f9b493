/*
 * Holds one score sheet of points for seats 0 to 3 (bottom, left, top, right), the seat that went
 * out and a going-out flag. It converts to and from JSON with the short keys in ScoreKey.
 * getSeatScore and getLeadingSeat read the player count from GameConfig. With two players they use
 * seats 0 and 2, with three players seats 0, 1 and 3, and with four players they sum the
 * partnerships 0+2 and 1+3.
 */
package utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCard {

    private int bottomPoints;
    private int leftPoints;
    private int topPoints;
    private int rightPoints;

    /**
     * Stays -1 until a going-out seat is set.
     */
    private int goingOutSeat = -1;
    private boolean goingOut = false;

    /**
     * org.json getInt and getBoolean throw JSONException when a key is missing or has the wrong
     * type, so a partial object is not loaded.
     */
    public static ScoreCard fromJson(JSONObject jsonObject) throws JSONException {
        ScoreCard scoreCard = new ScoreCard();
        scoreCard.setPoints(0, jsonObject.getInt(ScoreKey.POINT_BOTTOM.getKey()));
        scoreCard.setPoints(2, jsonObject.getInt(ScoreKey.POINT_TOP.getKey()));
        scoreCard.setPoints(1, jsonObject.getInt(ScoreKey.POINT_LEFT.getKey()));
        scoreCard.setPoints(3, jsonObject.getInt(ScoreKey.POINT_RIGHT.getKey()));
        scoreCard.setGoingOutSeat(jsonObject.getInt(ScoreKey.GoingOutSeat.getKey()));
        scoreCard.setGoingOut(jsonObject.getBoolean(ScoreKey.userGoingOut.getKey()));
        return scoreCard;
    }

    public ScoreCard() {
    }

    /**
     * A seat outside 0 to 3 gives 0.
     */
    public int getPoints(int seatIndex) {
        int points = 0;
        switch (seatIndex) {
            case 0:
                points = bottomPoints;
                break;
            case 1:
                points = leftPoints;
                break;
            case 2:
                points = topPoints;
                break;
            case 3:
                points = rightPoints;
                break;
        }
        return points;
    }

    /**
     * With four players, partners share a score. For example, bottom 120 and top 80 give 200 to
     * both seat 0 and seat 2. A seat not used at the current player count scores 0.
     */
    public int getSeatScore(int seatIndex) {
        int points = 0;
        int players = GameConfig.getInstance().getTotalPlayers();
        switch (seatIndex) {
            case 0:
                if (players == 2) {
                    points = bottomPoints;
                } else if (players == 3) {
                    points = bottomPoints;
                } else if (players == 4) {
                    points = bottomPoints + topPoints;
                }
                break;
            case 1:
                if (players == 3) {
                    points = leftPoints;
                } else if (players == 4) {
                    points = leftPoints + rightPoints;
                }
                break;
            case 2:
                if (players == 2) {
                    points = topPoints;
                } else if (players == 4) {
                    points = bottomPoints + topPoints;
                }
                break;
            case 3:
                if (players == 3) {
                    points = rightPoints;
                } else if (players == 4) {
                    points = leftPoints + rightPoints;
                }
                break;
        }
        return points;
    }

    /**
     * A seat outside 0 to 3 is ignored and nothing changes.
     */
    public void setPoints(int seat, int points) {
        switch (seat) {
            case 0:
                bottomPoints = points;
                break;
            case 1:
                leftPoints = points;
                break;
            case 2:
                topPoints = points;
                break;
            case 3:
                rightPoints = points;
                break;
        }
    }

    public int getGoingOutSeat() {
        return goingOutSeat;
    }

    /**
     * Ties go to the later-checked seat. Two players tied returns 2. With three players, bottom
     * equal to right falls through to right against left, and a tie there returns 1. Four players
     * compare team sums, so bottom 100 with top 60 against left 90 with right 80 is 160 against
     * 170, which returns 3. Any other count returns -1.
     */
    public int getLeadingSeat() {
        int totalPlayers = GameConfig.getInstance().getTotalPlayers();
        if (totalPlayers == 2) {
            return bottomPoints > topPoints ? 0 : 2;
        } else if (totalPlayers == 3) {
            if (bottomPoints > rightPoints) {
                if (bottomPoints > leftPoints) return 0;
                return 1;
            } else {
                if (rightPoints > leftPoints) return 3;
                return 1;
            }
        } else if (totalPlayers == 4) {
            if ((bottomPoints + topPoints) > (rightPoints + leftPoints)) {
                return 0;
            }
            return 3;
        }
        return -1;
    }

    public boolean isGoingOut() {
        return goingOut;
    }

    public void setGoingOut(boolean goingOut) {
        this.goingOut = goingOut;
    }

    public void setGoingOutSeat(int goingOutSeat) {
        this.goingOutSeat = goingOutSeat;
    }

    /**
     * Writes the same keys that fromJson reads, so a card survives the round trip.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ScoreKey.POINT_BOTTOM.getKey(), bottomPoints);
        jsonObject.put(ScoreKey.POINT_TOP.getKey(), topPoints);
        jsonObject.put(ScoreKey.POINT_LEFT.getKey(), leftPoints);
        jsonObject.put(ScoreKey.POINT_RIGHT.getKey(), rightPoints);
        jsonObject.put(ScoreKey.GoingOutSeat.getKey(), getGoingOutSeat());
        jsonObject.put(ScoreKey.userGoingOut.getKey(), isGoingOut());
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ScoreCard{" +
                "BottomPoints=" + bottomPoints +
                ", LeftPoints=" + leftPoints +
                ", TopPoints=" + topPoints +
                ", RightPoints=" + rightPoints +
                '}';
    }

    /**
     * The strings are the JSON keys; changing one makes earlier saved score data unreadable by
     * fromJson.
     */
    enum ScoreKey {
        POINT_BOTTOM("BP"),
        POINT_TOP("TP"),
        POINT_LEFT("LP"),
        POINT_RIGHT("RP"),
        GoingOutSeat("GOS"),
        userGoingOut("GoingOut");

        String key;

        ScoreKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
