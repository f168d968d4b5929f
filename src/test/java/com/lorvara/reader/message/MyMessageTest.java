/*
 * Builds two accounts, one driven through the app's views and one through direct API calls with
 * its own token, so a comment posted in the reader gets a reply that the first user then finds
 * under 我的消息. The helpers set this up in order: loginAs, commented, then comment/reply with the id
 * from newestComment, which takes element 0 of chapter 101's list and so relies on the app user's
 * comment being the latest. The tests then open the messages page and wait on ListView counts,
 * because rows arrive asynchronously, before they check texts, replies sent back and started
 * activities.
 */
package com.lorvara.reader.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.treader.CommentActivity;
import com.evrabex.treader.ReadActivity;
import com.evrabex.treader.ReadActivityTest;
import com.lorvara.reader.AppTest;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * 我的 -> 我的消息 with two users: the app's user comments on a chapter in the reader, the other user (through the
 * server's API, as that user's own app) replies, and the app's user finds the reply under 评论.
 */
public class MyMessageTest extends AppTest {

    /** The other user: registered and logged in through the server's API; answers the token. */
    private static String otherUser(String phone) throws Exception {
        // Every call asks system/getToken for a fresh token and logs the phone in on it. Tests
        // that call this again for the same phone therefore use a new token each time.
        registerUser(phone, "123456");
        String token = call("system/getToken").getJSONObject("data").getString("appToken");
        call("user/login", "appToken", token, "loginName", phone, "password", "123456");
        return token;
    }

    /** The app's user comments on chapter 101 in the reader's comment screen, which stays open. */
    private static CommentActivity commented(MainActivity main) throws Exception {
        // The reader and its menu are opened through ReadActivityTest's helpers. buttonCommend
        // then starts the comment screen.
        ReadActivity read = ReadActivityTest.openReader(main, "101");
        ReadActivityTest.showMenu(read);
        click(read, R.id.buttonCommend);
        CommentActivity comments = follow(read, CommentActivity.class);
        type(comments, R.id.editTextCommend, "灯火很暖");
        click(comments, R.id.buttonSendCommend);
        // The input clearing is taken as the sign that the comment was sent.
        waitFor(() -> ((TextView) comments.findViewById(R.id.editTextCommend)).getText().length() == 0);
        return comments;
    }

    /** The app's user comments on chapter 101 in the reader; the other user replies to that comment. */
    private static MainActivity commentedAndReplied(String phone, String other) throws Exception {
        MainActivity main = loginAs(phone, "123456");
        commented(main);
        // otherUser runs before newestComment, so the other user is logged in before the reply
        // goes out against the app user's comment.
        call("comment/reply", "appToken", otherUser(other), "rid", newestComment(), "content", "同感");
        return main;
    }

    /** The newest comment on chapter 101: the app's user's, once commentedAndReplied has run. */
    private static String newestComment() throws Exception {
        // The reply target is the replay_id of the first list entry, which is the comment posted
        // just before.
        return call("comment/get_list", "cid", "101", "module", "novel_chapter").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("replay_id");
    }

    private static View openMessages(MainActivity main) {
        click(main, R.id.textViewTab4);
        click(main, R.id.itemMyMessage);
        return page(main);
    }

    /** The 评论 list once its notices have come. */
    private static ListView notices(View page, int count) {
        ListView list = page.findViewById(R.id.listviewCommend);
        // Footers are subtracted so only notices count. getChildCount also reaching count makes
        // sure the rows are laid out before getChildAt is used.
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == count && list.getChildCount() >= count);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void replyNoticeIsListedAndAnswered() throws Exception {
        MainActivity main = commentedAndReplied("13800009101", "13800009102");
        View row = notices(openMessages(main), 1).getChildAt(0);
        assertEquals("读者9102", text(row, R.id.textViewName));
        assertEquals("同感", text(row, R.id.textViewReplayContent));
        assertEquals("读者9101:灯火很暖", text(row, R.id.textViewComment));

        click(row.findViewById(R.id.buttonReply));
        type(page(main), R.id.editTextCommend, "谢谢");
        click(page(main).findViewById(R.id.buttonSendCommend));
        // The input panel hiding is the sign that the answer was sent.
        waitFor(() -> page(main).findViewById(R.id.relativeCommmend).getVisibility() == View.GONE);

        // Seen from the other user's notices, the newest one has the app user's "谢谢" as its reply
        // and the earlier "同感" as the comment it answers.
        JSONObject notice = call("user/msg_list", "appToken", otherUser("13800009102"), "module", "comment")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("谢谢", notice.getJSONObject("reply").getString("replay_content"));
        assertEquals("同感", notice.getJSONObject("comment").getString("replay_content"));
    }

