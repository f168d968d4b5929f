/*
 * A row of tabs built from a list of items. setData inflates one child per item into an inner
 * root. Clicking a child restyles every tab label, runs that item's own listener, then moves the
 * dot to the clicked tab. The first tab is clicked at the end of setData, so a tab is selected and
 * its listener fires once during setup.
 */
package com.lorvara.reader.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.core.R;

import java.util.List;

public class CustomTabView extends LinearLayout {

	private LinearLayout linearLayoutCustomRoot;

	public CustomTabView(Context context) {
		super(context);
		initView();
	}

	public CustomTabView(Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomTabView(Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_tabview, this);
		linearLayoutCustomRoot = (LinearLayout) findViewById(R.id.customroot);
	}

	/**
	 * The list must hold at least one item, since the first child is clicked afterwards, and each
	 * item needs a non-null listener. Children are matched to list entries by position, so the
	 * inner root should hold only the views added by a single call.
	 */
	public void setData(final List<CustomItemData> list) {
		for (int i = 0; i < list.size(); i++) {
			final CustomItemData data = list.get(i);
			final int index = i;
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_custom_tab, null);
			final View viewDot = view.findViewById(R.id.dot);
			final TextView textView = (TextView) view.findViewById(R.id.textName);
			textView.setText(data.name);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every label is first reset to its default colour at 16dp, then the clicked
					// one gets its selected colour at 19dp; with three tabs, clicking index 1
					// leaves tabs 0 and 2 at 16dp.
					for (int j = 0; j < linearLayoutCustomRoot.getChildCount(); j++) {
						TextView textViewName = (TextView) linearLayoutCustomRoot.getChildAt(j).findViewById(R.id.textName);
						textViewName.setTextColor(getResources().getColor(list.get(j).defaultTextColorId));
						textViewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					}
					((TextView) linearLayoutCustomRoot.getChildAt(index).findViewById(R.id.textName)).setTextColor(getResources().getColor(list.get(index).selectedTextColorId));
					((TextView) linearLayoutCustomRoot.getChildAt(index).findViewById(R.id.textName)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
					list.get(index).onClickListener.onClick(v);

					for (int i = 0; i < linearLayoutCustomRoot.getChildCount(); i++) {
						linearLayoutCustomRoot.getChildAt(i).findViewById(R.id.dot).setVisibility(View.INVISIBLE);
					}
					viewDot.setVisibility(View.VISIBLE);
				}
			});
			linearLayoutCustomRoot.addView(view, new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.common_custom_itemview), LayoutParams.MATCH_PARENT));
		}
		linearLayoutCustomRoot.getChildAt(0).performClick();
	}

	public static class CustomItemData {
		public String name;
		public int selectedTextColorId;
		public int defaultTextColorId;
		public OnClickListener onClickListener;
	}
}
