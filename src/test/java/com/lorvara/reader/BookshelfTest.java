/*
 * Robolectric tests of the bookshelf's three sub-lists (works, book lists, reading history), the
 * book page, its chapter list and search, driven as a user drives them through AppTest's helpers.
 * Each test seeds the shared stub server's Store directly (register, collect, read), logs in, then
 * reaches a list by walking nested fragment managers and reads rows as the texts of their
 * TextViews. Deletes go through a long click and the dialog's first item; checks look at both the
 * list and the Store. Every test registers its own phone number, because registerUser keeps users
 * that already exist on the per-JVM server.
 */
package com.lorvara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.treader.ReadActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvara.reader.author.FmAuthorHomeFragment;
import com.lorvara.reader.mainfragment.bookrack.BookDetailWebFragment;
import com.lorvara.reader.mainfragment.bookrack.FmChapterListFragment;
import com.lorvara.reader.mainfragment.bookrack.FmSearchProductFragment;
import com.lorvara.reader.net.JuntHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BookshelfTest extends AppTest {

    @Test
    public void worksListNeedsLoginShowsCacheOpensAndDeletes() throws Exception {
        // Before any login, opening the app shows login_error at once, so the works list has
        // nothing to load.
        assertEquals(launch(MainActivity.class).getString(R.string.login_error), ShadowToast.getTextOfLatestToast());

        String uid = register("13900000601");
        // Collections are seeded before login so the first fetch after login already sees them;
        // "coll" entries show in the works list.
        collect(uid, "coll", "1");
        collect(uid, "coll", "3");
        MainActivity activity = loginAs("13900000601", PASSWORD);
        ListView works = list(activity, R.id.fragment01);
        // The list fills from a network answer, so it has to be waited for; 2 rows match the two
        // seeded collections.
        waitFor(() -> works.getCount() == 2);
        assertEquals("未完之书", row(works, 0).get(0));
        assertEquals(List.of("山间灯火", "第六章 灯火", "作者:林渡  | 2026-11-18 更新"), row(works, 1));

        // Tapping row 0 shows the app_keyworkempty toast instead of opening anything.
        works.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.app_keyworkempty), ShadowToast.getTextOfLatestToast());

        deleteRow(works, 1);
        waitFor(() -> works.getCount() == 1);
        assertEquals(1, store().collectionsOf(uid).size());

        // The shelf shows the cached reply while the server refuses (the token has lost its user).
        store().tokens.put(JungSharePreference.getInstance().get("appToken", ""), "");
        // There is no waitFor here, so the rows must already be on screen when launch returns.
        ListView cached = list(launch(MainActivity.class), R.id.fragment01);
        assertEquals("未完之书", row(cached, 0).get(0));
    }

    @Test
    public void bookListsShowOpenTheirPageAndDelete() throws Exception {
        // A second user also collects book 31, so the two lists differ in their counts: 33 shows
        // "1收藏" in row 0 and 31 shows "2收藏" in row 1, as collect puts the newest first.
        collect(register("13900000603"), "book", "31");
        String uid = register("13900000602");
        collect(uid, "book", "31");
        collect(uid, "book", "33");
        MainActivity activity = loginAs("13900000602", PASSWORD);
        subTab(activity, 1);
        ListView lists = list(activity, R.id.fragment02);
        waitFor(() -> lists.getCount() == 2);
        assertEquals(List.of("林渡作品集", "作者:林渡", "2本  1收藏"), row(lists, 0));
        assertEquals("2本  2收藏", row(lists, 1).get(2));

        // The shown item is kept to detect the reload by identity, not by content.
        Object shown = lists.getAdapter().getItem(0);
        // Position 1 is book 31, so its page URL ends in 31.
        lists.performItemClick(null, 1, 1);
        idle();
        Fragment page = top(activity);
        assertTrue(page instanceof BookDetailWebFragment);
        String url = shadowOf(((BookDetailWebFragment) page).getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(JuntHttpUtils.DOMAIN_H5_BOOKDETAIL + "31"));
        activity.onBackPressed();
        // Closing the book page reloads the list; a delete sent before that answer would be undone by it.
        waitFor(() -> lists.getAdapter().getItem(0) != shown);

        deleteRow(lists, 0);
        waitFor(() -> lists.getCount() == 1);
        // Row 0 (book 33) was deleted, leaving 31.
        assertEquals("31", store().collectionsOf(uid).get(0).getString("cid"));
    }

    @Test
    public void historyShowsReadBooksDeletesOneAndClearsAll() throws Exception {
        String uid = register("13900000604");
        loginAs("13900000604", PASSWORD);
        read("201");
        read("101");
        read("401");
        MainActivity activity = launch(MainActivity.class);
        subTab(activity, 2);
        ListView history = list(activity, R.id.fragment03);
        // The count includes the clear-all row: three read books plus it make 4, and after one
        // delete the clear-all row sits at position 2.
        waitFor(() -> history.getAdapter().getCount() == 4);
        // The book read last (chapter 401, book 4) is row 0.
        assertEquals(List.of("四季短章", "一个院子里的二十四节气，每章一个节气。", "作者:顾北", "都市", "连载中", "0.0万字"), row(history, 0));

        deleteRow(history, 1);
        waitFor(() -> history.getAdapter().getCount() == 3);
        assertEquals(2, store().history.get(uid).length());

        // 一键清除 stops at a refusal and says why: the last row is already gone on the server.
        View clearAll = ((HeaderViewListAdapter) history.getAdapter()).getView(2, null, history);
        // Removing index 1 makes one row on screen absent on the server, so clear-all is refused
        // part way.
        Object gone = store().history.get(uid).remove(1);
        clearAll.performClick();
        waitForToast("记录不存在");
        assertEquals("雾港来信", row(history, 0).get(0));

        // Putting the entry back lets the second clear-all finish; the list then hides itself.
        store().history.get(uid).put(gone);
        clearAll.performClick();
        waitFor(() -> history.getVisibility() == View.GONE);
        assertEquals(0, store().history.get(uid).length());
    }

    @Test
    public void bookPageCollectsReadsAndListsChaptersPageByPage() throws Exception {
        String uid = register("13900000605");
        loginAs("13900000605", PASSWORD);
        // Reading chapter 402 puts book 4 in the history; 2 counts that row and the clear-all row.
        read("402");
        MainActivity activity = launch(MainActivity.class);
        subTab(activity, 2);
        ListView history = list(activity, R.id.fragment03);
        waitFor(() -> history.getAdapter().getCount() == 2);
        history.performItemClick(null, 0, 0);
        idle();
        Fragment page = top(activity);
        waitFor(() -> "四季短章".equals(text(page, R.id.textViewNovelName)));
        assertEquals("作者:顾北", text(page, R.id.textViewAuthorNickName));
        assertEquals("连载中", text(page, R.id.textViewNovelStatus));

        click(page.getView().findViewById(R.id.buttonColl));
        waitForToast("已加入书架");
        // Collecting from the book page stores the book id 4 as cid.
        assertEquals("4", store().collectionsOf(uid).get(0).getString("cid"));

        click(page.getView().findViewById(R.id.buttonRead));
        // 读 opens the reader on chapter 401, not on 402, the chapter last read.
        assertEquals(401, opened(activity));

        click(page.getView().findViewById(R.id.buttonChapter));
        FmChapterListFragment chapters = (FmChapterListFragment) top(activity);
        PullToRefreshListView pull = chapters.getView().findViewById(R.id.listViewChapterlist);
        ListView rows = pull.getRefreshableView();
        // The first page gives 11 rows and one pull-up gives 13; row 12 shows 第十二章, and tapping
        // position 11 opens chapter 411.
        waitFor(() -> rows.getCount() == 11);
        pullUp(rows);
        waitFor(() -> rows.getCount() == 13);
        assertEquals(List.of("第十二章 大暑", "正文"), row(rows, 12));

        rows.performItemClick(null, 11, 11);
        // Opening a chapter from the list is not immediate, so the started reader is polled for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(411, opened(activity));

        // The book collected on its page now shows in a fresh works list.
        ListView works = list(launch(MainActivity.class), R.id.fragment01);
        waitFor(() -> works.getCount() == 1);
        assertEquals("四季短章", row(works, 0).get(0));
    }

    @Test
    public void searchShowsHotWordsResultsHistoryAndAuthor() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        click(activity, R.id.buttonSearch);
        Fragment search = top(activity);
        assertTrue(search instanceof FmSearchProductFragment);
        View view = search.getView();
        GridView hot = view.findViewById(R.id.gridviewHot);
        waitFor(() -> hot.getAdapter().getCount() > 0);
        assertTrue(view.findViewById(R.id.textViewHotTitle).isShown());
        // The server thread may touch the Store, so it is read under its lock; there is one hot
        // word per novel.
        synchronized (store()) {
            assertEquals(store().novels.size(), hot.getAdapter().getCount());
        }

        ListView results = view.findViewById(R.id.listViewSearch);
        search(view, "雾港");
        // 2 rows: the hidden author header and one book.
        waitFor(() -> results.getCount() == 2);
        assertEquals("雾港来信", row(results, 1).get(0));
        View header = results.getAdapter().getView(0, null, results);
        assertEquals(View.GONE, header.getVisibility());
        // The keyword is added to the search history.
        assertEquals("雾港", text(view.findViewById(R.id.linearLayoutSearchHistory), R.id.textViewName));

        search(view, "没有这本书");
        waitForToast("搜索内容为空");

        search(view, "林渡");
        // 林渡 matches an author, so the header shows with two books below it.
        waitFor(() -> results.getCount() == 3);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(List.of("林渡", "写山里的灯，也写灯下的人。"), row(results, 0));
        header.findViewById(R.id.imageViewHead).performClick();
        idle();
        Fragment author = top(activity);
        assertTrue(author instanceof FmAuthorHomeFragment);
        waitFor(() -> "林渡".equals(text(author, R.id.textViewName)));
        activity.onBackPressed();
        idle();

        // Position 1 is the first book after the header and opens its cover page.
        results.performItemClick(null, 1, 1);
        waitFor(() -> top(activity) instanceof FmcoverFragment);
        assertEquals("山间灯火", text(top(activity), R.id.textViewNovelName));
    }

    private static final String PASSWORD = "shelf123";

    private static String register(String phone) throws Exception {
        registerUser(phone, PASSWORD);
        return store().userByLoginName(phone).getString("uid");
    }

    /** What a book-list web page or a book page did earlier: the user collected cid under type. */
    private static void collect(String uid, String type, String cid) throws Exception {
        // Insertion at index 0 makes the newest collection first, as the lists show it.
        store().collectionsOf(uid).add(0, new JSONObject().put("hid", store().newId()).put("type", type).put("cid", cid));
    }

    /** The reader fetching a chapter with the logged-in user's token, which records the reading history. */
    private static void read(String cid) {
        // Uses the token saved by the last login, so it only works after loginAs.
        call("novel/read", "cid", cid, "appToken", JungSharePreference.getInstance().get("appToken", ""));
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Fragment shelf(MainActivity activity) {
        // The shelf is a child of the main reader fragment, found in two fragment-manager steps.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMainReader).getChildFragmentManager()
                .findFragmentById(R.id.mainFragment1);
    }

    private static ListView list(MainActivity activity, int child) {
        // Each shelf sub-list is its own child fragment holding a listviewProduct.
        return shelf(activity).getChildFragmentManager().findFragmentById(child).getView().findViewById(R.id.listviewProduct);
    }

    private static void subTab(MainActivity activity, int index) {
        // Sub-tabs are the children of customroot in order: 0 works, 1 book lists, 2 history.
        click(((ViewGroup) shelf(activity).getView().findViewById(R.id.customroot)).getChildAt(index));
    }

    /** The texts a list row shows (position counts header rows). */
    private static List<String> row(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        // A null convertView makes the adapter build a fresh row, so header and footer rows can be
        // read too.
        collectTexts(list.getAdapter().getView(position, null, list), texts);
        return texts;
    }

    /**
     * Depth-first, so texts come in layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String text(Fragment page, int id) {
        return text(page.getView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void deleteRow(ListView list, int position) {
        // The long-click listener is called directly with no view; item 0 of the dialog it opens
        // deletes the row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
    }

    private static void pullUp(ListView list) {
        // Scrolls to the last row, then drags 150 pixels upward at once to trigger loading the
        // next page.
        list.setSelection(list.getCount() - 1);
        idle();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 50, 0));
    }

    /** The chapter of book 4 that the reader was opened on. */
    private static int opened(MainActivity activity) {
        // Follows the ReadActivity the tap started, checks it is book 4, and answers its
        // chapter_id, 0 if absent.
        ReadActivity reader = follow(activity, ReadActivity.class);
        shadowOf(reader).clearNextStartedActivities(); // the reading guide, shown at the first read
        assertEquals("4", reader.getIntent().getStringExtra("novel_id"));
        return reader.getIntent().getIntExtra("chapter_id", 0);
    }
}
