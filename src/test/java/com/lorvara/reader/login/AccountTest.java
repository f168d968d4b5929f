/*
 * Drives the login screen, its registration and password-recovery pages and the settings actions
 * of the main screen through their views, then checks the toasts, the next started activity and
 * what store() holds. Each test seeds its user with registerUser or loginAs and uses phone numbers
 * no other test here uses, so tests do not share accounts. Results arrive asynchronously, so every
 * step that needs them waits with waitFor or waitForToast before the next click. The expected
 * nickname follows the last four digits of the phone, as 13900000001 gives 读者0001.
 */
package com.lorvara.reader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.reader.AppTest;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.LoginActivity;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

    @Test
    public void passwordLoginShowsTheUserOnMine() {
        // A wrong password must only toast and keep the activity open. The right password must
        // finish it.
        registerUser("13900000001", "secret");
        LoginActivity login = openLogin();
        type(login, R.id.edittextUserName, "13900000001");
        type(login, R.id.edittextPasssword, "wrong");
        click(login, R.id.buttonLogin);
        waitForToast("密码错误");
        // isFinishing stays false here, so the same LoginActivity can be typed into again for the
        // second attempt.
        assertFalse(login.isFinishing());

        type(login, R.id.edittextPasssword, "secret");
        click(login, R.id.buttonLogin);
        // Finishing the login activity is the sign of a successful login, so the saved-data checks
        // only run after it.
        waitFor(login::isFinishing);
        assertTrue(JungSharePreference.getInstance().get("user_login_data", "").contains("读者0001"));
        // No entry of the app's preferences file may hold the plain password, although the login
        // data saved above does hold the nickname.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("jung_share_preferences", Context.MODE_PRIVATE)
                .getAll().containsValue("secret"));
        // follow takes the MainActivity that login started. textViewTab4 is the 我的 tab, where the
        // nickname and the level LV1 of a new user are shown.
        MainActivity main = follow(login, MainActivity.class);
        click(main, R.id.textViewTab4);
        assertEquals("读者0001", ((TextView) main.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("LV1", ((TextView) main.findViewById(R.id.textViewSign)).getText().toString());
    }

    @Test
    public void phoneCodePanelChecksTheCodeItSent() {
        LoginActivity login = openLogin();
        click(login, R.id.linearLayoutRegist);
        type(login, R.id.editTextPhone, "13900000002");
        click(login, R.id.buttonReqCode);
        waitForToast("验证码已发送");
        String code = store().lastCode("register", "13900000002");

        type(login, R.id.editTextCode, code + "1");
        click(login, R.id.buttonNext);
        waitForToast("验证码错误");
        type(login, R.id.editTextCode, code);
        click(login, R.id.buttonNext);
        // Starting the next activity happens after the check, so the test waits until one is
        // queued before following it to MainActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);
    }

    @Test
    public void registerChecksTheFormThenCreatesAUserWhoCanLogIn() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.buttonRegister);
        View form = page(login);
        type(form, R.id.editTextPhone, "13900000003");
        click(form.findViewById(R.id.buttonCode));
        waitForToast("验证码已发送");
        confirm(form, "请填写验证码");
        type(form, R.id.editTextCode, store().lastCode("register", "13900000003"));
        confirm(form, "请填写昵称");
        type(form, R.id.editTextNick, "新读者");
        // The phone is cleared only after the code was sent, which shows the phone check runs
        // after the nickname check.
        type(form, R.id.editTextPhone, "");
        confirm(form, "请填写手机号");
        type(form, R.id.editTextPhone, "13900000003");
        confirm(form, "请选择性别");
        // Tapping nv is the gender choice that is later stored as "女".
        click(form.findViewById(R.id.nv));
        confirm(form, "请阅读用户协议");
        click(form.findViewById(R.id.checkArgent));
        type(form, R.id.editTextPwd, "pw1");
        type(form, R.id.editTextPwd2, "pw2");
        confirm(form, "密码不相同");
        // Every rejected confirm must leave the store without a user for this phone.
        assertNull(store().userByLoginName("13900000003"));

        type(form, R.id.editTextPwd2, "pw1");
        confirm(form, "注册成功");
        // An empty back stack means the register page was popped and the login fields are on
        // screen again.
        assertEquals(0, login.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("女", store().userByLoginName("13900000003").getString("gender"));
        type(login, R.id.edittextUserName, "13900000003");
        type(login, R.id.edittextPasssword, "pw1");
        click(login, R.id.buttonLogin);
        waitFor(login::isFinishing);
    }

    @Test
    public void findPasswordSetsANewPasswordThroughThreePages() {
        registerUser("13900000004", "old");
        LoginActivity login = openLogin();
        click(login, R.id.buttonFindPasword);
        View account = page(login);
        click(account.findViewById(R.id.buttonNext));
        waitForToast("请输入找回密码的帐号");
        type(account, R.id.editId, "1390000");
        click(account.findViewById(R.id.buttonNext));
        waitForToast("请输入有效的帐号");
        type(account, R.id.editId, "13900000004");
        click(account.findViewById(R.id.buttonNext));

        View verify = page(login);
        // The verify page echoes the account's phone, and its code is stored under the purpose
        // "findpsw", not "register".
        assertEquals("13900000004", ((TextView) verify.findViewById(R.id.textviewPhone)).getText().toString());
        click(verify.findViewById(R.id.buttonReqCode));
        waitForToast("验证码已发送");
        type(verify, R.id.editTextCode, store().lastCode("findpsw", "13900000004"));
        click(verify.findViewById(R.id.buttonNext));
        View password = page(login);
        type(password, R.id.editPwd1, "new");
        type(password, R.id.editPwd2, "new");
        click(password.findViewById(R.id.buttonConfirm));
        waitForToast("密码已重置");
        // After the reset the pages are popped. The old password must then fail and the new one
        // log in.
        assertEquals(0, login.getSupportFragmentManager().getBackStackEntryCount());

        type(login, R.id.edittextUserName, "13900000004");
        type(login, R.id.edittextPasssword, "old");
        click(login, R.id.buttonLogin);
        waitForToast("密码错误");
        type(login, R.id.edittextPasssword, "new");
        click(login, R.id.buttonLogin);
        waitFor(login::isFinishing);
    }

    @Test
    public void changePasswordFromSettingsOpensTheLoginScreen() throws Exception {
        MainActivity main = loginAs("13900000005", "old");
        click(openSettings(main).findViewById(R.id.itemViewChangePwd));
        type(page(main), R.id.editPwd1, "old");
        type(page(main), R.id.editPwd2, "new");
        click(page(main).findViewById(R.id.buttonConfirm));
        waitForToast("密码修改成功");
        assertTrue(main.isFinishing());
        follow(main, LoginActivity.class);
        assertEquals("new", store().userByLoginName("13900000005").getString("password"));
    }

    @Test
    public void logoutLeavesMineWithoutTheUser() {
        MainActivity main = loginAs("13900000006", "pw");
        click(openSettings(main).findViewById(R.id.textViewExit));
        assertTrue(main.isFinishing());
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.imageClose);
        MainActivity after = follow(login, MainActivity.class);
        click(after, R.id.textViewTab4);
        assertNotEquals("读者0006", ((TextView) after.findViewById(R.id.textViewName)).getText().toString());
    }

    @Test
    public void theNextUserOnThisPhoneHasTheirOwnSearchHistory() {
        MainActivity main = loginAs("13900000008", "pw");
        click(main, R.id.buttonSearch);
        search(page(main), "雾港");
        ViewGroup history = page(main).findViewById(R.id.linearLayoutSearchHistory);
        waitFor(() -> history.getChildCount() > 0);
        // Back closes the search page so openSettings can reach the 我的 tab.
        main.onBackPressed();
        click(openSettings(main).findViewById(R.id.textViewExit));
        LoginActivity login = follow(main, LoginActivity.class);
        assertEquals("13900000008", ((TextView) login.findViewById(R.id.edittextUserName)).getText().toString());

        registerUser("13900000009", "pw");
        type(login, R.id.edittextUserName, "13900000009");
        type(login, R.id.edittextPasssword, "pw");
        click(login, R.id.buttonLogin);
        waitFor(login::isFinishing);
        MainActivity after = follow(login, MainActivity.class);
        click(after, R.id.buttonSearch);
        assertEquals(0, ((ViewGroup) page(after).findViewById(R.id.linearLayoutSearchHistory)).getChildCount());
    }

    @Test
    public void expiredSessionOpensTheLoginScreen() {
        MainActivity main = loginAs("13900000007", "pw");
        synchronized (store()) {
            store().tokens.remove(JungSharePreference.getInstance().get(JungSharePreference.SP_APP_TOKEN, ""));
        }
        // A password change is only a request that needs the session. It must end in the expiry
        // toast and a LoginActivity start, which is read from the application's started
        // activities.
        click(openSettings(main).findViewById(R.id.itemViewChangePwd));
        type(page(main), R.id.editPwd1, "pw");
        type(page(main), R.id.editPwd2, "new");
        click(page(main).findViewById(R.id.buttonConfirm));
        waitForToast("登录已过期，请重新登录");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Opens 我的, then its settings item, and returns the page now shown.
     */
    private static View openSettings(MainActivity main) {
        click(main, R.id.textViewTab4);
        click(main, R.id.itemMySetting);
        return page(main);
    }

    /**
     * The button is looked up in the given form, and the wait is for the toast that the caller
     * expects from this confirm.
     */
    private static void confirm(View form, String toast) {
        click(form.findViewById(R.id.buttonConfirm));
        waitForToast(toast);
    }
}
