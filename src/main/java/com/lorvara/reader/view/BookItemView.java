/*
 * A list row that inflates a layout with a name, a sub-name and a logo image into itself, then
 * fills them through setData, with Glide loading the logo from the given source.
 */
package com.lorvara.reader.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvara.reader.R;

public class BookItemView extends LinearLayout {

	private TextView name;
	private TextView subName;
	private ImageView imageViewLogo;

	public BookItemView(Context context) {
		super(context);
		initViews();
	}

	public BookItemView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BookItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Every constructor calls this, so the three child views are looked up once, right after
	 * inflation, and setData can rely on them.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_bookitem_view,
				this);
		name = (TextView) findViewById(R.id.textviewName);
		subName = (TextView) findViewById(R.id.textViewSubName);
		imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
	}

	public void setData(String name,String subName,String logo){
		this.name.setText(name);
		this.subName.setText(subName);
		// The default icon shows while the logo loads.
		Glide.with(getContext()).load(logo).placeholder(R.drawable.icon_default)
				.into(imageViewLogo);
	}
}
