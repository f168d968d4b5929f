/*
 * Static helpers that measure the navigation bar, show the soft keyboard, check an email format
 * and post the token request.
 */
package com.lorvara.reader.Utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;

public class Utils {

    /**
     * 导航栏的大小：屏幕实际大小与应用可用大小之差
     */
    public static Point getNavigationBarSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point appSize = new Point();
        display.getSize(appSize);
        Point realSize = new Point();
        display.getRealSize(realSize);
        // A wider real width means the bar sits at the side: real 1920x1080 and app 1794x1080 give
        // (126, 1080). A taller real height gives (1080, 126) from 1080x1920 and 1080x1794. With
        // no difference the result is (0, 0).
        if (appSize.x < realSize.x) {
            return new Point(realSize.x - appSize.x, appSize.y);
        }
        if (appSize.y < realSize.y) {
            return new Point(appSize.x, realSize.y - appSize.y);
        }
        return new Point();
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 获取访问令牌，结果在 data.appToken
     */
    public static void getToken(JungRequestCallBack callBack) {
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_TOKEN, new JungRequestParam(), callBack);
    }
}
