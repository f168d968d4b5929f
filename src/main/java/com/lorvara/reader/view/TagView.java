/*
 * A button that switches between a selected and an unselected look on each click and reports every
 * change to an optional listener. setSelected restyles the button, registers the toggle click
 * listener again, and then notifies the listener.
 */
package com.lorvara.reader.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.lorvara.core.R;

public class TagView extends AppCompatButton {


	private boolean isSelected = false;
	private OnCheckedChangedListener listener;

	public TagView(Context context) {
		super(context);
		setSelected(false);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelected(false);
	}

	public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setSelected(false);
	}

	/**
	 * Every call notifies the listener, even when the state does not change; the constructors call
	 * this before any listener can be set, so they notify no one.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.isSelected = selected;
		if (isSelected) {
			setBackgroundResource(R.drawable.btn_green_selected);
			setTextColor(getResources().getColor(R.color.colorMainGreen));
		} else {
			setBackgroundResource(R.drawable.btn_gray_line);
			setTextColor(getResources().getColor(R.color.color_TagView));
		}
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		setGravity(Gravity.CENTER);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles from the stored flag, so two clicks return to the starting state.
				setSelected(!isSelected);
			}
		});
		if (listener != null) {
			listener.onChanged(this, this.isSelected);
		}
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	private void setDefault() {
		setSelected(false);
	}

	public void setOnCheckedChanged(OnCheckedChangedListener listener) {
		this.listener = listener;
	}

	public interface OnCheckedChangedListener {
		void onChanged(TagView tagView, boolean isSelected);
	}
}
