package utility;

/**
 * Links a card to its meld frame and placement. The fields have no setters.
 */
public class CardSlot {
    private MeldFrame frame;
    private CardImage card;
    private int placement;

    CardSlot(MeldFrame frame, CardImage card, int placement) {
        this.frame = frame;
        this.card = card;
        this.placement = placement;
    }

    CardImage getCard() {
        return card;
    }

    MeldFrame getFrame() {
        return frame;
    }

    int getPlacement() {
        return placement;
    }
}
