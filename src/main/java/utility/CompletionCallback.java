/*
 * Base callback whose onComplete hook does nothing unless a subclass overrides it.
 */
package utility;

public abstract class CompletionCallback {
    public void onComplete() {}
}
