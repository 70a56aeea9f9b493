/*
 * Two constants; toString keeps the default constant name.
 */
package utility;

public enum ZeroCardsType {
    USER_CARDS_ZERO, STACK_CARDS_ZERO;

    @Override
    public String toString() {
        return super.toString();
    }
}
