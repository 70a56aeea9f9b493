package callbacks;

/**
 * The one completion callback of the tree: animations, dialogs and ad flows call onComplete once
 * they are done.
 */
public interface Callback {
    void onComplete();
}
