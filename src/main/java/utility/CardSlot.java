package utility;

/**
 * Links a card to its meld frame and index. The fields have no setters.
 */
public class CardSlot {
    private MeldFrame frame;
    private CardImage card;
    private int index;

    CardSlot(MeldFrame frame, CardImage card, int index) {
        this.frame = frame;
        this.card = card;
        this.index = index;
    }

    CardImage getCard() {
        return card;
    }

    MeldFrame getFrame() {
        return frame;
    }

    int getIndex() {
        return index;
    }
}
