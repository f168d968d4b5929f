/*
 * Drives WebFragment pages inside MainActivity and WebActivity under Robolectric and checks the
 * URL each tab's page loads, including the stored app token and the trailing status=new. It also
 * checks what each code a page's script sends through the mobileApp bridge opens: an activity, a
 * fragment over the main screen, or a close. tab clicks a tab and then finds its page in the
 * reader fragment's child manager. loaded reads the last URL from the WebView's shadow. pageCalls
 * invokes the bridge the way a page script would. top reads the fragment that bridge codes put in
 * android.R.id.content.
 */
package com.lorvara.reader.webfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.evrabex.treader.ChapterActivity;
import com.evrabex.treader.CommentActivity;
import com.evrabex.treader.FmReadCommendFrgment;
import com.evrabex.treader.ReadActivity;
import com.evrabex.treader.db.BookList;
import com.lorvara.reader.AppTest;
import com.lorvara.reader.FmcoverFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.LoginActivity;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.R;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.mywalt.WaitChargeActivity;
import com.lorvara.reader.net.JuntHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebFragmentTest extends AppTest {

    /**
     * The empty default means that a test which never logs in expects appToken= followed by
     * nothing.
     */
    private static String token() {
        return JungSharePreference.getInstance().get(JungSharePreference.SP_APP_TOKEN, "");
    }

    /**
     * The click comes first, and the page is then found two managers deep: fragmentMainReader in
     * the activity, then the page id in that fragment's child manager.
     */
    private static Fragment tab(MainActivity main, int tab, int page) {
        click(main, tab);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentMainReader)
                .getChildFragmentManager().findFragmentById(page);
    }

    private static String loaded(WebFragment page) {
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    /** What a page does: window.mobileApp.actionCall(code, json), on the WebView's own thread. */
    private static void pageCalls(WebFragment page, String code, String json) throws InterruptedException {
        // The name must match the window.mobileApp object that page scripts call; the object is
        // then cast to WebFragment.JavaScriptInterface.
        Object bridge = shadowOf(page.getWebView()).getJavascriptInterface("mobileApp");
        // A separate thread stands in for the WebView's own JavaScript thread, which is not the
        // main thread; join makes sure the call has returned before idle() and the test's checks.
        Thread thread = new Thread(() -> ((WebFragment.JavaScriptInterface) bridge).actionCall(code, json));
        thread.start();
        thread.join();
        idle();
    }

    private static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void discoverTabsLoadTheirPagesWithTheTokenAndALinkOpensANewPage() {
        MainActivity main = loginAs("13800000301", "pw301");
        // pages[i] pairs with ids[i]: f01 loads index, f02 loads top and f03 loads category.
        String[] pages = {"/index.html?", "/top.html?", "/category.html?"};
        int[] ids = {R.id.f01, R.id.f02, R.id.f03};
        Fragment discover = tab(main, R.id.textViewTab2, R.id.mainFragment2);
        for (int i = 0; i < ids.length; i++) {
            String url = loaded((WebFragment) discover.getChildFragmentManager().findFragmentById(ids[i]));
            assertTrue(url, url.startsWith(JuntHttpUtils.DOMAIN_H5 + pages[i]) && url.contains("appToken=" + token())
                    && url.endsWith("&status=new"));
        }
        WebView view = ((WebFragment) discover.getChildFragmentManager().findFragmentById(R.id.f01)).getWebView();
        String link = JuntHttpUtils.DOMAIN_H5 + "/book-detail.html?id=2";
        // Calling the client directly stands in for a tap on a link in the page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        idle();
        // For example, DOMAIN_H5 + /book-detail.html?id=2 becomes the same URL + &status=new on a
        // new page on top, with no appToken, unlike the WebActivity URL below.
        assertEquals(link + "&status=new", loaded((WebFragment) top(main)));
    }

    @Test
    public void fishpondTabLoadsTheFishpondPage() {
        MainActivity main = launch(MainActivity.class);
        String url = loaded((WebFragment) tab(main, R.id.textViewTab3, R.id.mainFragment3));
        // The fishpond URL, unlike the POST query in the net tests, carries no currentTime field.
        assertTrue(url, url.startsWith(JuntHttpUtils.DOMAIN_H5 + "/fishpond.html?") && !url.contains("currentTime"));
    }

    @Test
    public void webActivityLoadsItsUrlWithTheTokenAndBackClosesIt() throws Exception {
        MainActivity main = loginAs("13800000302", "pw302");
        // Code 91 takes a path relative to DOMAIN_H5 and opens WebActivity.
        pageCalls((WebFragment) tab(main, R.id.textViewTab3, R.id.mainFragment3), "91", "{\"url\":\"/novel-detail.html?id=1\"}");
        WebActivity web = follow(main, WebActivity.class);
        WebFragment page = (WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.webfragment);
        // For example, /novel-detail.html?id=1 becomes
        // DOMAIN_H5/novel-detail.html?id=1&appToken=<token>&status=new.
        assertEquals(JuntHttpUtils.DOMAIN_H5 + "/novel-detail.html?id=1&appToken=" + token() + "&status=new", loaded(page));
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void anOutsidePageALinkLeadsToGetsNoBridgeAction() throws Exception {
        MainActivity main = launch(MainActivity.class);
        WebFragment page = (WebFragment) tab(main, R.id.textViewTab3, R.id.mainFragment3);
        // The page's own client leaves a link to the WebView, which loads it in place.
        page.getWebView().loadUrl("http://outside.example/page.html");
        pageCalls(page, "log", "{}");
        pageCalls(page, "91", "{\"url\":\"/x.html?id=3\"}");
        // Neither the login code nor code 91 starts anything from the outside page, though both
        // start activities from the app's own page in the next test.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bridgeCodesDoWhatTheyName() throws Exception {
        MainActivity main = launch(MainActivity.class);
        WebFragment page = (WebFragment) tab(main, R.id.textViewTab3, R.id.mainFragment3);

        // Code 1 with a novelId puts FmcoverFragment on top and also yields an intent naming
        // MainActivity.
        pageCalls(page, "1", "{\"novelId\":\"2\"}");
        waitFor(() -> top(main) instanceof FmcoverFragment);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        pageCalls(page, "2", "{\"novelId\":\"1\",\"novelName\":\"山间灯火\",\"chapterId\":\"102\",\"chapterName\":\"第二章 旧书\"}");
        // The read screen starts later, not during pageCalls, so the test waits for the intent to
        // appear before taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // With a chapterId, the BookList handed to ReadActivity carries that id, here 102.
        assertEquals(102, ((BookList) read.getSerializableExtra("bookList")).getId());
        pageCalls(page, "2", "{\"novelId\":\"1\",\"novelName\":\"山间灯火\"}");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Without a chapterId the BookList id is 101, a value that is not in the JSON sent.
        assertEquals(101, ((BookList) shadowOf(main).getNextStartedActivity().getSerializableExtra("bookList")).getId());

        pageCalls(page, "3", "{\"novelId\":\"1\",\"chapterId\":\"102\"}");
        Intent directory = shadowOf(main).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), directory.getComponent().getClassName());
        // The novel id travels as the string "1" under novel_id; the chapterId in the JSON is not
        // checked.
        assertEquals("1", directory.getStringExtra("novel_id"));

        pageCalls(page, "11", "{\"novelId\":\"1\",\"novelName\":\"山间灯火\"}");
        Intent novelComments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), novelComments.getComponent().getClassName());
        assertEquals("novel", novelComments.getStringExtra("modules"));
        pageCalls(page, "13", "{\"bookId\":\"9\",\"novelName\":\"书单\"}");
        // Code 11 uses the novel comment module and code 13 (keyed by bookId) uses the book one;
        // both open CommentActivity.
        assertEquals("book", shadowOf(main).getNextStartedActivity().getStringExtra("modules"));

        pageCalls(page, "88", "{}");
        Intent charge = shadowOf(main).getNextStartedActivity();
        // The charge intent is checked by resolving it through the package manager rather than
        // reading its component.
        assertEquals(WaitChargeActivity.class.getName(),
                main.getPackageManager().resolveActivity(charge, 0).activityInfo.name);

        pageCalls(page, "log", "{}");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Broken JSON must show a non-empty toast and change nothing: the cover fragment from code
        // 1 is still on top.
        pageCalls(page, "1", "{novelId:");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);
        assertTrue(top(main) instanceof FmcoverFragment);

        // Back pops the cover; the About item then puts a WebFragment on top, and code 99 there
        // removes it, leaving the container empty.
        main.onBackPressed();
        idle();
        click(main, R.id.textViewTab4);
        click(main, R.id.itemMyAbout);
        pageCalls((WebFragment) top(main), "99", "{}");
        assertEquals(null, top(main));

        click(main, R.id.textViewTab3);
        pageCalls(page, "12", "{\"chapterId\":\"101\",\"novelName\":\"山间灯火\",\"chapterName\":\"第一章 回乡\"}");
        // Code 12 with a chapterId puts FmReadCommendFrgment on top.
        assertTrue(top(main) instanceof FmReadCommendFrgment);

        pageCalls(page, "91", "{\"url\":\"/x.html?id=3\"}");
        WebActivity web = follow(main, WebActivity.class);
        pageCalls((WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.webfragment), "99", "{}");
        // Inside WebActivity, code 99 finishes the whole activity instead of popping a fragment.
        assertTrue(web.isFinishing());
    }
}
