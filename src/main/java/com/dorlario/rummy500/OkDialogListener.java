package com.dorlario.rummy500;

import android.app.Dialog;

import i.DialogButtonListener;

/**
 * The OK button on the win popup. It only closes the dialog, and the task passed in is not kept.
 */
class OkDialogListener implements DialogButtonListener {
    OkDialogListener(RevealResultTask task) {
    }

    @Override
    public void onClick(Dialog dialog) {
        dialog.dismiss();
    }
}
