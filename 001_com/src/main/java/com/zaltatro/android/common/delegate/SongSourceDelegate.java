package com.zaltatro.android.common.delegate;

/**
 * The source of the songs a page lists: the page's path (the path that led to the page and its own
 * title), which the page passes on as the source of the songs it searches for or plays.
 */
public class SongSourceDelegate extends BaseDelegate {

    private String pagePath;

    public SongSourceDelegate(DelegateFragment fragment) {
        super(fragment);
    }

    /** Takes the page's path once its title bar is set up. */
    public void init() {
        pagePath = fragment.getSourcePath();
    }

    public String getPagePath() {
        return pagePath != null ? pagePath : fragment.getSourcePath();
    }
}
