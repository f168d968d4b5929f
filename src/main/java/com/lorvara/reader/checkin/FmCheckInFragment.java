/*
 * Shows one month of check-ins on a Jalendar and lets the user page through months by flinging.
 * showMonth handles every month change: it resets the grid to the calendar field, requests that
 * month's check-in list and sets the heading. The list response refills checkedDays and calls
 * notifyDateChanged, and the day callback then highlights each day found in the map. The check-in
 * button posts a sign request and, on success, jumps back to the current month.
 */
package com.lorvara.reader.checkin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.Application;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.view.Jalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FmCheckInFragment extends BaseFragment {

    Jalendar jalendar;
    private TextView textViewDate;
    SimpleDateFormat monthTitleFormat = new SimpleDateFormat("yyyy年MM月");
    /**
     * Set in onViewCreated; flings compare their horizontal travel against it.
     */
    int minFlingDistance = 0;

    private TextView textViewTotal;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_checkin_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("我的签到");
        // Minimum horizontal travel for a fling, 50dp in pixels: density 3 gives 150px.
        minFlingDistance = (int) (50 * view.getContext().getResources().getDisplayMetrics().density);
        textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);
        textViewDate = (TextView) view.findViewById(R.id.textViewDate);
        view.findViewById(R.id.buttonCheckIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JungRequestParam param = new JungRequestParam();
                // The sign request carries no parameters.
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_USER_SIGN, param, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        JungResponser responser = new JungResponser(responseInfo.result.toString());
                        responser.parse(responser.getRootData());
                        if (responser.isSuccess()) {
                            // Reset to now, so a check-in made while viewing another month returns
                            // the view to the current month with fresh data.
                            calendar = Calendar.getInstance();
                            showMonth(calendar);
                        }
                        // The server message is shown whether or not the request succeeded.
                        ToastHelper.makeText(getActivity(), "" + responser.getMessage(), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                    }
                });

            }
        });
        jalendar = (Jalendar) view.findViewById(R.id.jalendar);
        // calendar must exist before any fling, because onFling adds months to this same instance.
        calendar = Calendar.getInstance();
        showMonth(calendar);
        jalendar.setOnDayInfoChanged(new Jalendar.OnDayInfoChanged() {
            @Override
            public void onChanged(View convertView, Jalendar.Day day) {
                // Matches day 5 stored as either "5" or "05"; only the presence of the key counts,
                // and the stored boolean is not read.
                if (checkedDays.containsKey(day.day + "") || checkedDays.containsKey("0" + day.day)) {
                    convertView.findViewById(R.id.textViewDay).setBackgroundResource(R.drawable.shape_calendar_checkin);
                } else {
                    // Cells are reused, so a day without a check-in must clear any earlier
                    // highlight.
                    convertView.findViewById(R.id.textViewDay).setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });
        jalendar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the grid goes to the gesture detector, whose result decides
                // whether the touch is consumed.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    Calendar calendar;

    /**
     * requestData is asynchronous, so checkedDays is only replaced when its response arrives.
     */
    private void showMonth(Calendar calendar) {
        jalendar.setData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        requestData(calendar);
        textViewDate.setText(monthTitleFormat.format(calendar.getTime()));
    }

    GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                // 用户按下屏幕就会触发；
                public boolean onDown(MotionEvent e) {
                    // Returning true on down lets the detector follow the gesture through to
                    // onFling.
                    return true;
                }

                @Override
                // 手指离开屏幕的一瞬间，得到当前的速度
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    boolean result = false;
                    // e1：第1个ACTION_DOWN MotionEvent
                    // e2：最后一个ACTION_MOVE MotionEvent
                    // velocityX：X轴上的移动速度，像素/秒
                    // velocityY：Y轴上的移动速度，像素/秒
                    if (Math.abs(e1.getRawY() - e2.getRawY()) > 100
                            || Math.abs(velocityX) < 150) {
                        // Gestures that drift more than 100px vertically or move slower than
                        // 150px/s horizontally are consumed without a month change; a 300px swipe
                        // with 120px of vertical drift is ignored.
                        return true;
                    }
                    // Finger moved right to left: with density 3 the threshold is 150px, so a
                    // swipe from x 600 to x 400 (200px) shows the next month.
                    if (e1.getRawX() - e2.getRawX() > minFlingDistance) {//left
                        calendar.add(Calendar.MONTH, 1);
                        showMonth(calendar);

                        jalendar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_slide_in));
                        result = true;
                    } else if (e2.getRawX() - e1.getRawX() > minFlingDistance) {//right
                        // Left to right shows the previous month; Calendar carries the year, so
                        // going back from January gives December of the year before.
                        calendar.add(Calendar.MONTH, -1);
                        showMonth(calendar);
                        jalendar.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
                        result = true;
                    }

                    // Stays false when horizontal travel is within minFlingDistance either way.
                    return result;
                }
            });

    /**
     * Requests check-ins for the month of the given calendar, sent as "yyyy-MM", and rebuilds
     * checkedDays from the response's "list" object.
     */
    private void requestData(Calendar calendar) {
        JungRequestParam param = new JungRequestParam();
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        // Both callbacks dismiss this progress dialog.
        ProgressUtils.showProgress(getChildFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        param.addQueryStringParameter("month", monthFormat.format(calendar.getTime()));
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SIGN_LIST, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);

                ProgressUtils.dismiss();
                JungResponser responser = new JungResponser(responseInfo.result.toString());
                responser.parse(responser.getRootData());
                if (responser.isSuccess()) {
                    // Cleared only on success; after an error the map keeps the previous days.
                    checkedDays.clear();
                    JSONObject json = responser.getContentData();
                    if (json != null) {
                        String total = json.optInt("total") + "";
                        String thisMonth = json.optInt("thisMonth") + "";
                        String continuous = json.optString("continuous", "");
                        // textViewTotal shows the "continuous" value, empty when absent.
                        textViewTotal.setText(continuous);
                        json = json.optJSONObject("list");
                        if (json != null) {
                            Iterator<String> iterator = json.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // optBoolean gives false for values it cannot read as booleans.
                                checkedDays.put(key, json.optBoolean(key));
                            }
                            Log.d("aaaaa", checkedDays.toString());
                        }
                    }
                    // Runs after checkedDays is rebuilt. It also runs when content or "list" is
                    // absent, and then the map is empty.
                    jalendar.notifyDateChanged();
                } else {
                    ToastHelper.makeText(Application.getContext(), "" + responser.getMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(Application.getContext(), "" + s, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Keys are day-of-month strings from the server; written only by requestData and read by the
     * day callback.
     */
    HashMap<String, Boolean> checkedDays = new HashMap<>();

}
