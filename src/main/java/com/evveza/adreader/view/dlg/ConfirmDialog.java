/*
 * Asks a yes/no question and reports true or false to the listener.
 */
package com.evveza.adreader.view.dlg;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A yes/no question.
 */
public class ConfirmDialog {

    public interface ConfirmDialogListener {
        void confirm(boolean isConfirm);
    }

    /**
     * Closing the dialog without a button, such as with the back key, calls the listener with
     * neither value.
     */
    public static void showConfirm(Context context, String message, ConfirmDialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> listener.confirm(true))
                .setNegativeButton("取消", (dialog, which) -> listener.confirm(false))
                .show();
    }
}
