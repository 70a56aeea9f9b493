/*
 * Dismisses the dialog it receives when the losing-result popup's OK button is pressed.
 */
package com.dorlario.rummy500;

import android.app.Dialog;

import callbacks.DialogCallback;

class OopsDialogListener implements DialogCallback {
    OopsDialogListener(RevealResultTask task) {
    }

    @Override
    public void onClick(Dialog dialog) {
        dialog.dismiss();
    }
}
