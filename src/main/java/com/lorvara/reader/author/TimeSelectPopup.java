/*
 * Bottom-anchored dialog with three wheels that picks a day within two days of today, an hour and
 * a five-minute step, then reports the combined moment as epoch milliseconds. onCreateDialog fills
 * listDate through init before the day wheel reads its labels from it. The confirm button calls
 * onSelected, which reads the three wheel positions back into one of those Calendar objects, and
 * only then dismisses the dialog.
 */
package com.lorvara.reader.author;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;
import com.lorvara.reader.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeSelectPopup extends DialogFragment {

    /**
     * Receives the chosen time; it may stay null, and then confirming only closes the dialog.
     */
    public OnSelectedListener listener;
    WheelView wheelView1;
    WheelView wheelView2;
    WheelView wheelView3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDatePickerDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_timeselect_popu);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;


        wheelView1 = dialog.findViewById(R.id.wheel1);
        wheelView2 = dialog.findViewById(R.id.wheel2);
        wheelView3 = dialog.findViewById(R.id.wheel3);
        // init must run before setWheelData(getDays()), because getDays builds its labels from
        // listDate and would return an empty list otherwise.
        init();
        wheelView1.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        wheelView1.setSkin(WheelView.Skin.Holo);
        wheelView1.setWheelData(getDays());
        WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();
        wheelViewStyle.selectedTextSize = 20;
        wheelViewStyle.textSize = 16;
        wheelView1.setStyle(wheelViewStyle);

        wheelView2.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        wheelView2.setSkin(WheelView.Skin.Holo);
        wheelView2.setWheelData(getHours());
        WheelView.WheelViewStyle wheelViewStyle1 = new WheelView.WheelViewStyle();
        wheelViewStyle1.selectedTextSize = 20;
        wheelViewStyle1.textSize = 16;
        wheelView2.setStyle(wheelViewStyle1);

        wheelView3.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        wheelView3.setSkin(WheelView.Skin.Holo);
        wheelView3.setWheelData(getMins());
        WheelView.WheelViewStyle wheelViewStyle2 = new WheelView.WheelViewStyle();
        wheelViewStyle2.selectedTextSize = 20;
        wheelViewStyle2.textSize = 16;
        wheelView3.setStyle(wheelViewStyle2);
        // Confirm computes and reports the time before dismissing; touching outside cancels
        // without calling onSelected.
        dialog.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected();
                dismiss();
            }
        });
        return dialog;
    }

    private void onSelected() {
        // The day position picks one of the five stored Calendar objects, and hour and minute are
        // overwritten on that object itself, so seconds and milliseconds keep the values from
        // init. Example: day position 2 is today, hour position 9 gives "9" and minute position 3
        // gives "15", which yields today at 09:15.
        Calendar calendar = listDate.get(wheelView1.getSelection());
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(getHours().get(wheelView2.getCurrentPosition())));
        calendar.set(Calendar.MINUTE, Integer.valueOf(getMins().get(wheelView3.getCurrentPosition())));
        if (listener != null) {
            listener.onSelected(calendar.getTimeInMillis());
        }
    }

    /**
     * Builds five consecutive days, from today minus two to today plus two, each at the current
     * time of day. Cloning after each add makes every entry a separate Calendar instead of five
     * references to one.
     */
    private void init() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -2);
        for (int i = 0; i < 5; i++) {
            listDate.add(calendar);
            calendar = (Calendar) calendar.clone();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    private List<Calendar> listDate = new ArrayList<>();

    /**
     * Produces one month-and-day label per entry of listDate, in the same order, so wheel position
     * i maps to listDate.get(i).
     */
    private List<String> getDays() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < listDate.size(); i++) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
            list.add(simpleDateFormat.format(listDate.get(i).getTime()));
        }
        return list;
    }

    /**
     * Labels run from "0" to "23", so the position equals the hour, and onSelected parses the
     * label back with Integer.valueOf.
     */
    private List<String> getHours() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add("" + i);
        }
        return list;
    }

    private List<String> getMins() {
        List<String> list = new ArrayList<>();
        // Steps of five give 12 labels, "0" to "55", so position p stands for minute 5*p.
        for (int i = 0; i < 60; i += 5) {
            list.add("" + i);
        }
        return list;
    }

    public interface OnSelectedListener {
        public void onSelected(long timeInMillis);
    }

    public void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
