/*
 * Tracks daily quest counters with shown and claimed flags in the private preference file
 * "myQuests", plus a saved timestamp, and builds TaskItem rows from them. Each quest is one index
 * across the parallel arrays keys, targets, rewards, diamonds and titles. Counts change only
 * through the private writeValue, reached from incrementProgress, the restore methods and claim; a
 * quest other than q9 reaching its target also advances q9. The item list is built only by the
 * constructor, so initQuests followed by getInstance() is needed to see new values.
 */
package statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import utility.GamePreferences;

public class QuestManager {

    /**
     * Entries line up by index with keys and titles; q9's target of 8 equals the number of other
     * non-empty keys.
     */
    public static int[] targets = {5, 1, 5, 5, 5, 5, 3, 5, 5,8};

    public static int[] rewards = {1000, 1,1000,1000,1000,1500,500,500,500,2000};
    public static int[] diamonds = {1, 1, 1,1,1,1,1,1,1,1};
    private static String[] keys = {"q1", "", "q2", "q3", "q4", "q5", "q8", "q6", "q7", "q9"};

    private static QuestManager instance = null;

    // The singleton is created as soon as the class is loaded
    static {
        new QuestManager();
    }

    private SharedPreferences.Editor editor;
    private SharedPreferences preferences = GamePreferences.getInstance().getApplicationContext().getSharedPreferences("myQuests", Context.MODE_PRIVATE);
    private ArrayList<TaskItem> items = new ArrayList<>();

    QuestManager() {
        buildItems();
        instance = this;
    }

    private int indexOfKey(String key) {
        return Arrays.asList(keys).indexOf(key);
    }

    public static QuestManager getInstance() {
        if (instance == null) {
            instance = new QuestManager();

        }
        return instance;
    }

    private String keyAt(int index) {
        return keys[index];
    }

    private int targetAt(int index) {
        return targets[index];
    }


    private boolean isClaimed(int index) {
        return (boolean) readValue(ClaimState.CLAIMED, keyAt(index));
    }


    /**
     * Stored in the same preference file as the counters, so clearAll erases it as well.
     */
    private String timestampKey = "q_cdoy";

    public String[] titles = {
            "WIN GAME IN RUMMY 500",
            "NULL",
            "WIN GAME IN THREE PLAYER",
            "WIN GAME IN TEAM PLAY",
            "WIN GAME IN PERSIAN RUMMY",
            "WIN GAME IN DEALER GAMBIT",
            "PLAY MINI GAMES",
            "SPIN THE WHEEL",
            "WATCH VIDEO",
            "COMPLETE ALL THE DAILY QUEST"
    };


    // Counts are stored under the key itself, the shown flag under key + "s", the claimed flag under key + "c"
    private Object readValue(ClaimState state, String key) {
        switch (state) {

            case NULL:
                return preferences.getInt(key, 0);
            case SHOWED:
                return preferences.getBoolean(key + "s", false);
            case CLAIMED:
                return preferences.getBoolean(key + "c", false);
        }
        return 0;
    }

    private void buildItems() {

        String[] desc = new String[titles.length];

        float[] progress = new float[titles.length];

        long[] reward = new long[titles.length];

        long[] diamond = new long[titles.length];

        for (int i = 0; i < titles.length; i++) {

            desc[i] = "(Completed " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";

            // Integer percentage, for example q6 with 2 of 5 gives 200 / 5 = 40.
            progress[i] = ((int) readValue(ClaimState.NULL, keyAt(i))) * 100 / targets[i];
            reward[i] = rewards[i];
            diamond[i] = diamonds[i];

        }
        // This pass recomputes every description and progress value, so its wording is what the
        // items receive, with q7 phrased as watching; rewards keep the values from the first pass.
        for (int i = 0; i < titles.length; i++) {
            if (i == indexOfKey("q7")) {
                desc[i] = "(Watch " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";

            } else {
                desc[i] = "(Completed " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            }

            progress[i] = ((int) readValue(ClaimState.NULL, keyAt(i))) * 100 / targets[i];
            diamond[i] = diamonds[i];

        }

        for (int i = 0; i < titles.length; i++) {
            TaskItem item = new TaskItem();
            item.setTitle(titles[i]);
            item.setDescription(desc[i]);
            item.setReward(reward[i]);
            item.setDiamond(diamond[i]);
            item.setProgress(progress[i]);
            item.setClaimed(isClaimed(i));
            items.add(item);
        }


    }


