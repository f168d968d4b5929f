/*
 * A dialog with a title, a message and up to two buttons. The setters only store values in fields,
 * and onCreate applies them when it builds the content view, so the setters must run before the
 * dialog is first shown. A button whose listener is null is hidden; the other shows its text and
 * forwards clicks. Each constructor makes the context the owner activity when it is an Activity.
 */
package com.lorvara.reader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorvara.core.R;

public class CommonDialog extends Dialog {

	private String message;
	private String title;
	private String text02;
	private String text01;
	private View.OnClickListener onClickListener01;
	private View.OnClickListener onClickListener02;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOnClickListener01(String text, View.OnClickListener onClickListener01) {
		this.text01 = text;
		this.onClickListener01 = onClickListener01;
	}

	public void setOnClickListener02(String text, View.OnClickListener onClickListener02) {
		this.text02 = text;
		this.onClickListener02 = onClickListener02;
	}

	public CommonDialog(@NonNull Context context) {
		super(context, R.style.dialog);
		setOwnerActy(context);
	}

	public CommonDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		setOwnerActy(context);
	}

	protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setOwnerActy(context);
	}

	/**
	 * Only an Activity context can own the dialog; any other context leaves the owner unset.
	 */
	private void setOwnerActy(Context context) {
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window goes full screen and drops its title before the content view is set, since a
		// window feature can only be requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_common_dialog);

		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		TextView textViewMessage = (TextView) findViewById(R.id.textViewMessage);
		textViewTitle.setText(title);
		textViewMessage.setText(message);

		final Button button01 = ((Button) findViewById(R.id.button01));
		button01.setText(text01);
		// With no listener the button is removed from the layout, not just disabled; for example,
		// setting only listener 01 gives a single-button dialog.
		if (onClickListener01 == null) {
			button01.setVisibility(View.GONE);
		}
		// The wrapper reads the field at click time, so a listener set after creation is still
		// called, but visibility and text stay as they were when onCreate ran.
		button01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onClickListener01 != null) {
					onClickListener01.onClick(view);
				}
			}
		});
		final Button button02 = ((Button) findViewById(R.id.button02));
		button02.setText(text02);
		if (onClickListener02 == null) {
			button02.setVisibility(View.GONE);
		}
		button02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onClickListener02 != null) {
					onClickListener02.onClick(view);
				}
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
