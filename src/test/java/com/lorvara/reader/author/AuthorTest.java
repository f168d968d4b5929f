/*
 * Drives the author pages reached from 我的: the writing workspace, novel detail, novel and chapter
 * editors, draft box and author home. Each is checked against the stub server, both on screen and
 * in store(). Seed data goes in through call() with the logged-in user's appToken, so novels and
 * chapters exist before the page opens. Navigation is followed through top(), the fragment on
 * android.R.id.content, and loads are awaited with waitFor or waitForToast. Two tests end by
 * launching a second MainActivity as a reader, to check what search and the book page show.
 */
package com.lorvara.reader.author;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.reader.AppTest;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 我的 -> 写作 and 草稿箱: create a novel, its detail and chapters, edit and delete requests, drafts, author home. */
public class AuthorTest extends AppTest {

    /** The image the gallery answers with. */
    private static final String PHOTO = "src/main/res/drawable/icon_userhead.png";

    /** 我的 -> 写作 (the workspace on its 去更新 tab) or 草稿箱. */
    private static Fragment open(MainActivity main, boolean drafts) {
        // The 我的 tab is clicked first so the helper works from whatever tab is showing.
        click(main, R.id.textViewTab4);
        click(main, drafts ? R.id.itemMywaltDraught : R.id.itemMyWriting);
        return top(main);
    }

    private static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A novel of the logged-in user with these chapters, written before (through the server's own author calls). */
    private static String novel(String name, String... chapters) throws Exception {
        // Seeding uses the token the app stored at login, so the novel belongs to the logged-in
        // user.
        String token = JungSharePreference.getInstance().get("appToken", "");
        // An empty novel_id makes novel_edit return a new id in data.novel_id. Each chapter then
        // goes in with an empty chapter_id and an empty chapter_public_time.
        String nid = call("author/novel_edit", "appToken", token, "novel_id", "", "novel_name", name, "novel_cover",
                "/files/upload/c.jpg", "type_id", "11", "novel_process", "1", "novel_desc", name + "的简介")
                .getJSONObject("data").getString("novel_id");
        for (String chapter : chapters) {
            call("author/novel_chapter_edit", "appToken", token, "novel_id", nid, "chapter_id", "", "chapter_name",
                    chapter, "content", chapter + "的正文", "chapter_public_time", "");
        }
        return nid;
    }

    private static JSONObject chapterNamed(String name) {
        synchronized (store()) {
            // Matches on the name only, across the chapters of every novel in the store; returns
            // null when no chapter has that name.
            for (JSONObject chapter : store().chapters.values()) {
                if (chapter.optString("chapter_name").equals(name)) {
                    return chapter;
                }
            }
        }
        return null;
    }

    /** The workspace's 去更新 list once it shows this many novels. */
    private static ListView novels(FragmentActivity activity, int count) {
        ListView list = (ListView) top(activity).getView().findViewById(R.id.listViewNovelList);
        // Both counts must match: getCount for the adapter's rows and getChildCount for the
        // laid-out views, so callers can use getChildAt right away.
        waitFor(() -> list.getCount() == count && list.getChildCount() == count);
        return list;
    }

    /** Opens the detail of the first novel of the list and waits for its chapters. */
    private static ListView detail(FragmentActivity activity, int chapters) {
        ListView list = novels(activity, 1);
        // idle lets the detail page open before its chapter list is looked up on the new top
        // fragment.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        ListView rows = (ListView) top(activity).getView().findViewById(R.id.listviewchargelist);
        waitFor(() -> rows.getCount() == chapters);
        return rows;
    }

    /** A chapter row as the list draws it (the screen shows only the first rows). */
    private static View row(ListView chapters, int row) {
        return chapters.getAdapter().getView(row, null, chapters);
    }

    private static int icon(ListView chapters, int row) {
        ImageView status = (ImageView) row(chapters, row).findViewById(R.id.chapter_status);
        // Compares by the drawable resource the status icon was created from, so callers assert
        // against R.drawable ids.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /** A reader's search for the novel's name on 书架 (a new start of the app): answers the result list. */
    private static ListView search(MainActivity reader, String name) {
        click(reader, R.id.buttonSearch);
        // Calls the search overload that takes the page view, not this method.
        search(page(reader), name);
        ListView results = page(reader).findViewById(R.id.listViewSearch);
        // Results are read from position 1 on, so the wait needs at least two entries.
        waitFor(() -> results.getCount() > 1);
        return results;
    }

    /** Opens the book page from the search's first result and waits for it to show the novel. */
    private static View bookPage(MainActivity reader, ListView results) {
        results.performItemClick(null, 1, 1);
        // A non-empty key-number text shows that the novel's data has been bound to the page.
        waitFor(() -> page(reader).findViewById(R.id.textViewNovelKeyNumber) != null
                && text(page(reader), R.id.textViewNovelKeyNumber).length() > 0);
        return page(reader);
    }

    /** Picks a category in the NovelTypesPopup: a first-level row, then one of its second-level rows. */
    private static void pickCategory(View editPage, int parent, int child) {
        click(editPage.findViewById(R.id.buttonTypes));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listViewTypeParent) != null);
        Dialog types = ShadowDialog.getLatestDialog();
        // The parent row is clicked first, then the child row. After idle the popup must have
        // closed itself.
        shadowOf((ListView) types.findViewById(R.id.listViewTypeParent)).performItemClick(parent);
        shadowOf((ListView) types.findViewById(R.id.listViewTypeChild)).performItemClick(child);
        idle();
        assertTrue(!types.isShowing());
    }

