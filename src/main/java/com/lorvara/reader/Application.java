/*
 * Stores itself in a static field in onCreate, so getContext() returns null before then. It then
 * uses itself to initialise the preferences, the HTTP helper and the reading manager.
 */
package com.lorvara.reader;

import android.content.Context;

import com.evrabex.treader.TxtPlayManager;
import com.lorvara.reader.net.JuntHttpUtils;

public class Application extends android.app.Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        JungSharePreference.init(this);
        JuntHttpUtils.setApplication(this);
        TxtPlayManager.getInstance().init(this);
    }
}
