package com.lorvara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.evrabex.treader.Config;
import com.evrabex.treader.TxtPlayManager;
import com.evrabex.treader.util.PageFactory;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.view.FmPhotoFragment;
import com.tencent.mm.opensdk.openapi.WXPay;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Shared helpers of the app's tests: one stub server per JVM (TestApplication points the app at it), waiting for
 * the main looper, launching activities the way the app starts them, and reading what shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static Store store() {
        return server().store;
    }

    /**
     * Makes sure a user with this phone and password exists, as a user gets one: the server sends a register code
     * (system/getIdentifyCode), the code is read from the server's state (the SMS), then user/register.
     */
    public static void registerUser(String phone, String password) {
        synchronized (store()) {
            if (store().userByLoginName(phone) != null) {
                return;
            }
        }
        call("system/getIdentifyCode", "type", "mobile", "module", "register", "account", phone);
        call("user/register", "regType", "mobile", "regName", phone, "nickName", "读者" + phone.substring(7),
                "gender", "男", "password", password, "identifyCode", store().lastCode("register", phone));
    }

    /** The login screen as a user reaches it: the 我的 tab, then its header. */
    public static LoginActivity openLogin() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.textViewTab4);
        click(main, R.id.linearLayout);
        return follow(main, LoginActivity.class);
    }

    /**
     * A logged-in user, as a user gets one: registered if needed (registerUser), then logged in on the login
     * screen (openLogin, type, 登录). Answers the MainActivity that the login returns to.
     */
    public static MainActivity loginAs(String phone, String password) {
        registerUser(phone, password);
        LoginActivity login = openLogin();
        type(login, R.id.edittextUserName, phone);
        type(login, R.id.edittextPasssword, password);
        click(login, R.id.buttonLogin);
        waitFor(login::isFinishing);
        return follow(login, MainActivity.class);
    }

    /** Calls the stub server from outside the app; fails unless the reply's code is 1. */
    public static JSONObject call(String path, String... namesAndValues) {
        try {
            StringBuilder query = new StringBuilder();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                query.append(i == 0 ? "?" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "/apiv1/" + path + query)
                    .openConnection();
            connection.setRequestMethod("POST");
            JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(path + ": " + reply, "1".equals(reply.optString("code")));
            return reply;
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /**
     * The app's singletons keep their state in static fields; a new test starts them afresh. So do the billing
     * stand-ins: an order is answered paid only after the running test's own answerNextPaid().
     */
    static void resetSingletons() {
        clear(JungSharePreference.class, "sharePreference");
        clear(Router.class, "router");
        clear(TxtPlayManager.class, "manager");
        clear(ProgressUtils.class, "mProgressDialog");
        clear(PageFactory.class, "pageFactory");
        clear(Config.class, "config");
        clear(PayTask.class, "nextPaid");
        clear(WXPay.class, "nextPaid");
    }

    protected static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? false : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Launches the activity that `from` has just started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, intent);
    }

    public static void click(View view) {
        assertTrue("not clickable: " + view, view.isShown());
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** The view of the activity's top page (routed pages are added over android.R.id.content). */
    public static View page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /**
     * Picks a photo in the page's FmPhotoFragment as a user does: 相册, and the gallery answers with a picked image
     * file; returns once the photo's crop is written.
     */
    public static File pickPhoto(FragmentActivity activity, Fragment page) throws Exception {
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), Files.readAllBytes(new File("src/main/res/drawable/icon_userhead.png").toPath()));
        pickPhoto(activity, page, Uri.fromFile(picked));
        return picked;
    }

    /** The same pick, the gallery answering this uri; waits for the crop of the photo. */
    public static void pickPhoto(FragmentActivity activity, Fragment page, Uri answer) {
        FmPhotoFragment photo = (FmPhotoFragment) page.getChildFragmentManager().findFragmentById(R.id.fragmentPHoto);
        click(photo.getImageViewHead());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(answer));
        waitFor(() -> photo.getPath().length() > 0);
    }

    /** Types the keyword into the search page's box and searches, as the keyboard's search key does. */
    public static void search(View page, String keyword) {
        EditText editText = page.findViewById(R.id.editTextSearch);
        editText.setText(keyword);
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