    /**
     * Confirm is refused first for a missing cover, then for a missing category, and succeeds once
     * both are set.
     */
    @Test
    public void newNovelWithCoverCategoryAndStatusIsListedUnderUpdates() throws Exception {
        MainActivity main = loginAs("13800001101", "secret1");
        Fragment tabs = open(main, false);
        ViewGroup tabRow = (ViewGroup) tabs.getView().findViewById(R.id.customroot);
        // Child 1 of the custom tab row holds the create form; child 0, clicked at the end, holds
        // the 去更新 list.
        click(tabRow.getChildAt(1));
        Fragment create = tabs.getChildFragmentManager().findFragmentById(R.id.fragment02);
        View form = create.getView();
        type(form, R.id.novel_name, "灯塔日记");
        type(form, R.id.novel_desc, "海边的故事");
        type(form, R.id.novel_info, "一个看守灯塔的人");
        click(form.findViewById(R.id.buttonConfirm));
        waitForToast("请选择封面照片");

        File picked = pickPhoto(main, create);
        click(form.findViewById(R.id.buttonConfirm));
        waitForToast("请选择分类标签");
        // Parent row 1, child row 0 is expected to read 悬疑/推理 and is saved as type_id 21. The edit
        // test's pick, parent 0 child 1, is saved as 12.
        pickCategory(form, 1, 0);
        assertEquals("悬疑/推理", text(form, R.id.buttonTypes));
        // tagwanjie is expected to be saved as novel_process 2, while novel() seeds 1.
        click(form.findViewById(R.id.tagwanjie));
        click(form.findViewById(R.id.buttonConfirm));
        waitForToast("保存成功");
        assertArrayEquals(Files.readAllBytes(new File(PHOTO).toPath()), Files.readAllBytes(picked.toPath()));

        click(tabRow.getChildAt(0));
        ListView list = novels(main, 1);
        assertEquals("灯塔日记", text(list.getChildAt(0), R.id.textViewName));
        assertEquals("海边的故事", text(list.getChildAt(0), R.id.textViewDesc));
        synchronized (store()) {
            JSONObject novel = null;
            // Keeps the last novel named 灯塔日记 found in the store's values.
            for (JSONObject each : store().novels.values()) {
                novel = "灯塔日记".equals(each.optString("novel_name")) ? each : novel;
            }
            assertEquals("21", novel.getString("type_id"));
            assertEquals("2", novel.getString("novel_process"));
            assertEquals("一个看守灯塔的人", novel.getString("novel_info"));
            assertTrue(store().files.get(novel.getString("novel_cover")).length > 0);
        }
    }