    public void saveTimestamp(long timestamp) {
        editor = preferences.edit();
        editor.putLong(timestampKey, timestamp);
        editor.apply();
    }


    private Object writeValue(ClaimState state, Object value, String key) {
        SharedPreferences.Editor editor;

        switch (state) {
            case NULL:

                Integer count = (Integer) value;

                // Counts above the target are not stored, so built progress stays at or below 100.
                if (count <= targetAt(indexOfKey(key))) {
                    editor = preferences.edit();
                    editor.putInt(key, count);
                    editor.apply();
                }

                // True only when the count lands exactly on the target and the quest is neither
                // claimed nor shown; marking it shown makes the next equal write return false.
                boolean show = count == targetAt(indexOfKey(key)) && !(boolean) readValue(ClaimState.CLAIMED, key) && !(boolean) readValue(ClaimState.SHOWED, key);

                if (show) writeValue(ClaimState.SHOWED, true, key);
                return show;

            case SHOWED:
                editor = preferences.edit();
                editor.putBoolean(key + "s", (boolean) value);
                editor.commit();
                break;

            case CLAIMED:
                editor = preferences.edit();
                editor.putBoolean(key + "c", (boolean) value);
                editor.commit();
                break;
        }
        return 0;
    }

    /**
     * Removes counts, flags and the timestamp alike; existing items keep the values they were
     * built with.
     */
    public void clearAll() {
        preferences.edit().clear().apply();
    }


    public boolean incrementProgress(String key) {

        boolean show=(boolean) QuestManager.getInstance().writeValue(ClaimState.NULL, ((int) getInstance().readValue(ClaimState.NULL, key)) + 1, key);

        // Each first completion of another quest adds one to q9, so q9 reaches 8 once the eight
        // other named quests complete; the inner call has key q9 and stops there, and its result
        // is not returned.
        if (show&&!key.equals("q9"))
        {
             incrementProgress("q9");
        }
        return show;
    }

    public void restoreClaimed(JSONObject jsonObject) {
        try {
            for (String key : keys) {
                writeValue(ClaimState.CLAIMED, jsonObject.getBoolean(key + "c"), key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restoreCounts(JSONObject jsonObject) {
        try {
            // The timestamp is restored first, so if it is missing the exception skips every
            // count; a missing count key stops the loop, leaving earlier keys written.
            saveTimestamp(jsonObject.getLong(timestampKey));

            for (String key : keys) {
                writeValue(ClaimState.NULL, jsonObject.getInt(key), key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run after restoreCounts so the saved flags replace any shown flag set while counts were
     * rewritten.
     */
    public void restoreShown(JSONObject jsonObject) {
        try {
            for (String key : keys) {
                writeValue(ClaimState.SHOWED, jsonObject.getBoolean(key + "s"), key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initQuests() {
        new QuestManager();
    }

    public int[] getProgress() {

        int[] values = new int[titles.length];
        for (int i = 0; i < values.length; i++)
            values[i] = (int) readValue(ClaimState.NULL, keyAt(i));

        return values;
    }

    public boolean[] getClaimed() {

        boolean[] values = new boolean[titles.length];

        for (int i = 0; i < values.length; i++)
            values[i] = (boolean) readValue(ClaimState.CLAIMED, keyAt(i));

        return values;
    }

    public boolean[] getShown() {

        boolean[] values = new boolean[titles.length];

        for (int i = 0; i < values.length; i++)
            values[i] = (boolean) readValue(ClaimState.SHOWED, keyAt(i));

        return values;
    }

    public long getTimestamp() {
        // 0 when no timestamp has been saved.
        return preferences.getLong(timestampKey, 0);
    }

    public ArrayList<TaskItem> getItems() {
        return items;
    }

    public String getTitle(String key) {
        return titles[indexOfKey(key)];
    }


    @Override
    public String toString() {
        return "Quests{" +
                "mSharedPreferences=" + preferences.getAll().toString() +
                ", listitem_moreapp=" + items.toString() +
                '}';
    }

    /**
     * Only the stored flag changes; the matching TaskItem keeps its old claimed value.
     */
    public void claim(int index) {
        writeValue(ClaimState.CLAIMED, true, keyAt(index));
    }


}
