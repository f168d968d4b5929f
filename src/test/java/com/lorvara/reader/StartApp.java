package com.lorvara.reader;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start (README): the stub server on a free local port, the app pointed at it (TestApplication), the manifest's
 * launcher activity launched under Robolectric, then a picture of the screen and its visible texts written to
 * target/start/. The host's part and no more; surefire's default run leaves it out (the name is no *Test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest has no launcher activity", launcher);
        Activity activity = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            writeTexts(root, out);
        }
        System.out.println("started " + launcher.getComponent().getClassName() + " against " + server().baseUrl()
                + "; screen: " + new File(dir, "screen.png").getAbsolutePath());
    }

    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
