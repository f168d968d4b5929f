/*
 * A DialogFragment that shows a ProgressDialog built from the message and indeterminate flag given
 * to setContent. A dismiss that arrives before the fragment is attached is held until onStart.
 */
package com.lorvara.reader.Utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载中对话框
 */
public class ProgressDialogFragment extends DialogFragment {

    private String message;

    private boolean indeterminate;

    /**
     * 在显示之前就被关闭时，等显示后再关闭
     */
    private boolean dismissWhenShown;

    /**
     * Call this before the dialog is created, because onCreateDialog reads these fields at that
     * point.
     */
    public void setContent(String message, boolean indeterminate) {
        this.message = message;
        this.indeterminate = indeterminate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dismissWhenShown) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // No fragment manager means the fragment is not attached yet, so the flag makes onStart
        // close it as soon as it shows.
        if (getFragmentManager() == null) {
            dismissWhenShown = true;
            return;
        }
        dismissAllowingStateLoss();
    }
}
