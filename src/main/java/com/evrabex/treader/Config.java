/*
 * Keeps the reader's settings in one private SharedPreferences file behind a lazily built
 * singleton: background type, brightness, font size, page-turn mode and the night flag. Each
 * getter returns a fixed default while its key is absent. Each setter writes with apply(), so the
 * next getter sees the value at once while the disk write happens later.
 */
package com.evrabex.treader;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvara.reader.Application;

/**
 * 阅读设置：背景、亮度、字号、翻页方式、日夜间，保存在本机。
 */
public class Config {
    private static final String KEY_BOOK_BG = "book_bg";
    private static final String KEY_LIGHT = "light";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_PAGE_MODE = "page_mode";
    private static final String KEY_NIGHT = "night";

    private static Config config;

    private final SharedPreferences sp;
    /**
     * Screen density is read once at construction and used only to scale the default font size
     * into pixels.
     */
    private final float density;

    private Config(Context context) {
        sp = context.getSharedPreferences("treader_config", Context.MODE_PRIVATE);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Application.onCreate must have run first, because the constructor dereferences the static
     * context that it sets.
     */
    public static synchronized Config getInstance() {
        if (config == null) {
            config = new Config(Application.getContext());
        }
        return config;
    }

    public int getBookBgType() {
        return sp.getInt(KEY_BOOK_BG, 0);
    }

    public void setBookBg(int type) {
        sp.edit().putInt(KEY_BOOK_BG, type).apply();
    }

    /**
     * 用户还没有调过亮度时跟随系统
     */
    public boolean isSystemLight() {
        // Becomes false after the first setLight and stays false, because nothing here removes the
        // key.
        return !sp.contains(KEY_LIGHT);
    }

    public float getLight() {
        return sp.getFloat(KEY_LIGHT, 50);
    }

    public void setLight(float light) {
        sp.edit().putFloat(KEY_LIGHT, light).apply();
    }

    public float getFontSize() {
        // The default is 20 dp in pixels, for example 60 with density 3.
        return sp.getFloat(KEY_FONT_SIZE, 20 * density);
    }

    public void setFontSize(float fontSize) {
        sp.edit().putFloat(KEY_FONT_SIZE, fontSize).apply();
    }

    public int getPageMode() {
        return sp.getInt(KEY_PAGE_MODE, 0);
    }

    public void setPageMode(int pageMode) {
        sp.edit().putInt(KEY_PAGE_MODE, pageMode).apply();
    }

    /**
     * @return true 为夜间模式
     */
    public boolean getDayOrNight() {
        return sp.getBoolean(KEY_NIGHT, false);
    }

    public void setDayOrNight(boolean night) {
        sp.edit().putBoolean(KEY_NIGHT, night).apply();
    }
}
