package utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlario.rummy500.Playing;
import com.dorlario.rummy500.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One card view, named "suit-rank": suits c, f, k, l, ranks 2..13, ace 14, jokers rank 20 with a
 * joker suit. It must sit directly in a FrameLayout. Faces are placeholders, one colour each (the suit's
 * hue, shaded by rank), with the rank drawn on them; a wild also shows the rank it stands for.
 */
public class CardImage extends ImageView implements Comparable<CardImage> {
    public static final int WILD_RANK = 20, JOKER = WILD_RANK, JOKER_RANK = WILD_RANK;
    public static final int FIRST_RANK = 14, ACE = FIRST_RANK, SECOND_RANK = 2, TWO = 2, THREE = 3, LAST_RANK = 13;
    public static final String JOKER_SUIT_FIRST = "jk1", JOKER_SUIT_SECOND = "jk2", JOKER_SUIT_THIRD = "jk3";
    static final String[] SUITS = {"c", "f", "k", "l"};
    /**
     * The 52 normal cards; CARD_IMAGES holds the face of each at the same index (a placeholder in
     * the suit's hue, shaded by rank).
     */
    public static final String[] CARD_NAMES = new String[52];
    public static final int[] CARD_IMAGES = {
            R.drawable.card_c_2, R.drawable.card_c_3, R.drawable.card_c_4, R.drawable.card_c_5, R.drawable.card_c_6, R.drawable.card_c_7, R.drawable.card_c_8, R.drawable.card_c_9, R.drawable.card_c_10, R.drawable.card_c_11, R.drawable.card_c_12, R.drawable.card_c_13, R.drawable.card_c_14,
            R.drawable.card_f_2, R.drawable.card_f_3, R.drawable.card_f_4, R.drawable.card_f_5, R.drawable.card_f_6, R.drawable.card_f_7, R.drawable.card_f_8, R.drawable.card_f_9, R.drawable.card_f_10, R.drawable.card_f_11, R.drawable.card_f_12, R.drawable.card_f_13, R.drawable.card_f_14,
            R.drawable.card_k_2, R.drawable.card_k_3, R.drawable.card_k_4, R.drawable.card_k_5, R.drawable.card_k_6, R.drawable.card_k_7, R.drawable.card_k_8, R.drawable.card_k_9, R.drawable.card_k_10, R.drawable.card_k_11, R.drawable.card_k_12, R.drawable.card_k_13, R.drawable.card_k_14,
            R.drawable.card_l_2, R.drawable.card_l_3, R.drawable.card_l_4, R.drawable.card_l_5, R.drawable.card_l_6, R.drawable.card_l_7, R.drawable.card_l_8, R.drawable.card_l_9, R.drawable.card_l_10, R.drawable.card_l_11, R.drawable.card_l_12, R.drawable.card_l_13, R.drawable.card_l_14
    }, CARD_RESOURCES = CARD_IMAGES;

    static {
        for (int i = 0; i < 52; i++)
            CARD_NAMES[i] = SUITS[i / 13] + "-" + (i % 13 + 2);
    }

    private static final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String suit = SUITS[0];
    private int rank = TWO;
    private String displayValue;
    private int userOfCard = -1;
    private int cardRankInMeld;
    private boolean faceUp = true;

