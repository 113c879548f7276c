/*
 * Wraps a three-button AlertDialog whose Rate and Exit buttons forward to the listener, which must
 * be set before show is called.
 */
package com.syralio.free.activity;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asked on back from the home screen: rate the app, leave, or stay.
 */
public class ExitDialog {
    private final Context context;
    private ExitDialogListener listener;

    public interface ExitDialogListener {
        void onExitChoice(String choice);

        void exitApp();
    }

    public ExitDialog(Context context) {
        this.context = context;
    }

    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Stay has no listener and only closes the dialog. Rate passes "rate" to onExitChoice, the
        // only choice string this dialog sends.
        new AlertDialog.Builder(context)
                .setTitle("Exit")
                .setMessage("Do you want to leave the app?")
                .setPositiveButton("Rate", (dialog, which) -> listener.onExitChoice("rate"))
                .setNegativeButton("Exit", (dialog, which) -> listener.exitApp())
                .setNeutralButton("Stay", null)
                .show();
    }
}
