/*
 * A clickable row with an optional icon and a text label, inflated from a layout; clicks on the
 * inner root view are forwarded to whatever listener was set on the row itself.
 */
package com.lorvara.reader.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.reader.R;

public class ItemView extends LinearLayout {

	/**
	 * A fixed listener on the inner root that reads the field at click time, so a listener set
	 * later, or cleared to null, takes effect without registering again.
	 */
	private View.OnClickListener onClickListenerItem = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onClickListener!=null){
				onClickListener.onClick(v);
			}
		}
	};
	private View.OnClickListener onClickListener = null;

	public ItemView(Context context) {
		super(context);
		init();
	}

	public ItemView(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_itemview, this);
		findViewById(R.id.itemViewRoot).setOnClickListener(onClickListenerItem);
	}

	/**
	 * Only the inner root is enabled or disabled, so a disabled row stops forwarding clicks from
	 * that root while the row's own enabled state stays as it was.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		findViewById(R.id.itemViewRoot).setEnabled(enabled);
	}

	public void setData(final int logo, final String name) {
		final ImageView imageView = (ImageView) findViewById(R.id.imageViewlogo);
		final TextView textViewName = (TextView) findViewById(R.id.textviewName);
		// A logo id of 0 hides the icon; any other shows it.
		if (logo== 0){
			imageView.setVisibility(GONE);
		} else {
			imageView.setVisibility(VISIBLE);
		}
		imageView.setImageResource(logo);
		textViewName.setText(name);
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		super.setOnClickListener(l);
		onClickListener = l;
	}

	public void setData(int logo, int name) {
		setData(logo,getResources().getString(name));
	}
}
