package callbacks;

import android.app.Dialog;

/**
 * A popup button's action. It gets the dialog, so the action decides when to dismiss it.
 */
public interface DialogCallback {
    void onClick(Dialog dialog);
}
