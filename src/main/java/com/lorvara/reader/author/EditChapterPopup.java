/*
 * An AlertDialog fragment that lists three choices and passes the tapped one to the listener set
 * through setListener.
 */
package com.lorvara.reader.author;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * 离开章节编辑时询问：保存到草稿箱、放弃编辑或取消；选完即关闭
 */
public class EditChapterPopup extends DialogFragment {

    /**
     * Set this before the dialog can be tapped, since onClick calls it directly.
     */
    private OnEditChapterSelectListener listener;

    public void setListener(OnEditChapterSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("是否保存到草稿箱？")
                .setItems(new String[]{"保存到草稿箱", "放弃编辑", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Item indexes follow the array order: 0 saves, 1 drops the edit, and any
                        // other index, here only 2, cancels.
                        if (which == 0) {
                            listener.onSave();
                        } else if (which == 1) {
                            listener.onCancelEdit();
                        } else {
                            listener.cancel();
                        }
                    }
                }).create();
    }

    /**
     * Implemented by the caller to act on each of the three choices.
     */
    public interface OnEditChapterSelectListener {
        void onSave();

        void onCancelEdit();

        void cancel();
    }
}