    @Test
    public void loadMoreIsBackAfterTheDetailReloads() throws Exception {
        MainActivity main = commentedAndReplied("13800009108", "13800009109");
        for (int i = 2; i <= 10; i++) {
            call("comment/reply", "appToken", otherUser("13800009109"), "rid", newestComment(), "content", "同感" + i);
        }
        ListView list = openMessages(main).findViewById(R.id.listviewCommend);
        waitFor(() -> list.getCount() == 11); // ten rows and 加载更多
        // Selecting position 10 scrolls the footer into the laid-out children, and idle lets that
        // layout run before the last child is clicked.
        list.setSelection(10);
        idle();
        click(list.getChildAt(list.getChildCount() - 1)); // page 2 is empty: 加载更多 goes
        waitFor(() -> list.getFooterViewsCount() == 0);

        // An eleventh notice now exists. Opening the detail and going back reloads page 1, which
        // brings back ten rows and the footer.
        call("comment/reply", "appToken", otherUser("13800009109"), "rid", newestComment(), "content", "第十一条");
        list.performItemClick(list.getChildAt(0), 0, 0); // the detail, and back: page 1 again
        idle();
        main.onBackPressed();
        waitFor(() -> list.getCount() == 11 && list.getFooterViewsCount() == 1);
        list.setSelection(10);
        idle();
        // Loading page 2 now adds the one oldest notice and drops the footer: 11 rows and no
        // footer still give a count of 11.
        click(list.getChildAt(list.getChildCount() - 1));
        waitFor(() -> list.getCount() == 11 && list.getFooterViewsCount() == 0);
        list.setSelection(10);
        idle();
        // The last row holds the oldest reply, the first "同感".
        assertEquals("同感", text(list.getChildAt(list.getChildCount() - 1), R.id.textViewReplayContent));
    }

    @Test
    public void systemNoticeOpensItsPage() throws Exception {
        MainActivity main = loginAs("13800009103", "123456");
        View page = openMessages(main);
        // Child 1 of customroot is the second tab of the messages page, which holds the system
        // notice list that is expected to show two entries.
        click(((ViewGroup) page.findViewById(com.lorvara.core.R.id.customroot)).getChildAt(1));
        ListView list = page.findViewById(R.id.listviewNotication);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("系统通知", text(list.getChildAt(0), R.id.textViewTitle));

        // Tapping a system notice starts a page whose url extra ends with the notice's detail
        // address for id 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getStringExtra("url").endsWith("/message-detail.html?id=1"));
    }

    @Test
    public void replyToAChosenReplyAddressesIt() throws Exception {
        MainActivity main = commentedAndReplied("13800009104", "13800009105");
        ListView notices = notices(openMessages(main), 1);
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        idle();
        ListView replies = page(main).findViewById(R.id.listView);
        waitFor(() -> replies.getChildCount() == 1);
        assertEquals("灯火很暖", text(page(main), R.id.textViewContent));

        // Choosing a reply addresses the answer to its author, as the input hint shows. The sent
        // answer appears as a second row headed with that author's name.
        click(replies.getChildAt(0));
        assertEquals("回复:读者9105", ((TextView) page(main).findViewById(R.id.editTextCommend)).getHint().toString());
        type(page(main), R.id.editTextCommend, "谢谢你");
        click(page(main).findViewById(R.id.buttonSendCommend));
        waitFor(() -> replies.getChildCount() == 2);
        assertEquals("读者9105: ", text(replies.getChildAt(1), R.id.textViewReplayNickName));
        assertEquals("谢谢你", text(replies.getChildAt(1), R.id.textViewContent));
    }

    @Test
    public void detailFromTheReaderShowsTheSentReply() throws Exception {
        CommentActivity comments = commented(loginAs("13800009110", "123456"));
        ListView list = comments.findViewById(R.id.listViewReadCommend);
        waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.textViewName).equals("读者9110"));
        click(list.getChildAt(0).findViewById(R.id.textViewCommendContent));
        // The started intent is launched by hand into FmNoticationDetailActivity, and the page is
        // its fragment found by id.
        FmNoticationDetailActivity detail = launch(FmNoticationDetailActivity.class, shadowOf(comments).getNextStartedActivity());
        FmNoticationDetailFragment page = (FmNoticationDetailFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.FmNoticationDetailFragment);
        waitFor(() -> text(page.getView(), R.id.textViewContent).equals("灯火很暖"));

        // The title bar's right text opens the input. Sending must add the first reply to the
        // detail's list.
        click(page.getTitleBar().getRightTextView());
        type(page.getView(), R.id.editTextCommend, "谢谢关注");
        click(page.getView().findViewById(R.id.buttonSendCommend));
        ListView replies = page.getView().findViewById(R.id.listView);
        waitFor(() -> replies.getChildCount() == 1);
        assertEquals("谢谢关注", text(replies.getChildAt(0), R.id.textViewContent));
    }

    @Test
    public void bookBlockOpensTheChapter() throws Exception {
        MainActivity main = commentedAndReplied("13800009106", "13800009107");
        // The notice row names the commented novel, and tapping its book block must open the
        // reader at the chapter that was commented on.
        View row = notices(openMessages(main), 1).getChildAt(0);
        assertEquals("山间灯火", text(row, R.id.textViewNovelName));

        shadowOf(main).clearNextStartedActivities(); // the reading guide of the first read is still the latest start
        click(row.findViewById(R.id.linearLayoutAuthorBook));
        // The wait for a queued start comes after clearing, so a start left over from the first
        // read cannot satisfy it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ReadActivity read = follow(main, ReadActivity.class);
        waitFor(() -> text(read.getWindow().getDecorView(), R.id.textViewChapterName).equals("第一章 回乡"));
    }
}
