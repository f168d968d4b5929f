/*
 * Loads the base chapter list from the chapter-list endpoint.
 */
package com.evrabex.treader;

import com.lorvara.reader.net.JuntHttpUtils;

public class FmChapterListFragment extends FmChapterListBaseFragment {
    @Override
    protected String getURL() {
        return JuntHttpUtils.URL_NOVAL_CHAPTER_LIST;
    }
}
