/*
 * Keeps the meld frames of every seat row and moves cards into them. The rows list is the shared
 * state: collectMelds flattens it into a new list on each call, attachCards and revalidateMelds
 * work on that list, and toJson and loadFromJson save and restore the rows in index order under
 * "mList". attachCards and revalidateMelds are synchronized on the instance, so they never run at
 * the same time for one MeldList.
 */
package utility;

import android.widget.FrameLayout;

import com.dorlario.rummy500.Playing;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeldList {
    /**
     * The caller's list is kept, not copied, so changes to it are seen here, and getGroups hands
     * the same list back.
     */
    private ArrayList<MeldRowManager> seatRows;

    public MeldList(ArrayList<MeldRowManager> seatRows) {
        this.seatRows = seatRows;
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
        for (int i = 0; i < seatRows.size(); i++) {
            frameMeldList.put(seatRows.get(i).toJson());
        }
        jsonObject.put(JsonKey.FRAME_MANAGER_LIST.getValue(), frameMeldList);
        return jsonObject;
    }

    /**
     * Restores row i of the array into the already existing row i of meldList, so meldList must
     * hold at least as many rows as the array, or get throws IndexOutOfBoundsException.
     */
    public static void loadFromJson(MeldList meldList, Playing playing, JSONObject inputObj, FrameLayout frameLayout) throws JSONException {
        JSONArray rowArray = inputObj.getJSONArray(JsonKey.FRAME_MANAGER_LIST.getValue());

        for (int i = 0; i < rowArray.length(); i++) {
            MeldRowManager.fromJson(meldList.getGroups().get(i), playing, rowArray.getJSONObject(i), frameLayout);
        }
    }

    /**
     * Cards go only into a frame equal to the given one; with an empty card list or no equal
     * frame, nothing changes.
     */
    public synchronized void attachCards(ArrayList<CardImage> cards, int placement, MeldFrame frame, int seat) {
        ArrayList<MeldFrame> collectedMelds = collectMelds();

        if (cards.size() > 0) {

            MeldFrame selectedFrame = null;
            for (MeldFrame candidate : collectedMelds) {
                // Only the first frame equal to the given frame receives the cards.
                if (candidate.equals(frame)) {
                    selectedFrame = candidate;
                    frame.getMeldOfCards().addCards(selectedFrame, placement, cards, seat);

                    // For placement 2 and 3 the cards stay in bottomCards and discardedCards, and
                    // the frame is not relaid out.
                    if (placement != 2 && placement != 3) {
                        for (int i = 0; i < cards.size(); i++) {
                            Playing.getInstance().bottomCards.remove(cards.get(i));
                            Playing.getInstance().discardedCards.remove(cards.get(i));
                        }
                    }
                    break;
                }
            }

            // selectedFrame stays null when no frame matched, so relayout runs only after cards
            // were added.
            if (placement != 2 && placement != 3) {
                if (selectedFrame != null) {
                    selectedFrame.relayout(null);
                }
            }
        }
    }

    public ArrayList<MeldFrame> collectMelds() {
        ArrayList<MeldFrame> allMelds = new ArrayList<>();
        for (int i = 0; i < seatRows.size(); i++) {
            allMelds.addAll(seatRows.get(i).getFrames());
        }
        return allMelds;
    }

    /**
     * Every frame is reset to placement -1 first and then given the match index from its own meld;
     * with matches -1, 4 and -1 for three frames, only the second ends at 4 and the method returns
     * true.
     */
    public synchronized boolean revalidateMelds(ArrayList<CardImage> allCards, int avoidMeldType) {
        boolean synced = false;
        Iterator<MeldFrame> frameIterator = collectMelds().iterator();
        while (frameIterator.hasNext()) {
            MeldFrame frame = frameIterator.next();
            frame.setSelectedPlacement(-1);
            int placement = frame.getMeldOfCards().findMatchIndex(allCards, avoidMeldType);
            if (placement == -1) {
                frameIterator.remove();
            } else {
                synced = true;
                frame.setSelectedPlacement(placement);
            }
        }
        return synced;
    }

    public ArrayList<MeldRowManager> getGroups() {
        return seatRows;
    }
}
