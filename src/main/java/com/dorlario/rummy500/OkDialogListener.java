/*
 * Dismisses the dialog it receives when the winning-result popup's OK button is pressed.
 */
package com.dorlario.rummy500;

import android.app.Dialog;

import callbacks.DialogCallback;

class OkDialogListener implements DialogCallback {
    OkDialogListener(RevealResultTask task) {
    }

    @Override
    public void onClick(Dialog dialog) {
        dialog.dismiss();
    }
}
