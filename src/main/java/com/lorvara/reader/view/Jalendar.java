/*
 * A seven-column month grid. setData fills the public day list with blank cells up to the month's
 * first weekday, then one cell per day. The inner adapter shows each day number and passes every
 * bound cell and its day to an optional callback for further styling. notifyDateChanged redraws
 * the grid after the list or the callback's state has changed.
 */
package com.lorvara.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvara.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Jalendar extends GridView {

	String TAG = "Jalendar";
	private OnDayInfoChanged onDayInfoChanged;

	public Jalendar(Context context) {
		super(context);
	}

	public Jalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Jalendar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Jalendar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private MyAdapter myAdapter = new MyAdapter();

	public void notifyDateChanged() {
		myAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_jalendar_layout, null);
			}
			final Day day = list.get(position);
			final TextView textView = (TextView) convertView.findViewById(R.id.textViewDay);
			// Blank lead-in cells keep day, month and year at 0 and show no text.
			textView.setText(day.day == 0 ? "" : "" + day.day);
			// The callback runs on every bind, including bound views that are reused, so it has to
			// set each attribute it changes every time, not only for special days.
			if (onDayInfoChanged != null) {
				onDayInfoChanged.onChanged(convertView, day);
			}
			return convertView;
		}
	}

	public List<Day> list = new ArrayList<>();

	public class Day {
		public int year;
		public int month;
		public int day;
	}

	/**
	 * The month follows Calendar and counts from 0. DAY_OF_WEEK counts Sunday as 1, so startDay-1
	 * blank cells come first: a month starting on a Wednesday (4) with 30 days gives 3 blanks and
	 * 33 cells in 5 rows.
	 */
	public void setData(int year, int mon) {
		list.clear();
		setNumColumns(7);
		Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, mon);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		int startDay = cal.get(Calendar.DAY_OF_WEEK);
		Log.d(TAG, "day of of week:" + cal.getTime().toString() + "：：：" + cal.get(Calendar.DAY_OF_WEEK));
		//前面放空栏位
		for (int i = 0; i < startDay - 1; i++) {
			final Day day = new Day();
			list.add(day);
		}
		//最大日期
		final int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < maxDate; i++) {
			final Day day = new Day();
			day.year = year;
			day.month = mon;
			day.day = i + 1;
			list.add(day);
		}
		Log.d(TAG, "max date:" + maxDate);
		setAdapter(myAdapter);
	}

	public void setOnDayInfoChanged(final OnDayInfoChanged onDayInfoChanged) {
		this.onDayInfoChanged = onDayInfoChanged;
	}


	public interface OnDayInfoChanged {
		void onChanged(View daySelectView, Day day);
	}
}
