/*
 * Loads chapters from the bookmark endpoint and returns an empty chapter id for every position.
 */
package com.evrabex.treader;

import com.lorvara.reader.net.JuntHttpUtils;

public class FmChapterListBookmarkFragment extends FmChapterListBaseFragment {
    @Override
    protected String getURL() {
        return JuntHttpUtils.URL_NOVAL_CHAPTER_MARKER;
    }

    @Override
    public String getChapterID(int position) {
        return "";
    }
}
