/*
 * Keeps at most one progress dialog in a static field. showProgress dismisses the current dialog
 * before it shows a new cancelable one, and dismiss closes the dialog and clears the field.
 */
package com.lorvara.reader.Utils;

import android.support.v4.app.FragmentManager;

public class ProgressUtils {

	private static ProgressDialogFragment mProgressDialog;


	public static void showProgress(FragmentManager fragmentManager, String message) {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new ProgressDialogFragment();
			mProgressDialog.setContent(message, true);
			mProgressDialog.setCancelable(true);
			// If show throws, the exception is swallowed and the field still holds the dialog that
			// was never shown.
			mProgressDialog.show(fragmentManager, "pro");
		} catch (Exception e) {

		}
	}

	public static void setCancelable(boolean cancelable) {
		if (mProgressDialog != null) {
			mProgressDialog.setCancelable(cancelable);
		}
	}

	public static void dismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
