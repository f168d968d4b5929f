/*
 * Checks the app shell without logging in: the bottom bar of MainActivity, and the 我的 tab as a
 * logged-out user sees it. TABS and PAGES are parallel arrays, so index i of one is the tab button
 * and index i of the other is the child fragment that tab shows.
 */
package com.lorvara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.webfragment.WebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShellTest extends AppTest {

    private static final int[] TABS = {R.id.textViewTab1, R.id.textViewTab2, R.id.textViewTab3, R.id.textViewTab4};
    private static final int[] PAGES = {R.id.mainFragment1, R.id.mainFragment2, R.id.mainFragment3, R.id.mainFragment4};

    @Test
    public void startsOnTheBookshelfAndTheBottomBarSwitchesTabs() {
        MainActivity activity = launch(MainActivity.class);
        FragmentManager tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMainReader)
                .getChildFragmentManager();
        // Index 0 is the start state and needs no click. For each tab, exactly the page with the
        // same index must be a visible fragment with a shown view, and every other page must not
        // be.
        for (int shown = 0; shown < TABS.length; shown++) {
            if (shown > 0) {
                click(activity, TABS[shown]);
            }
            for (int i = 0; i < PAGES.length; i++) {
                Fragment page = tabs.findFragmentById(PAGES[i]);
                // The message names the tab and page, so a failed assertion reports which pair it
                // was.
                assertEquals("tab " + shown + ", page " + i, i == shown, page.isVisible() && page.getView().isShown());
            }
        }
    }

    @Test
    public void mineLoggedOutAsksForLoginOpensLoginAndAbout() {
        MainActivity activity = launch(MainActivity.class);
        click(activity, R.id.textViewTab4);

        // A page that needs login only toasts login_error and puts no fragment on
        // android.R.id.content.
        click(activity, R.id.itemMyMessage);
        assertEquals(activity.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));

        click(activity, R.id.linearLayout);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.itemMyAbout);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(top instanceof WebFragment);
        String url = shadowOf(((WebFragment) top).getWebView()).getLastLoadedUrl();
        // The url is passed as the message, so a failed prefix check prints the url actually
        // loaded.
        assertTrue(url, url.startsWith(JuntHttpUtils.DOMAIN_H5_ABOUT));
        assertFalse(top.isHidden());
    }
}
