package com.lorvara.reader;

import android.content.Context;

import com.lorvara.reader.net.JuntHttpUtils;

/**
 * The host's part of a start under Robolectric, which picks this class up by its name ("Test" + the manifest's
 * Application): before the app's own onCreate it points the app at the stub server through the preference keys
 * APIDOMAIN and H5DOMAIN, as the start command does on a device, and clears what the previous test left in the
 * app's singletons (Robolectric keeps static fields from one test to the next).
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        AppTest.resetSingletons();
        String url = AppTest.server().baseUrl();
        getSharedPreferences("jung_share_preferences", Context.MODE_PRIVATE).edit()
                .putString(JungSharePreference.SP_SYSTEM_APIDOMAIN, url)
                .putString(JungSharePreference.SP_SYSTEM_H5DOMAIN, url)
                .commit();
        super.onCreate();
        if (!JuntHttpUtils.DOMAIN.equals(url)) {
            throw new IllegalStateException("JuntHttpUtils was set up before the stub server: " + JuntHttpUtils.DOMAIN);
        }
    }
}
