/*
 * Builds a titleless dialog that shows layout_reward_popup in the CustomDatePickerDialog style,
 * pinned to the bottom at full width, and closes when touched outside.
 */
package com.evrabex.treader.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evrabex.treader.R;

public class RewardPopup extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {




        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDatePickerDialog);

        // Android only accepts the no-title request before setContentView is called.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.layout_reward_popup);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();

        // The changed gravity and width take effect only once they are written back with
        // setAttributes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }
}