    @Test
    public void novelDetailMarksChaptersAndLocksTheChosenOne() throws Exception {
        MainActivity main = loginAs("13800001102", "secret1");
        String nid = novel("雪夜", "第一章 初雪", "第二章 炉火");
        // A publish time 86400000 ms (one day) ahead, in yy-MM-dd HH:mm:ss, makes the third
        // chapter a scheduled one, drawn with icon_chapter_timeout.
        String later = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        call("author/novel_chapter_edit", "appToken", JungSharePreference.getInstance().get("appToken", ""),
                "novel_id", nid, "chapter_id", "", "chapter_name", "第三章 归人", "content", "明天见", "chapter_public_time", later);
        open(main, false);
        ListView chapters = detail(main, 3);
        View page = top(main).getView();
        assertEquals("雪夜", text(page, R.id.textViewName));
        assertEquals(R.drawable.icon_chapter_normal, icon(chapters, 0));
        assertEquals(R.drawable.icon_chapter_timeout, icon(chapters, 2));

        // Lock with no chapter chosen only toasts. The row tap that follows chooses row 1, which
        // then shows icon_checked.
        click(page.findViewById(R.id.buttonLock));
        waitForToast("请选择要锁定的章节");
        row(chapters, 1).performClick();
        assertEquals(R.drawable.icon_checked, icon(chapters, 1));
        // published again in the editor first: the list reloads and row 1 stays the one chosen
        Object shown = row(chapters, 1).getTag();
        editChapter(main, chapters, 1, "第二章 炉火");
        save(main, 1);
        waitForToast("发布成功");
        // The detail page must be back as the same view object, and reloaded, before the choice is
        // checked again.
        waitFor(() -> top(main).getView() == page && row(chapters, 1).getTag() != shown);
        assertEquals(R.drawable.icon_checked, icon(chapters, 1));
        click(page.findViewById(R.id.buttonLock));
        waitForToast("章节已锁定");
        // After locking, row 1 shows icon_chapter_lock, and in the store only that chapter has
        // chapter_lock 1.
        assertEquals(R.drawable.icon_chapter_lock, icon(chapters, 1));
        synchronized (store()) {
            assertEquals(1, chapterNamed("第二章 炉火").getInt("chapter_lock"));
            assertEquals(0, chapterNamed("第一章 初雪").getInt("chapter_lock"));
        }
    }

    @Test
    public void editedNovelInfoIsSavedAndDeleteRequestCarriesItsReason() throws Exception {
        MainActivity main = loginAs("13800001103", "secret1");
        String nid = novel("旧名字", "第一章");
        open(main, false);
        detail(main, 1);
        Fragment detail = top(main);
        click(detail.getView().findViewById(R.id.buttonUpdate));
        Fragment edit = top(main);
        View form = edit.getView();
        assertEquals("旧名字", text(form, R.id.novel_name));
        type(form, R.id.novel_name, "新名字");
        byte[] photo = Files.readAllBytes(new File(PHOTO).toPath());
        Uri gallery = Uri.parse("content://gallery/photos/7");
        // The shadow content resolver serves PHOTO's bytes for this uri, so the editor reads a
        // real image through it.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(gallery, () -> new ByteArrayInputStream(photo));
        pickPhoto(main, edit, gallery);
        pickCategory(form, 0, 1);
        click(form.findViewById(R.id.tagduangeng));
        click(form.findViewById(R.id.buttonConfirm));
        waitForToast("保存成功");
        // Saving returns to the same detail fragment, which must already show the new name.
        waitFor(() -> top(main) == detail);
        assertEquals("新名字", text(detail.getView(), R.id.textViewName));
        synchronized (store()) {
            JSONObject novel = store().novels.get(nid);
            assertEquals("新名字", novel.getString("novel_name"));
            assertEquals("12", novel.getString("type_id"));
            assertTrue(novel.getString("novel_cover").startsWith("/files/upload/"));
            assertTrue(store().files.get(novel.getString("novel_cover")).length > 0); // the upload, not the old cover
        }

        // The title bar's right text opens a popup menu, read through the shadow application's
        // latest popup window.
        click(((BaseFragment) detail).getTitleBar().getRightTextView());
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(menu.findViewById(R.id.textViewDelete));
        View delete = top(main).getView();
        type(delete, R.id.editDeleteContent, "写不下去了");
        click(delete.findViewById(R.id.buttonConfirm));
        waitForToast("删除申请已提交，请等待审核");
        waitFor(() -> top(main) == detail);
        synchronized (store()) {
            // The last delete request stored must carry the novel's id and the typed reason.
            JSONObject request = store().deleteRequests.get(store().deleteRequests.size() - 1);
            assertEquals(nid, request.getString("id"));
            assertEquals("写不下去了", request.getString("reason"));
        }
        // a reader's book page (the app's pages now open on this new start) shows the status chosen
        MainActivity reader = launch(MainActivity.class);
        // The book page's status reads 已断更, the status chosen with tagduangeng in the editor.
        assertEquals("已断更", text(bookPage(reader, search(reader, "新名字")), R.id.textViewNovelStatus));
    }

