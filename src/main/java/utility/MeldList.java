package utility;

import android.widget.FrameLayout;

import com.dorlario.rummy500.Playing;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeldList {
    private ArrayList<MeldRowManager> melds;

    public MeldList(ArrayList<MeldRowManager> melds) {
        this.melds = melds;
    }

    enum JsonKey {
        FRAME_MANAGER_LIST("mList");
        String value;


        JsonKey(String val) {
            value = val;
        }

        public String getValue() {
            return value;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray frameMeldList = new JSONArray();
        for (int i = 0; i < melds.size(); i++) {
            frameMeldList.put(melds.get(i).toJson());
        }
        jsonObject.put(JsonKey.FRAME_MANAGER_LIST.getValue(), frameMeldList);
        return jsonObject;
    }

    /**
     * Restores into existing groups by index: saved entry i goes to getGroups().get(i). meldList
     * must already hold at least as many groups as saved entries, otherwise get(i) throws.
     */
    public static void loadFromJson(MeldList meldList, Playing playing, JSONObject inputObj, FrameLayout frameLayout) throws JSONException {
        JSONArray autoMgrArr = inputObj.getJSONArray(JsonKey.FRAME_MANAGER_LIST.getValue());

        for (int i = 0; i < autoMgrArr.length(); i++) {
            MeldRowManager.fromJson(meldList.getGroups().get(i), playing, autoMgrArr.getJSONObject(i), frameLayout);
        }
    }

    /**
     * Synchronized together with revalidateMelds on the same instance.
     */
    public synchronized void attachCards(ArrayList<CardImage> meldUserCards, int pos, MeldFrame meldRow, int cardIndex) {
        ArrayList<MeldFrame> collectedMelds = collectMelds();

        if (meldUserCards.size() > 0) {

            MeldFrame selectedRow = null;
            for (MeldFrame row : collectedMelds) {
                // Only the first frame equal to meldRow receives the cards.
                if (row.equals(meldRow)) {
                    selectedRow = row;
                    meldRow.getMeldOfCards().addCards(selectedRow, pos, meldUserCards, cardIndex);

                    // For pos 2 and 3 the cards stay in bottomCards and discardedCards, and the
                    // row is not relaid out.
                    if (pos != 2 && pos != 3) {
                        for (int i = 0; i < meldUserCards.size(); i++) {
                            Playing.getInstance().bottomCards.remove(meldUserCards.get(i));
                            Playing.getInstance().discardedCards.remove(meldUserCards.get(i));
                        }
                    }
                    break;
                }
            }

            if (pos != 2 && pos != 3) {
                if (selectedRow != null) {
                    selectedRow.relayout(null);
                }
            }
        }
    }

    public ArrayList<MeldFrame> collectMelds() {
        ArrayList<MeldFrame> allMelds = new ArrayList<>();
        for (int i = 0; i < melds.size(); i++) {
            allMelds.addAll(melds.get(i).getFrames());
        }
        return allMelds;
    }

    public synchronized boolean revalidateMelds(ArrayList<CardImage> allCards, int targetDropColumn) {
        boolean synced = false;
        // Removing through this iterator drops frames only from the temporary list built by
        // collectMelds, not from the row managers. Every frame's selection is cleared first and
        // set again only on a match. Returns true if any frame matched.
        Iterator<MeldFrame> meldMgrIterator = collectMelds().iterator();
        while (meldMgrIterator.hasNext()) {
            MeldFrame meldBox = meldMgrIterator.next();
            meldBox.setSelectedIndex(-1);
            int syncedIndex = meldBox.getMeldOfCards().findMatchIndex(allCards, targetDropColumn);
            if (syncedIndex == -1) {
                meldMgrIterator.remove();
            } else {
                synced = true;
                meldBox.setSelectedIndex(syncedIndex);
            }
        }
        return synced;
    }

    public ArrayList<MeldRowManager> getGroups() {
        return melds;
    }
}
