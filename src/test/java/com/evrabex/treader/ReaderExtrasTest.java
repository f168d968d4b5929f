/*
 * Tests the screens the open reader leads to: the chapter directory and bookmarks, comments with
 * replies and paging, rewards, paid chapters, and the more menu's auto-subscribe, detail page and
 * report. Each test opens a reader through ReadActivityTest.openReader, often after loginAs. It
 * then checks both what the UI shows and what store() recorded. Reads of the store are done inside
 * synchronized (store()).
 */
package com.evrabex.treader;

import static com.evrabex.treader.ReadActivityTest.chapterText;
import static com.evrabex.treader.ReadActivityTest.openReader;
import static com.evrabex.treader.ReadActivityTest.showMenu;
import static com.evrabex.treader.ReadActivityTest.title;
import static com.evrabex.treader.ReadActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvara.reader.AppTest;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.LoginActivity;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.jubao.JuBaoActivity;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.message.FmNoticationDetailActivity;
import com.lorvara.reader.view.TitleBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The reader's side screens, each reached from the open reader (opened as ReadActivityTest does). */
public class ReaderExtrasTest extends AppTest {

    /** The reader on this chapter, with the reading guide it started set aside. */
    private static ReadActivity open(MainActivity main, String chapterId) throws Exception {
        ReadActivity read = openReader(main, chapterId);
        // Without this the guide intent would be the first one recorded and would hide the intents
        // the tests look for.
        shadowOf(read).clearNextStartedActivities();
        return read;
    }

    /** The content view of the popup shown last. */
    private static View popup() {
        // Robolectric keeps the most recent PopupWindow; callers wait for it wherever it may not
        // be shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView chapterList(FragmentActivity chapters, int fragment) {
        // Both the directory and bookmark tabs hold a list with the same id, so it is looked up
        // inside the given fragment's view.
        return chapters.getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(R.id.listViewChapterlist);
    }