    public CardImage(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public static CardImage fromJson(JSONObject json, Context context, FrameLayout parent) throws JSONException {
        CardImage card = new CardImage(context);
        card.setValue(json.getString("value"));
        card.setUserOfCard(json.getInt("user"));
        card.displayValue = json.has("display") ? json.getString("display") : null;
        card.showFace();
        float[] size = Playing.getCardSize();
        parent.addView(card, new FrameLayout.LayoutParams((int) size[0], (int) size[1]));
        return card;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("value", toString());
        json.put("user", userOfCard);
        json.put("display", displayValue);
        return json;
    }

    public void setValue(String name) {
        String[] parts = name.split("-");
        suit = parts[0];
        rank = Integer.parseInt(parts[1]);
        displayValue = null;
    }

    public void restoreFromString(String name) {
        setValue(name);
        showFace();
    }

    /**
     * The card a wild stands for, "suit-rank" with rank 1 or 14 for the ace. A rank above 14 does
     * not exist and throws; the run builder in MeldOfCards relies on that.
     */
    public void setDisplayValue(String name) {
        if (Integer.parseInt(name.substring(name.lastIndexOf('-') + 1)) > FIRST_RANK)
            throw new IllegalArgumentException("No card " + name);
        displayValue = name;
        invalidate();
    }

    public void refreshImage() {
        if (!faceUp)
            setImageResource(R.drawable.card_back);
        else if (rank == WILD_RANK)
            setImageResource(R.drawable.card_joker);
        else
            setImageResource(CARD_IMAGES[(getSuitInt() - 1) * 13 + rank - 2]);
    }

    public void showFace() {
        faceUp = true;
        refreshImage();
    }

    public void showBack() {
        faceUp = false;
        refreshImage();
    }

    /**
     * Face up and unselected, before the card goes onto the discard pile.
     */
    public void prepareForPile() {
        resetState();
        showFace();
    }

    /**
     * Face up and inert at the joker position.
     */
    public void prepareForJoker() {
        resetState();
        setOnTouchListener(null);
        setOnClickListener(null);
        showFace();
    }

    /**
     * Drops the raised and tinted look of a selected hand card.
     */
    public void resetState() {
        setTranslationY(0);
        clearColorFilter();
    }

    /**
     * Cards on the table show their face.
     */
    public void setInMeld(boolean inMeld) {
        if (inMeld)
            showFace();
    }

    public int getRank() {
        return rank;
    }

    public String getSuit() {
        return suit;
    }

    /**
     * c 1, f 2, k 3, l 4; jokers 0, so they sort last by suit descending.
     */
    public int getSuitInt() {
        for (int i = 0; i < SUITS.length; i++)
            if (SUITS[i].equals(suit))
                return i + 1;
        return 0;
    }

    public int getCardRankForSorting() {
        return rank;
    }

    /**
     * 2 to 9 score 5, ten to king 10, the ace 15. Wilds are scored by the meld code.
     */
    public int getCardPoints() {
        return rank == FIRST_RANK ? 15 : rank >= 10 ? 10 : 5;
    }

    public int getUserOfCard() {
        return userOfCard;
    }

    public void setUserOfCard(int userOfCard) {
        this.userOfCard = userOfCard;
    }

    public int getCardRankInMeld() {
        return cardRankInMeld;
    }

    public void setCardRankInMeld(int cardRankInMeld) {
        this.cardRankInMeld = cardRankInMeld;
    }

    public boolean isSameCard(CardImage card) {
        return card != null && rank == card.rank && suit.equals(card.suit);
    }

    /**
     * Suit number descending, then rank ascending (ace after king), jokers last.
     */
    @Override
    public int compareTo(CardImage o) {
        if (getSuitInt() != o.getSuitInt())
            return getSuitInt() > o.getSuitInt() ? -1 : 1;
        if (rank != o.rank)
            return rank < o.rank ? -1 : 1;
        return suit.compareTo(o.suit);
    }

    @Override
    public String toString() {
        return suit + "-" + rank;
    }

    private static String rankLabel(int rank) {
        switch (rank) {
            case 1:
            case FIRST_RANK:
                return "A";
            case 11:
                return "J";
            case 12:
                return "Q";
            case LAST_RANK:
                return "K";
            default:
                return String.valueOf(rank);
        }
    }

    /**
     * A face-up card shows its rank; a wild also shows the rank it stands for, after "=".
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!faceUp || getDrawable() == null)
            return;
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getHeight() / 4f);
        canvas.drawText(rank == WILD_RANK ? "JK" : rankLabel(rank), getWidth() / 10f, getHeight() * 0.3f, labelPaint);
        if (rank == WILD_RANK && displayValue != null)
            canvas.drawText("=" + rankLabel(Integer.parseInt(displayValue.substring(displayValue.lastIndexOf('-') + 1))), getWidth() / 10f, getHeight() * 0.65f, labelPaint);
    }
}
