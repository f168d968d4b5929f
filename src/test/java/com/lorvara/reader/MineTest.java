/*
 * Drives the 我的 tab of a logged-in MainActivity under Robolectric and checks each page both on
 * screen and in the stub server's store. Each test logs in with its own phone number. Many tests
 * then seed the store while holding store()'s monitor, open a row of the tab, and wait for the
 * asynchronous loads with waitFor or waitForToast. The helpers below share that pattern, and every
 * store access in the file takes the same lock.
 */
package com.lorvara.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.treader.ReadActivity;
import com.lorvara.reader.view.Jalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.IntSupplier;

/** 我的: check-in, my level, auto-subscriptions, profile, feedback and the settings page. */
public class MineTest extends AppTest {

    /**
     * Clicks the fourth tab before the row, so any test can call this from whatever tab is
     * showing; the result is page(main) once the row's page is open.
     */
    private static View open(MainActivity main, int row) {
        click(main, R.id.textViewTab4);
        click(main, row);
        return page(main);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Takes the same monitor that every other use of store() in this file takes, so the lookup
     * never overlaps the tests' own reads and writes.
     */
    private static JSONObject user(String phone) {
        synchronized (store()) {
            return store().userByLoginName(phone);
        }
    }

    /** Whether the calendar shows this day of its month as checked in. */
    private static boolean checkedIn(Jalendar jalendar, int day) {
        // Finds the adapter position by scanning jalendar.list for the first cell with this day,
        // rather than computing it from the day number.
        int position = 0;
        while (jalendar.list.get(position).day != day) {
            position++;
        }
        // Builds a fresh cell view from the adapter instead of reading a laid-out child, so the
        // check does not depend on what is on screen.
        Drawable background = jalendar.getAdapter().getView(position, null, jalendar).getBackground();
        // A day counts as checked in only when its cell background was created from
        // shape_calendar_checkin; a cell with no background or any other drawable counts as not
        // checked in.
        return background != null && shadowOf(background).getCreatedFromResId() == R.drawable.shape_calendar_checkin;
    }

    @Test
    public void checkInMarksTodayOnceAndFlingShowsLastMonth() throws Exception {
        MainActivity main = loginAs("13800001201", "secret1");
        // Calendar.add rolls the year as well, so January goes to December of the previous year;
        // day 10 exists in every month, so set never shifts the date.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        synchronized (store()) {
            store().checkIns(user("13800001201")).add(new SimpleDateFormat("yyyy-MM-dd").format(lastMonth.getTime()));
        }
        View page = open(main, R.id.buttonSign);
        Jalendar jalendar = (Jalendar) page.findViewById(R.id.jalendar);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The total is expected to read 0 even though last month has a check-in, so it counts only
        // the month shown.
        waitFor(() -> "0".equals(text(page, R.id.textViewTotal)));
        assertFalse(checkedIn(jalendar, today));

        click(page.findViewById(R.id.buttonCheckIn));
        waitForToast("签到成功");
        waitFor(() -> "1".equals(text(page, R.id.textViewTotal)));
        assertTrue(checkedIn(jalendar, today));
        click(page.findViewById(R.id.buttonCheckIn));
        waitForToast("今天已经签到过了");

        // A hand-built swipe: down at x=50, move to x=250, up at x=450, all at y=100 within 40 ms.
        // That is a 400-pixel drag to the right, which should take the calendar back one month.
        long t = SystemClock.uptimeMillis();
        jalendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        jalendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        jalendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 450, 100, 0));
        // The header is checked at once, but last month's check-ins load later, so day 10 is only
        // waited for.
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(lastMonth.getTime()), text(page, R.id.textViewDate));
        waitFor(() -> checkedIn(jalendar, 10));
    }

    @Test
    public void myLevelShowsCurrentLevelAndTheNext() {
        View page = open(loginAs("13800001202", "secret1"), R.id.itemMyLevelt);
        waitFor(() -> "LV.1".equals(text(page, R.id.textViewcurrentLevel)));
        ListView list = (ListView) page.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("签到5个", text(row, R.id.textViewSubtitle));
        assertEquals("下一等级LV.2每日签到10海星", text(row, R.id.textViewDesc));
    }

    @Test
    public void autoSubscriptionsOpenTheReaderAndCancel() {
        MainActivity main = loginAs("13800001203", "secret1");
        synchronized (store()) {
            store().autoSubscriptions(user("13800001203")).add("1");
            store().autoSubscriptions(user("13800001203")).add("2");
        }
        View page = open(main, R.id.itemMySubscript);
        ListView list = (ListView) page.findViewById(R.id.listViewSubscription);
        Adapter adapter = list.getAdapter();
        waitFor(() -> adapter.getCount() == 2);

        // peekNextStartedActivity is polled so the intent is not consumed by the wait;
        // getNextStartedActivity then takes it, and it must carry novel 1, the first seeded id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1", reader.getStringExtra("novel_id"));

        // The long-click listener is called directly for row 1. Item 0 of the dialog it shows is
        // the cancel action.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        waitForToast("已取消自动订阅");
        // Only novel 2 goes: both the adapter and the store end with novel 1 alone, which the list
        // prints as [1].
        assertEquals(1, adapter.getCount());
        synchronized (store()) {
            assertEquals("[1]", store().autoSubscriptions(user("13800001203")).toString());
        }
    }

    @Test
    public void loadMoreAfterACancelAddsOnlyTheRowNotShownYet() throws Exception {
        MainActivity main = loginAs("13800001207", "secret1");
        String token = JungSharePreference.getInstance().get(JungSharePreference.SP_APP_TOKEN, "");
        for (int i = 1; i <= 11; i++) {
            // Ids 1 to 4 are used as given. From 5 on, a new novel is created through
            // author/novel_edit and its returned novel_id is subscribed.
            String nid = i <= 4 ? "" + i : call("author/novel_edit", "appToken", token, "novel_id", "", "novel_name",
                    "订阅" + i, "novel_cover", "/files/upload/c.jpg", "type_id", "11", "novel_process", "1",
                    "novel_desc", "").getJSONObject("data").getString("novel_id");
            call("charge/subscribe_auto", "appToken", token, "nid", nid, "status", "1");
        }
        ListView list = (ListView) open(main, R.id.itemMySubscript).findViewById(R.id.listViewSubscription);
        // The adapter the ListView returns counts the load-more footer too, so it is subtracted to
        // get real rows.
        IntSupplier rows = () -> list.getAdapter().getCount() - list.getFooterViewsCount();
        waitFor(() -> rows.getAsInt() == 10);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        waitForToast("已取消自动订阅");
        // With 9 rows left after the cancel, position 9 is the footer, so clicking its view asks
        // for the next page.
        list.getAdapter().getView(9, null, list).performClick();
        // Worked numbers: 11 subscribed, 10 shown, 1 cancelled leaves 9 shown and 10 on the
        // server. The next page must add only the one row not yet shown, giving 10 rather than a
        // repeated row.
        waitFor(() -> rows.getAsInt() != 9);
        assertEquals(10, rows.getAsInt());
    }

    @Test
    public void profileIsSavedWithTheAvatarAndShownOnMine() throws Exception {
        MainActivity main = loginAs("13800001204", "secret1");
        open(main, R.id.itemMySetting);
        click(page(main).findViewById(R.id.itemViewEdit));
        View page = page(main);
        type(page, R.id.editNickName, "夜读人");
        type(page, R.id.editSignature, "每天一章");
        click(page.findViewById(R.id.textViewGirl));
        File picked = pickPhoto(main, main.getSupportFragmentManager().findFragmentById(android.R.id.content));
        click(page.findViewById(R.id.buttonExit));
        waitForToast("修改成功");
        JSONObject user = user("13800001204");
        // The three fields are joined with spaces so that one assertion covers them all; 女 follows
        // from the tap on textViewGirl.
        assertEquals("夜读人 每天一章 女", user.optString("nickName") + " " + user.optString("signature") + " "
                + user.optString("gender"));
        synchronized (store()) {
            // The stored profileImage must be a key of the store's files, so the avatar reached
            // the server as a file.
            assertTrue(store().files.containsKey(user.optString("profileImage")));
        }

        main.onBackPressed();
        idle();
        // The picked file has the same bytes as icon_userhead.png, the image the photo pick
        // answers with in these tests.
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/drawable/icon_userhead.png").toPath()),
                Files.readAllBytes(picked.toPath()));
        assertEquals("夜读人", ((TextView) main.findViewById(R.id.textViewName)).getText().toString());
        ImageView head = (ImageView) main.findViewById(R.id.imageviewHead);
        waitFor(() -> !(head.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void feedbackSendsTheTypesAndText() {
        MainActivity main = loginAs("13800001205", "secret1");
        open(main, R.id.itemMySetting);
        click(page(main).findViewById(R.id.itemViewBack));
        View page = page(main);
        GridView grid = (GridView) page.findViewById(R.id.listViewBack);
        click(grid.getChildAt(0));
        click(grid.getChildAt(2));
        type(page, R.id.editTextDesc, "书架打不开");
        click(page.findViewById(R.id.buttonConfirm));
        waitForToast("反馈成功");
        assertTrue(page(main).findViewById(R.id.itemViewBack) != null);
        synchronized (store()) {
            JSONObject feedback = store().feedback.get(store().feedback.size() - 1);
            assertEquals("书架打不开", feedback.optString("desc"));
            // Desc with a capital D holds the chosen type names joined by a comma, grid item 0
            // then item 2. Lowercase desc holds the typed text.
            assertEquals("产品BUG,使用咨询", feedback.optString("Desc"));
        }
    }

    @Test
    public void settingsClearCacheAndFlipToggles() {
        MainActivity main = loginAs("13800001206", "secret1");
        View page = open(main, R.id.itemMySetting);
        click(page.findViewById(R.id.itemViewClean));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForToast("清除成功");

        View wifi = page.findViewById(R.id.toggleWifi);
        boolean before = wifi.isActivated();
        click(page.findViewById(R.id.itemViewWifiDown).findViewById(R.id.itemViewRoot));
        // The starting state is read first, so the flip is checked whichever way the Wi-Fi toggle
        // starts.
        assertEquals(!before, wifi.isActivated());
        View update = page.findViewById(R.id.toggleUpdateNotice);
        click(page.findViewById(R.id.itemViewUpdateNotice).findViewById(R.id.itemViewRoot));
        // One tap must leave the update notice activated, so it is expected to start off.
        assertTrue(update.isActivated());
    }
}
