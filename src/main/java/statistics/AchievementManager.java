/*
 * Tracks achievement counters and their shown and claimed flags in the private preference file
 * "myAchievement", and turns them into a list of TaskItem rows for display. Each achievement is
 * one index shared by the parallel arrays keys, targets, rewards, diamonds and titles. Counts
 * change through writeValue, which stores a count only while it is at most the target and reports
 * once per key the moment the target is reached; incrementProgress, resetAchievement and the
 * restore methods all go through it. The TaskItem list is built only in the constructor, so a
 * fresh snapshot needs initAchievements followed by getInstance().
 */
package statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import utility.GamePreferences;

public class AchievementManager {

    /**
     * One preference key per index; the other arrays and titles must keep this order and length,
     * because every loop runs over titles.length and looks keys up by position. Index 1 holds a
     * placeholder key that is read, restored and listed like the others.
     */
    private static String[] keys = {"a1", " ", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a17", "a10", "a12", "a13", "a14", "a15", "a16"};
    public static int[] targets = {1, 1,100, 100, 100, 100, 100, 3, 5, 10, 100, 7, 25, 50, 100, 100, 1};
    private static long[] rewards = {100, 1,40000,45000,50000,50000,50000,5000,5000,10000,10000,2000,5000,10000,25000,20000,5000};
    private static long[] diamonds = {1, 1, 5, 5, 5, 5, 5, 3, 5  , 5 , 5   , 1   , 3  , 5  , 5  , 5, 1};


    public String[] titles = {
            "WELCOME TO RUMMY 500",
            "-",
            "BE A WINNER IN RUMMY 500",
            "BE A WINNER IN 3 PLAYERS GAME",
            "BE A WINNER IN TEAM PLAY",
            "BE A WINNER IN PERSIAN RUMMY",
            "BE A WINNER IN DEALERS GAMBIT",
            "WIN THREE GAMES IN A ROW",
            "WIN FIVE GAMES IN A ROW",
            "WIN TEN GAMES IN A ROW",
            "PLAY MINI GAMES",
            "REACH LEVEL 7",
            "REACH LEVEL 25",
            "REACH LEVEL 50",
            "SPIN THE WHEEL",
            "WATCH VIDEO",
            "REMOVE ADS"

    };


    /**
     * Each constructor call overwrites this, which is how initAchievements swaps in a rebuilt item
     * list.
     */
    private static AchievementManager instance = null;

    // The singleton is created as soon as the class is loaded
    static {
        // Loading the class runs the constructor, which opens preferences through GamePreferences,
        // so that must be usable before this class is first touched.
        new AchievementManager();
    }

    private SharedPreferences preferences = GamePreferences.getInstance().getApplicationContext().getSharedPreferences("myAchievement", Context.MODE_PRIVATE);

    private ArrayList<TaskItem> items = new ArrayList<>();

    AchievementManager() {
        buildItems();
        instance = this;
    }

    private int indexOfKey(String key) {
        // Gives -1 for a key not in keys, which makes targetAt, getTitle and the count branch of
        // writeValue throw ArrayIndexOutOfBoundsException.
        return Arrays.asList(keys).indexOf(key);
    }

    public static AchievementManager getInstance() {
        if (instance == null) {
            instance = new AchievementManager();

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


    private void buildItems() {

        String[] desc = new String[titles.length];

        float[] progress = new float[titles.length];

        long[] reward = new long[titles.length];

        long[] diamond = new long[titles.length];

        for (int i = 0; i < titles.length; i++) {
            if (i == indexOfKey("a1")) {
                desc[i] = "Win a game" + ("(Completed " + (int) readValue(ClaimState.NULL, keyAt(i)) / targets[i] + " of " + targets[i] + ")");
            } else if (i == indexOfKey("a7")) {
                desc[i] = "(Won " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a8")) {
                desc[i] = "(Won " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a9")) {
                desc[i] = "(Won " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            }else if (i == indexOfKey("a2")) {
                desc[i] = "(Won " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a3")) {
                desc[i] = "(Won " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            }else if (i == indexOfKey("a4")) {
                desc[i] = "(Won " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            }else if (i == indexOfKey("a5")) {
                desc[i] = "(Won " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            }else if (i == indexOfKey("a6")) {
                desc[i] = "(Won " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            }
            else if (i == indexOfKey("a17")) {
                desc[i] = "(Played " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a10")) {
                desc[i] = "(Reached " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a12")) {
                desc[i] = "(Reached " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a13")) {
                desc[i] = "(Reached " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a15")) {
                desc[i] = "(Watched " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a14")) {
                desc[i] = "(Completed " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            } else if (i == indexOfKey("a16")) {
                desc[i] = "Get rid out of ads!" + "(Completed " + (int) readValue(ClaimState.NULL, keyAt(i)) + " of " + targets[i] + ")";
            }

            // Integer percentage of the target: a8 with 3 of 5 wins gives 300 / 5 = 60, and an
            // unset level key read as 1 with target 7 gives 14.
            progress[i] = ((int) readValue(ClaimState.NULL, keyAt(i))) * 100 / targets[i];
            reward[i] = rewards[i];
            diamond[i] = diamonds[i];

        }

        for (int i = 0; i < titles.length; i++) {
            TaskItem item = new TaskItem();
            item.setTitle(titles[i]);
            item.setDescription(desc[i]);
            item.setReward(reward[i]);
            item.setDiamond(diamond[i]);
            item.setProgress(progress[i]);
            // Items copy the claimed flag as stored at construction; a later claim does not update
            // them.
            item.setClaimed(isClaimed(i));
            items.add(item);
        }


    }

    /**
     * Reads the count, adds one and writes it back through the current singleton; for a target of
     * 3 the third call returns true, and a fourth returns false because 4 is above the target and
     * is not stored.
     */
    public boolean incrementProgress(String key) {
        return (boolean) getInstance().writeValue(ClaimState.NULL, ((int) getInstance().readValue(ClaimState.NULL, key)) + 1, key);
    }

    /**
     * Counts pass through writeValue, so values above a target are dropped and a value equal to it
     * can set the shown flag; the first missing key throws, is logged, and leaves the later keys
     * unrestored.
     */
    public void restoreCounts(JSONObject jsonObject) {
        try {
            for (String key : keys) {
                writeValue(ClaimState.NULL, jsonObject.getInt(key), key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Running this after restoreCounts replaces any shown flag that restoring counts set with the
     * saved value.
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

    /**
     * Replaces the singleton with a newly built one, reloading its items from preferences.
     */
    public void initAchievements() {
        new AchievementManager();
    }

    /**
     * Every target is at least 1, so writing 0 is always stored and never reports completion;
     * clearing both flags lets the achievement be reported again.
     */
    public void resetAchievement(String key) {
        getInstance().writeValue(ClaimState.NULL, 0, key);
        writeValue(ClaimState.SHOWED, false, key);
        writeValue(ClaimState.CLAIMED, false, key);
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

    public ArrayList<TaskItem> getItems() {
        return items;
    }

    public String getTitle(String key) {
        return titles[indexOfKey(key)];
    }


    // Counts are stored under the key itself, the shown flag under key + "s", the claimed flag under key + "c"
    public Object readValue(ClaimState state, String key) {
        // Returns an Integer for NULL and a Boolean for the flag states, so callers cast by the
        // state they pass.
        switch (state) {

            case NULL:
                // The three level keys read as 1 when nothing is stored.
                if (key.contentEquals("a10") || key.contentEquals("a12") || key.contentEquals("a13"))
                    return preferences.getInt(key, 1);
                else
                    return preferences.getInt(key, 0);
            case SHOWED:
                return preferences.getBoolean(key + "s", false);
            case CLAIMED:
                return preferences.getBoolean(key + "c", false);
        }
        return 0;
    }


    public void claim(int index) {
        writeValue(ClaimState.CLAIMED, true, keyAt(index));
    }


    /**
     * Returns a Boolean for NULL but Integer 0 for the flag states, so only the NULL result may be
     * cast to boolean.
     */
    public Object writeValue(ClaimState state, Object value, String key) {
        SharedPreferences.Editor editor;

        switch (state) {
            case NULL:
                Integer count = (Integer) value;
                if (count <= targetAt(indexOfKey(key))) {
                    editor = preferences.edit();
                    editor.putInt(key, count);
                    // Counts are saved with apply, asynchronously, while the flags below use
                    // commit and are on disk when the call returns.
                    editor.apply();
                }

                // Exact equality limits the result to the moment the target is hit, and only while
                // the achievement is neither claimed nor already shown.
                boolean show = count == targetAt(indexOfKey(key)) && !(boolean) readValue(ClaimState.CLAIMED, key) && !(boolean) readValue(ClaimState.SHOWED, key);

                // Setting the shown flag makes a repeat of the same count return false until
                // resetAchievement clears it.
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


    @Override
    public String toString() {
        return "Achievement{" +
                "mSharedPreferences=" + preferences.getAll().toString() +
                ", listitem_moreapp=" + items.toString() +
                '}';
    }




}