    /** Opens the chapter editor on this row of the detail page and waits for the chapter to load. */
    private static View editChapter(FragmentActivity activity, ListView chapters, int row, String name) {
        Fragment detail = top(activity);
        // Tapping the row chooses the chapter, and buttonEdit opens the editor on it. The wait
        // checks that the editor loaded that chapter by its name.
        row(chapters, row).performClick();
        click(detail.getView().findViewById(R.id.buttonEdit));
        View editor = top(activity).getView();
        waitFor(() -> name.equals(text(editor, R.id.editTextChapterName)));
        return editor;
    }

    /** The editor's 保存 menu (title bar) and one of its items: 保存到草稿箱, 立即发布, 定时发布. */
    private static void save(FragmentActivity activity, int item) {
        // Callers pass 1 to publish now and 2 to schedule; the menu is the title bar's right text.
        click(((BaseFragment) top(activity)).getTitleBar().getRightTextView());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void chapterEditorPublishesSchedulesAndAsksBeforeLeaving() throws Exception {
        MainActivity main = loginAs("13800001104", "secret1");
        novel("长夜", "第一章 黄昏", "第二章 午夜");
        open(main, false);
        ListView chapters = detail(main, 2);
        Fragment detail = top(main);

        View editor = editChapter(main, chapters, 0, "第一章 黄昏");
        type(editor, R.id.editTextChapterContent, "天色暗了下来。");
        save(main, 1);
        waitForToast("发布成功");
        waitFor(() -> top(main) == detail);
        synchronized (store()) {
            assertEquals("天色暗了下来。", chapterNamed("第一章 黄昏").getString("content"));
        }

        editChapter(main, chapters, 1, "第二章 午夜");
        // Item 2 opens the time dialog. Row 4 of wheel1 must give a time more than a day ahead, as
        // the store check below requires.
        save(main, 2);
        Dialog time = ShadowDialog.getLatestDialog();
        shadowOf((ListView) time.findViewById(R.id.wheel1)).performItemClick(4);
        click(time.findViewById(R.id.buttonConfirm));
        assertTrue(!time.isShowing());
        waitForToast("已定时发布");
        waitFor(() -> top(main) == detail && icon(chapters, 1) == R.drawable.icon_chapter_timeout);
        synchronized (store()) {
            assertTrue(chapterNamed("第二章 午夜").getLong("chapter_public_time") > System.currentTimeMillis() + 86400000L);
        }

        editor = editChapter(main, chapters, 0, "第一章 黄昏");
        type(editor, R.id.editTextChapterContent, "草稿里的黄昏。");
        // Back with edited text asks first. Item 0 saves a draft, and the published chapter keeps
        // its earlier content.
        main.onBackPressed();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("已保存到草稿箱");
        waitFor(() -> top(main) == detail);
        synchronized (store()) {
            JSONObject draft = null;
            for (JSONObject each : store().drafts.values()) {
                draft = "第一章 黄昏".equals(each.optString("draft_title")) ? each : draft;
            }
            assertEquals("草稿里的黄昏。", draft.getString("draft_content"));
            assertEquals("天色暗了下来。", chapterNamed("第一章 黄昏").getString("content"));
        }
        // a reader sees neither its title nor its words until its time (the app's pages now open on this new start)
        MainActivity reader = launch(MainActivity.class);
        ListView results = search(reader, "长夜");
        // The result row names the first chapter, not the scheduled second one.
        assertEquals("第一章 黄昏", text(results.getAdapter().getView(1, null, results), R.id.novel_desc));
        // Only published words are counted: 天色暗了下来。 is 7 characters, so 7字. Neither the draft's
        // text nor the scheduled chapter's counts.
        assertEquals("天色暗了下来。".length() + "字", text(bookPage(reader, results), R.id.textViewNovelKeyNumber));
    }

    @Test
    public void draftBoxListsDraftsAndPublishesOneAsANewChapter() throws Exception {
        MainActivity main = loginAs("13800001105", "secret1");
        String nid = novel("晨光", "第一章 日出");
        // novel_draft stores the draft directly, so the box has one entry before the page opens.
        call("author/novel_draft", "appToken", JungSharePreference.getInstance().get("appToken", ""), "novel_id", nid,
                "chapter_name", "第二章 早市", "content", "街上飘着豆浆的香气。", "chapter_postscript", "谢谢阅读");
        View page = open(main, true).getView();
        ListView list = (ListView) page.findViewById(R.id.listViewDraftList);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("晨光", text(list.getChildAt(0), R.id.textViewNovelName));
        assertEquals("第二章 早市", text(list.getChildAt(0), R.id.textViewChapterName));

        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        View editor = top(main).getView();
        waitFor(() -> "第二章 早市".equals(text(editor, R.id.editTextChapterName)));
        assertEquals("街上飘着豆浆的香气。", text(editor, R.id.editTextChapterContent));
        assertEquals("谢谢阅读", text(editor, R.id.editTextChapteDesc));
        save(main, 1);
        waitForToast("发布成功");
        // Publishing from the draft box returns to the same draft list page.
        waitFor(() -> top(main).getView() == page);
        synchronized (store()) {
            JSONObject chapter = chapterNamed("第二章 早市");
            assertEquals(nid, chapter.getString("novel_id"));
            // The draft became the novel's second chapter, next to 第一章 日出.
            assertEquals(2, store().chaptersOf(nid).size());
        }
    }

    @Test
    public void authorHomeShowsInfoCountsAndNovelsAndFollows() throws Exception {
        MainActivity main = loginAs("13800001106", "secret1");
        String token = JungSharePreference.getInstance().get("appToken", "");
        String nid = novel("远山");
        call("author/novel_chapter_edit", "appToken", token, "novel_id", nid, "chapter_id", "", "chapter_name", "第一章",
                "content", new String(new char[3000]).replace('\0', '山'), "chapter_public_time", "");
        String aid;
        synchronized (store()) {
            // aid is the author record of the novel created here, that is, of the logged-in user.
            aid = store().novels.get(nid).getString("author_id");
            store().authors.get(aid).put("sign_id", 1); // signed by the editors, outside the app
        }
        open(main, false);
        ListView list = novels(main, 1);
        click(list.getChildAt(0).findViewById(R.id.imageViewHead));
        View home = top(main).getView();
        // Waiting on the name marks the home as loaded before the sign status and counts are read.
        waitFor(() -> "读者1106".equals(text(home, R.id.textViewName)));
        assertEquals("签约作家", text(home, R.id.textViewSign));
        assertEquals("0.3万字", text(home, R.id.textViewAllTWSum));
        assertEquals("0", text(home, R.id.textViewfansCount));
        ListView novels = (ListView) home.findViewById(R.id.listView);
        assertEquals("远山", text(novels.getAdapter().getView(1, null, novels), R.id.textViewNovelName));

        click(home.findViewById(R.id.buttonCollAuthor));
        waitForToast("关注成功");
        // The follow is checked through index/author, where fansCount has gone from 0 to 1.
        assertEquals("1", call("index/author", "aid", aid).getJSONObject("data").getString("fansCount"));
    }
}
