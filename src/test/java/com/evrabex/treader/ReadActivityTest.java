/*
 * Robolectric tests of the reader screen. Each test opens a chapter through the app's own UI, then
 * drives the page view with synthetic touches. openReader, touch, showMenu, leave, title, page and
 * chapterText are shared with ReaderExtrasTest. The tests cover paging within and across chapters,
 * the chapter buttons, the progress bar, persisted settings and the one-time reading guide. Most
 * assertions read the current page from the PageFactory singleton and treat it as the page on
 * screen.
 */
package com.evrabex.treader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evrabex.treader.util.PageFactory;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvara.reader.AppTest;
import com.lorvara.reader.GuidanceActivity;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.bookrack.responser.ChapterListItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReadActivityTest extends AppTest {

    /**
     * Opens the reader on a chapter as a user does: from the launcher, 书架's search finds the novel by name, its
     * result opens the book page, 目录 lists the chapters, and the chapter's row opens it; waits until it shows.
     */
    private static ReadActivity openReader(String chapterId) throws Exception {
        // Starts a fresh MainActivity, so this overload always begins from the launcher.
        return openReader(launch(MainActivity.class), chapterId);
    }

    public static ReadActivity openReader(MainActivity main, String chapterId) throws Exception {
        // The chapter's novel_id selects the novel whose name is typed into the search.
        JSONObject chapter = store().chapters.get(chapterId);
        click(main, R.id.buttonSearch);
        search(page(main), store().novels.get(chapter.getString("novel_id")).getString("novel_name"));
        ListView results = page(main).findViewById(R.id.listViewSearch);
        // Row 1 is the one tapped, so the wait needs more than one row before clicking.
        waitFor(() -> results.getCount() > 1);
        results.performItemClick(null, 1, 1);
        waitFor(() -> page(main).findViewById(R.id.buttonChapter) != null);
        click(page(main).findViewById(R.id.buttonChapter));
        ListView chapters = ((PullToRefreshListView) page(main).findViewById(R.id.listViewChapterlist)).getRefreshableView();
        waitFor(() -> chapters.getCount() > 1);
        int row = 1;
        // Scanning starts at row 1 and has no upper bound, so the chapter id has to be in the
        // list.
        while (!chapterId.equals(((ChapterListItem) chapters.getItemAtPosition(row)).chapter_id)) {
            row++;
        }
        chapters.performItemClick(null, row, row);
        // Waits until the chapter row's tap has recorded a started activity before following it to
        // the reader.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ReadActivity read = follow(main, ReadActivity.class);
        // The title appearing is the sign the chapter has loaded; optString gives "" when
        // chapter_name is absent.
        waitFor(() -> title(read).equals(chapter.optString("chapter_name")));
        return read;
    }

    static PageFactory.Page page() {
        // The page the PageFactory singleton currently holds, which these tests treat as the one
        // on screen.
        return PageFactory.getInstance().getCurrentPage();
    }

    static String title(Activity read) {
        return ((TextView) read.findViewById(R.id.textViewChapterName)).getText().toString();
    }

    /** Presses the page at xs[0], moves through the middle values and lifts at the last one. */
    static void touch(View view, float... xs) {
        // All events share one down time and are 20 ms apart, at half the view's height. For
        // example, touch(v, 300, 200, 200) sends DOWN at 300, MOVE at 200 at +20 ms and UP at 200
        // at +40 ms.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int i = 0; i < xs.length; i++) {
            // With a single x only a DOWN is sent, because index 0 is tested first; two equal
            // values make a tap in place.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, xs[i], y, 0));
        }
        idle();
    }

    /** A tap in the middle of the page shows the reader's menu. */
    public static void showMenu(ReadActivity read) {
        View view = read.findViewById(R.id.bookpage);
        // touch already uses half the height, so this taps the exact centre of the page.
        touch(view, view.getWidth() / 2f, view.getWidth() / 2f);
    }

    /** Leaves a screen as the back key does: it finishes and goes through pause, stop and destroy. */
    static void leave(Activity activity) {
        // onBackPressed only starts finishing, so pause, stop and destroy are called by hand; that
        // runs the reader's teardown before the next open.
        activity.onBackPressed();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        shadowOf(activity).clearNextStartedActivities(); // the reading guide it opened is gone too
        idle();
    }

    static String chapterText(String chapterId) throws Exception {
        JSONObject chapter = store().chapters.get(chapterId);
        // Newlines are removed because the tests compare this with page lines joined with no
        // separator.
        return (chapter.getString("chapter_name") + chapter.getString("content")).replace("\n", "");
    }

    @Test
    public void opensChapterWithTitleAndFirstPage() throws Exception {
        ReadActivity read = openReader("101");
        assertEquals("第一章 回乡", title(read));
        assertEquals(0, page().getBegin());
        String shown = String.join("", page().getLines());
        // Requiring more than 20 characters keeps a nearly empty page from passing the prefix
        // check.
        assertTrue(shown.length() > 20);
        // chapterText starts with the chapter name, so the first page is expected to open with the
        // title followed by the content.
        assertTrue(chapterText("101").startsWith(shown));
    }

    @Test
    public void turnsPagesAndChainsChapters() throws Exception {
        ReadActivity read = openReader("101");
        View view = read.findViewById(R.id.bookpage);
        // Ten pixels in from either edge is a tap on the forward or the backward side.
        float right = view.getWidth() - 10;
        touch(view, right, right);
        long second = page().getBegin();
        assertTrue(second > 0);
        touch(view, 10, 10);
        assertEquals(0, page().getBegin());
        // A drag left that lifts where it moved to turns forward, the same as a tap on the right.
        touch(view, right, right - 100, right - 100);
        assertEquals(second, page().getBegin());
        // dragged back past where it started: the turn is cancelled
        touch(view, right, right - 100, right + 5);
        assertEquals(second, page().getBegin());

        // the pages hold the whole chapter, in order; past the last one the next chapter opens
        touch(view, 10, 10);
        StringBuilder all = new StringBuilder();
        long last = 0;
        // Each pass records the page and taps forward, ending when the title changes. last keeps
        // the begin of the first chapter's final page.
        while (title(read).equals("第一章 回乡") && !PageFactory.getInstance().islastPage()) {
            last = page().getBegin();
            all.append(String.join("", page().getLines()));
            touch(view, right, right);
        }
        // The concatenated pages equal the chapter, so no text is lost or repeated at page breaks.
        assertEquals(chapterText("101"), all.toString());
        waitFor(() -> title(read).equals("第二章 旧书"));
        assertEquals(0, page().getBegin());

        // before the first page the previous chapter opens at its end
        touch(view, 10, 10);
        waitFor(() -> title(read).equals("第一章 回乡"));
        // Going back from the second chapter's first page reopens the first chapter on the page
        // recorded last.
        assertEquals(last, page().getBegin());
    }

    @Test
    public void endOfBookSaysNoMoreChapters() throws Exception {
        // Chapter 106 is the last chapter, and a single forward tap from its opening page already
        // runs past the end; the title check shows the reader stays there.
        ReadActivity read = openReader("106");
        View view = read.findViewById(R.id.bookpage);
        touch(view, view.getWidth() - 10, view.getWidth() - 10);
        waitForToast("没有更多章节了");
        assertEquals("第六章 灯火", title(read));
    }

    @Test
    public void chapterButtonsOpenNextAndPrevious() throws Exception {
        ReadActivity read = openReader("102");
        showMenu(read);
        // From 102, next opens 103 and two previous taps reach 101, which opens at offset 0.
        click(read, R.id.buttonMNextChapter);
        waitFor(() -> title(read).equals("第三章 灯匠"));
        click(read, R.id.buttonMPreChapter);
        waitFor(() -> title(read).equals("第二章 旧书"));
        click(read, R.id.buttonMPreChapter);
        waitFor(() -> title(read).equals("第一章 回乡"));
        assertEquals(0, page().getBegin());
    }

    @Test
    public void progressBarJumpsAndReopeningResumes() throws Exception {
        ReadActivity read = openReader("101");
        showMenu(read);
        View bar = read.findViewById(R.id.sb_progress);
        // a jump to the end stops on the last page
        touch(bar, bar.getWidth() - 1, bar.getWidth() - 1);
        assertTrue(chapterText("101").endsWith(String.join("", page().getLines())));
        touch(bar, bar.getWidth() * 0.6f, bar.getWidth() * 0.6f);
        long len = PageFactory.getInstance().getBookLen();
        // The bar is expected at begin / len × 10000; for example, begin 3000 in a book of 10000
        // gives 3000.
        long begin = page().getBegin();
        // At 60% of the width the page begins after 0 and no later than 0.6 of getBookLen, because
        // a page starts at or before the requested place.
        assertTrue(begin > 0 && begin <= len * 0.6);
        // the bar moves on to the page's place
        assertEquals((int) ((float) begin / len * 10000), ((SeekBar) bar).getProgress());

        // Leaving and reopening the same chapter has to resume at begin, so the place read is
        // saved on the way out.
        leave(read);
        openReader("101");
        assertEquals(begin, page().getBegin());
    }

    @Test
    public void settingsChangeAndPersist() throws Exception {
        ReadActivity read = openReader("101");
        showMenu(read);
        click(read, R.id.buttonSetting);
        // The settings panel is a popup window, so it is reached through the application shadow
        // rather than the activity's views.
        View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        PageFactory factory = PageFactory.getInstance();
        // Font sizes are in pixels, so the 30 and 12 limits are scaled by density.
        float density = read.getResources().getDisplayMetrics().density;

        // Each tap has to add exactly 2. The loop stops once the size passes 30 × density; with
        // density 2, a size of 60 grows to 62 and ends it.
        while (factory.getFontSize() <= 30 * density) {
            float size = factory.getFontSize();
            click(settings.findViewById(R.id.buttonNextA));
            assertEquals(size + 2, factory.getFontSize(), 0);
        }
        Thread.sleep(1600); // the limit toast waits 1.5 s after the last change
        click(settings.findViewById(R.id.buttonNextA));
        waitForToast("字体不能再大了");
        // Shrinking goes on until the size drops below 12 × density. The next tap then has to show
        // the minimum toast and leave the size unchanged.
        while (factory.getFontSize() >= 12 * density) {
            click(settings.findViewById(R.id.buttonPreA));
        }
        Thread.sleep(1600);
        float smallest = factory.getFontSize();
        click(settings.findViewById(R.id.buttonPreA));
        waitForToast("字体不能再小了");
        assertEquals(smallest, factory.getFontSize(), 0);

        // Line spacing grows by 15, so the same page holds fewer lines.
        int lines = page().getLines().size();
        float space = factory.getLineSpace();
        click(settings.findViewById(R.id.buttonLineSpace2));
        assertEquals(space + 15, factory.getLineSpace(), 0);
        assertTrue(page().getLines().size() < lines);

        click(settings.findViewById(R.id.buttonNextLight));
        float light = Config.getInstance().getLight();
        // The window brightness is expected to be Config's light level over 100, so 60 gives 0.6.
        assertEquals(light / 100f, read.getWindow().getAttributes().screenBrightness, 0.001);
        // The third colour swatch is picked; color type 2 is checked against the background after
        // the restart.
        click(((ViewGroup) settings.findViewById(R.id.containerBgColors)).getChildAt(2));
        click(settings.findViewById(R.id.buttonPageMode));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The second item of the page mode dialog is expected to come back as mode 2.
        dialog.getListView().performItemClick(null, 1, 1);
        idle();

        // a new start reads them back
        leave(read);
        // Dropping both singletons makes the reopened reader build them again, so the values have
        // to come from storage.
        clear(Config.class, "config");
        clear(PageFactory.class, "pageFactory");
        read = openReader("101");
        assertEquals(smallest, PageFactory.getInstance().getFontSize(), 0);
        assertEquals(light / 100f, read.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(PageFactory.getInstance().getColorByType(2), ((ColorDrawable) read.findViewById(R.id.readroot).getBackground()).getColor());
        assertEquals(2, Config.getInstance().getPageMode());
    }

    @Test
    public void sizeChangesKeepThePlaceRead() throws Exception {
        ReadActivity read = openReader("101");
        View view = read.findViewById(R.id.bookpage);
        touch(view, view.getWidth() - 10, view.getWidth() - 10);
        long place = page().getBegin();
        showMenu(read);
        click(read, R.id.buttonSetting);
        View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The eight taps cancel out: three sizes up, three down, then line space setting 2 and
        // finally setting 1.
        for (int id : new int[]{R.id.buttonNextA, R.id.buttonNextA, R.id.buttonNextA, R.id.buttonPreA,
                R.id.buttonLineSpace2, R.id.buttonPreA, R.id.buttonPreA, R.id.buttonLineSpace1}) {
            click(settings.findViewById(id));
            // After every change the page shown starts at or before the old place, so re-paging
            // never skips text.
            assertTrue(page().getBegin() <= place);
        }
        // back at the first settings, the same page shows; the next one follows it
        assertEquals(place, page().getBegin());
        // A forward tap from the restored page has to move past place, so paging continues from
        // there.
        touch(view, view.getWidth() - 10, view.getWidth() - 10);
        assertTrue(page().getBegin() > place);
    }

    @Test
    public void progressBadgeShowsOnlyWhileDragging() throws Exception {
        ReadActivity read = openReader("101");
        View view = read.findViewById(R.id.bookpage);
        View badge = read.findViewById(R.id.rl_progress);
        touch(view, view.getWidth() - 10, view.getWidth() - 10);
        // A page turn alone leaves the badge hidden.
        assertEquals(View.GONE, badge.getVisibility());
        showMenu(read);
        View bar = read.findViewById(R.id.sb_progress);
        // A full press, drag and lift on the bar leaves the badge hidden once the finger is up.
        touch(bar, bar.getWidth() * 0.3f, bar.getWidth() * 0.5f, bar.getWidth() * 0.5f);
        assertEquals(View.GONE, badge.getVisibility());
        // pressed and dragged: it shows the place dragged to until the menu closes
        long time = SystemClock.uptimeMillis();
        // No UP follows, so the bar is still being dragged while the badge is checked.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.4f, bar.getHeight() / 2f, 0));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A centre tap closes the menu, which hides the badge.
        showMenu(read);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void readingGuideShowsOnce() throws Exception {
        ReadActivity read = openReader("101");
        // The first open records the guide activity, with the reading guide drawable as its RESID
        // extra.
        Intent guide = shadowOf(read).getNextStartedActivity();
        assertEquals(GuidanceActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(R.drawable.bg_readguidance, guide.getIntExtra("RESID", 0));
        leave(read);
        read = openReader("101");
        // The second open, after leaving, starts nothing, so the fact that the guide was shown
        // outlives the reader.
        assertNull(shadowOf(read).getNextStartedActivity());
    }
}
