/*
 * Shows a toast with the given text and duration, and does nothing when the context is null.
 */
package com.lorvara.reader;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void makeText(Context context, String message, int duration) {
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }

    }

}
