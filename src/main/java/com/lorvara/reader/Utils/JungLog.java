/*
 * Thin wrappers that pass a tag and message straight to android.util.Log at debug and info level.
 */
package com.lorvara.reader.Utils;

import android.util.Log;

/**
 * 日志输出
 */
public class JungLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