    /** A row tap in 目录 or 书签 reopens the reader (singleTop, CLEAR_TOP): the list closes, the reader gets the intent. */
    private static void backToReader(Activity chapters, ReadActivity read) {
        // Login intents are taken off and keep the wait going, so only a non-login started
        // activity ends it.
        waitFor(() -> {
            Intent next = shadowOf(chapters).peekNextStartedActivity();
            if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(chapters).getNextStartedActivity(); // a logged-out 书签 tab's answer asks for a login, at any time
                return false;
            }
            return next != null;
        });
        Intent intent = shadowOf(chapters).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        // Started activities are only recorded, so the test closes the list itself and delivers
        // the intent to the existing reader, as singleTop would.
        chapters.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(read, intent);
        idle();
    }

    @Test
    public void directoryMarksCurrentSortsAndOpensChapter() throws Exception {
        // Opening at 102 makes row 1 the current chapter.
        ReadActivity read = open(launch(MainActivity.class), "102");
        showMenu(read);
        click(read, R.id.buttonDirectory);
        ChapterActivity chapters = follow(read, ChapterActivity.class);
        ListView list = chapterList(chapters, R.id.fragment01);
        // Six rows means all six chapters are laid out.
        waitFor(() -> list.getChildCount() == 6);
        assertEquals("第一章 回乡", text(list.getChildAt(0), R.id.chapter_name));
        int green = chapters.getResources().getColor(R.color.colorMainGreen);
        // Only the current chapter's name is in the main green colour.
        assertEquals(green, ((TextView) list.getChildAt(1).findViewById(R.id.chapter_name)).getCurrentTextColor());
        assertTrue(green != ((TextView) list.getChildAt(0).findViewById(R.id.chapter_name)).getCurrentTextColor());
        // Row 4, the fifth chapter, carries the VIP icon.
        assertTrue(list.getChildAt(4).findViewById(R.id.imageViewVip).isShown());

        TextView sort = ((TitleBar) chapters.findViewById(R.id.titlebar1)).getRightTextView();
        click(sort);
        assertEquals("倒序", sort.getText().toString());
        idle();
        assertEquals("第六章 灯火", text(list.getChildAt(0), R.id.chapter_name));
        // In reverse order rows 0, 1 and 2 are chapters six, five and four, so tapping row 2 has
        // to reopen the reader on 第四章 山口.
        list.performItemClick(list.getChildAt(2), 2, 2);
        backToReader(chapters, read);
        waitFor(() -> title(read).equals("第四章 山口"));
    }

    @Test
    public void bookmarkIsListedAndOpensAtItsPlace() throws Exception {
        // The bookmark tab asks a logged-out user to log in, so this reader is opened by a
        // logged-in account.
        ReadActivity read = open(loginAs("13800000801", "secret801"), "101");
        View book = read.findViewById(R.id.bookpage);
        touch(book, book.getWidth() - 10, book.getWidth() - 10);
        // The mark is added one page in, so reopening from it can be told apart from the chapter
        // start.
        long marked = ReadActivityTest.page().getBegin();
        showMenu(read);
        click(read, R.id.addMark);
        waitForToast("添加书签成功");
        touch(book, 10, 10);
        // Turning back to offset 0 first shows that the bookmark, not the current page, sets the
        // place later.
        assertEquals(0, ReadActivityTest.page().getBegin());

        showMenu(read);
        click(read, R.id.buttonDirectory);
        ChapterActivity chapters = follow(read, ChapterActivity.class);
        // The second child of customroot switches to the bookmark list in fragment03.
        click(((ViewGroup) chapters.findViewById(R.id.customroot)).getChildAt(1));
        ListView marks = chapterList(chapters, R.id.fragment03);
        waitFor(() -> marks.getChildCount() == 1);
        assertEquals("第一章 回乡", text(marks.getChildAt(0), R.id.chapter_name));
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        backToReader(chapters, read);
        waitFor(() -> ReadActivityTest.page().getBegin() == marked);
    }

    @Test
    public void commentsListPostReplyLoadMoreCopyAndReport() throws Exception {
        // Chapter 407 starts with no comments, hence the empty toast and the empty view.
        ReadActivity read = open(loginAs("13800000802", "secret802"), "407");
        showMenu(read);
        click(read, R.id.buttonCommend);
        CommentActivity comments = follow(read, CommentActivity.class);
        waitForToast("暂未获取到评论内容");
        assertTrue(comments.findViewById(R.id.ViewEmptyContent).isShown());

        ListView list = comments.findViewById(R.id.listViewReadCommend);
        type(comments, R.id.editTextCommend, "灯写得真好");
        click(comments, R.id.buttonSendCommend);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("灯写得真好", text(list.getChildAt(0), R.id.textViewCommendContent));
        assertEquals("读者0802", text(list.getChildAt(0), R.id.textViewName));
        assertFalse(comments.findViewById(R.id.ViewEmptyContent).isShown());

        // a reply to the comment, then a reply to that reply
        click(list.getChildAt(0).findViewById(R.id.buttonReply));
        EditText input = comments.findViewById(R.id.editTextCommend);
        // Tapping reply targets the comment's author, which shows in the input hint.
        assertEquals("回复:读者0802", input.getHint().toString());
        input.setText("谢谢");
        click(comments, R.id.buttonSendCommend);
        waitFor(() -> ((ViewGroup) list.getChildAt(0).findViewById(R.id.replyList)).getChildCount() == 1);
        View reply = ((ViewGroup) list.getChildAt(0).findViewById(R.id.replyList)).getChildAt(0);
        // Reply rows prefix their text with three spaces.
        assertEquals("   谢谢", text(reply, R.id.textViewContent));
        // Tapping a reply row targets that reply, so the next post answers it.
        click(reply);
        input.setText("不客气");
        click(comments, R.id.buttonSendCommend);
        waitFor(() -> ((ViewGroup) list.getChildAt(0).findViewById(R.id.replyList)).getChildCount() == 2);
        synchronized (store()) {
            JSONObject[] all = store().comments.values().toArray(new JSONObject[0]);
            // The newest stored comment's rid equals the previous one's replay_id, so the second
            // reply points at the first.
            assertEquals(all[all.length - 2].getString("replay_id"), all[all.length - 1].getString("rid"));
        }

        // copy, and 举报 opens the report screen for that comment
        View content = list.getChildAt(0).findViewById(R.id.textViewCommendContent);
        content.performLongClick();
        // The long-press dialog's item 0 copies the text and item 1 opens the report.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) comments.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("灯写得真好", clipboard.getText().toString());
        content.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent report = shadowOf(comments).getNextStartedActivity();
        assertEquals(JuBaoActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("comment", report.getStringExtra("type"));
        assertEquals("灯写得真好", report.getStringExtra("content"));
        // The report carries the comment's id, and the store has to hold the same text under it.
        String commentId = report.getStringExtra("cid");
        synchronized (store()) {
            assertEquals("灯写得真好", store().comments.get(commentId).getString("replay_content"));
        }

        // a tap opens the comment's detail
        click(content);
        Intent detail = shadowOf(comments).getNextStartedActivity();
        assertEquals(FmNoticationDetailActivity.class.getName(),
                comments.getPackageManager().resolveActivity(detail, 0).activityInfo.name);
        assertEquals(commentId, detail.getStringExtra("replay_id"));

        // ten more comments: the list shows ten, 加载更多 the rest
        String token = JungSharePreference.getInstance().get("appToken", "");
        for (int i = 1; i <= 10; i++) {
            // These posts go straight to the server with the user's token, not through the screen,
            // so the open list does not show them.
            call("comment/comment", "appToken", token, "cid", "407", "module", "novel_chapter", "content", "第" + i + "条");
        }
        // The screen is reopened so the list loads again with all eleven comments.
        comments.finish();
        click(read, R.id.buttonCommend);
        CommentActivity again = follow(read, CommentActivity.class);
        ListView all = again.findViewById(R.id.listViewReadCommend);
        waitFor(() -> all.getAdapter().getCount() == 11); // ten rows and the footer
        // Scrolling to position 10, the footer, brings it into view for the tap that loads the
        // rest.
        all.setSelection(10);
        idle();
        click(all.getChildAt(all.getChildCount() - 1));
        // After the load there are 11 rows and no footer, so the count stays 11 while the footer
        // goes.
        waitFor(() -> all.getAdapter().getCount() == 11 && all.getFooterViewsCount() == 0);
        all.setSelection(10);
        idle();
        // The newest comes first, so the first-posted comment is the last row.
        assertEquals("灯写得真好", text(all.getChildAt(all.getChildCount() - 1), R.id.textViewCommendContent));
    }

    @Test
    public void postAfterTwoPagesLoadMoreAndLeaveBeforeTheAnswer() throws Exception {
        ReadActivity read = open(loginAs("13800000806", "secret806"), "409");
        String token = JungSharePreference.getInstance().get("appToken", "");
        // 35 comments fill more than three pages of ten.
        for (int i = 1; i <= 35; i++) {
            call("comment/comment", "appToken", token, "cid", "409", "module", "novel_chapter", "content", "第" + i + "条");
        }
        showMenu(read);
        click(read, R.id.buttonCommend);
        CommentActivity comments = follow(read, CommentActivity.class);
        ListView list = comments.findViewById(R.id.listViewReadCommend);
        // Ten rows plus the footer; each load adds ten, so 11 becomes 21.
        waitFor(() -> list.getAdapter().getCount() == 11);
        loadMore(list);
        waitFor(() -> list.getAdapter().getCount() == 21);
        type(comments, R.id.editTextCommend, "新的一条");
        click(comments, R.id.buttonSendCommend);
        // The new post has to appear, and a later load still has to add rows after it.
        waitFor(() -> list.getAdapter().getCount() > 21);
        int shown = list.getAdapter().getCount();
        loadMore(list);
        waitFor(() -> list.getAdapter().getCount() > shown);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), R.id.textViewCommendContent));
        }
        // No text repeats, so the post did not shift the next page into duplicates.
        assertEquals(new HashSet<>(texts).size(), texts.size());
        // The order is newest first: the new post at 0, then 第35条 at 1 down to 第1条 at 35.
        assertEquals(Arrays.asList("新的一条", "第35条", "第1条"), Arrays.asList(texts.get(0), texts.get(1), texts.get(35)));

        // one more sent just before leaving: its answer comes to a closed screen
        type(comments, R.id.editTextCommend, "走了");
        // The send and the immediate leave make the server's answer arrive after the screen is
        // gone.
        comments.findViewById(R.id.buttonSendCommend).performClick();
        ReadActivityTest.leave(comments);
        waitFor(() -> {
            synchronized (store()) {
                return store().comments.values().stream().anyMatch(c -> "走了".equals(c.optString("replay_content")));
            }
        });
        // The store shows the post arrived; waiting for the xutils-send threads to end lets the
        // answer be delivered before idle.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("xutils-send")));
        idle(); // the answer's callback runs on the main thread and must not throw
    }

    private static void loadMore(ListView list) {
        // Scrolling to the last adapter position brings the footer on screen, so the last child is
        // the footer.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        click(list.getChildAt(list.getChildCount() - 1));
    }

    @Test
    public void rewardShowsTiersAndGoldAndIsListed() throws Exception {
        MainActivity main = loginAs("13800000803", "secret803");
        // 600 gold is enough for the 500 tier but not for the third.
        store().setGold("13800000803", 600);
        ReadActivity read = open(main, "408");
        showMenu(read);
        click(read, R.id.buttonReward);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View reward = popup();
        assertEquals("600", text(reward, R.id.textViewMyGold));
        GridView tiers = reward.findViewById(R.id.gridviewreward);
        waitFor(() -> tiers.getChildCount() == 3);
        assertEquals("100", text(tiers.getChildAt(0), R.id.textViewReward));
        click(tiers.getChildAt(2).findViewById(R.id.textViewReward));
        assertEquals("等你更新", text(reward, R.id.textViewText));
        // The third tier costs more than 600, so confirming gives the low-balance toast; each tier
        // fills in its own message.
        click(reward.findViewById(R.id.buttonConfirmreward));
        waitForToast("余额不足，请充值");

        click(tiers.getChildAt(1).findViewById(R.id.textViewReward));
        assertEquals("这一章写得真好", text(reward, R.id.textViewText));
        click(reward.findViewById(R.id.buttonConfirmreward));
        waitForToast("打赏成功");
        synchronized (store()) {
            // The 500 tier succeeds: 600 − 500 leaves 100 in the store.
            assertEquals(100, store().userByLoginName("13800000803").getInt("gold"));
        }
        click(read, R.id.buttonCommend);
        CommentActivity comments = follow(read, CommentActivity.class);
        ListView list = comments.findViewById(R.id.listViewReadCommend);
        waitFor(() -> list.getFooterViewsCount() == 0 && list.getChildCount() == 1); // the one row, 加载更多 gone
        assertEquals("这一章写得真好", text(list.getChildAt(0), R.id.textViewCommendContent));
        // The reward is listed as a comment together with its amount.
        assertEquals("500玉佩", text(list.getChildAt(0), R.id.replay_gold));
    }

    @Test
    public void paidChapterIsBoughtWithEnoughGoldOnly() throws Exception {
        MainActivity main = loginAs("13800000804", "secret804");
        // 10 gold is below the 20 the chapter costs.
        store().setGold("13800000804", 10);
        ReadActivity read = open(main, "203");
        waitForToast("该章节需要付费");
        // the chapter is read with the user's token: the server answers with this user's gold
        assertEquals("10", text(popup(), R.id.textViewMyGold));
        ViewGroup options = popup().findViewById(R.id.linearLayoutSubscribeList);
        assertEquals(1, options.getChildCount());
        assertEquals("订阅本章  (20", ((TextView) options.getChildAt(0)).getText().toString());
        click(options.getChildAt(0));
        waitForToast("余额不足，请充值");
        // Unpaid, the page holds only the chapter title.
        assertEquals("第三章 倒数", String.join("", ReadActivityTest.page().getLines()));

        store().setGold("13800000804", 50);
        showMenu(read);
        // Going to the previous chapter and back makes the reader ask again, this time with 50
        // gold.
        click(read, R.id.buttonMPreChapter);
        waitFor(() -> title(read).equals("第二章 灯塔看守"));
        click(read, R.id.buttonMNextChapter);
        waitForToast("该章节需要付费");
        assertEquals("50", text(popup(), R.id.textViewMyGold));
        click(((ViewGroup) popup().findViewById(R.id.linearLayoutSubscribeList)).getChildAt(0));
        waitForToast("订阅成功");
        waitFor(() -> ReadActivityTest.page().getLines().size() > 1);
        assertTrue(chapterText("203").startsWith(String.join("", ReadActivityTest.page().getLines())));
        synchronized (store()) {
            JSONObject user = store().userByLoginName("13800000804");
            // 50 − 20 leaves 30, and the spending log names the novel and the chapter.
            assertEquals(30, user.getInt("gold"));
            assertEquals("订阅《雾港来信》第三章 倒数", store().spending.get(user.getString("uid")).get(0).getString("log_title"));
        }
    }

    @Test
    public void moreMenuAutoSubscribesOpensDetailAndReports() throws Exception {
        MainActivity main = loginAs("13800000805", "secret805");
        ReadActivity read = open(main, "201");
        showMenu(read);
        click(read, R.id.imageViewMore);
        click(popup().findViewById(R.id.textViewAutoScribe));
        // button02 in the confirm dialog turns auto-subscribe on.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button02));
        waitForToast("已开启自动订阅");
        click(main, R.id.textViewTab4);
        click(main, R.id.itemMySubscript);
        ListView subscribed = page(main).findViewById(R.id.listViewSubscription);
        waitFor(() -> subscribed.getFooterViewsCount() == 0);
        // The My tab's subscription list then holds exactly this novel.
        assertEquals(1, subscribed.getAdapter().getCount());
        assertEquals("雾港来信", text(subscribed.getAdapter().getView(0, null, subscribed), R.id.textviewName));

        click(read, R.id.imageViewMore);
        click(popup().findViewById(R.id.textViewContentDetail));
        Intent web = shadowOf(read).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The detail URL is the H5 domain's novel page for id 2, with the current token appended.
        assertEquals(JuntHttpUtils.DOMAIN_H5 + "/novel-detail.html?id=2&appToken=" + JungSharePreference.getInstance().get("appToken", ""),
                web.getStringExtra("url"));

        click(read, R.id.imageViewMore);
        click(popup().findViewById(R.id.textViewJuBao));
        JuBaoActivity report = follow(read, JuBaoActivity.class);
        // The report screen shows the novel name followed directly by the chapter title.
        assertEquals("雾港来信第一章 无名信", ((TextView) report.findViewById(R.id.textViewContent)).getText().toString());
        GridView types = report.findViewById(R.id.gridviewJubao);
        waitFor(() -> types.getChildCount() == 4);
        click(report, R.id.buttonJuBao);
        waitForToast("请选择举报类型");
        // With no type chosen the screen shows a toast and stays open.
        assertFalse(report.isFinishing());
        click(types.getChildAt(0));
        click(types.getChildAt(2));
        click(report, R.id.buttonJuBao);
        waitForToast("举报成功");
        assertTrue(report.isFinishing());
        synchronized (store()) {
            JSONObject sent = store().reports.get(store().userByLoginName("13800000805").getString("uid")).get(0);
            assertEquals("novel_chapter", sent.getString("type"));
            assertEquals("201", sent.getString("cid"));
            // Types are sent comma-joined; comparing them as sets ignores their order.
            assertEquals(new HashSet<>(Arrays.asList("低俗内容", "广告")), new HashSet<>(Arrays.asList(sent.getString("title").split(","))));
        }
    }
}
