package com.zaltatro.common.web;

/**
 * The page that hosts a web view, as the web logic, menus and play helpers drive it.
 */
public interface WebUrlUtils {
    /** Loads a URL, or runs a "javascript:" call, in the page's web view. */
    void loadUrl(String url);

    void reload();

    /** Goes one step back in the web history; false when none remains. */
    boolean goBack();

    /** Lays the page over the whole screen, status bar included. */
    void enterFullScreen();

    void exitFullScreen();

    /** Hides or shows the page's title bar, and shows or hides its back arrow. */
    void setTitleBar(boolean hide, boolean showArrow);

    /** Paints the title bar in an ARGB colour. */
    void setTitleBarColor(int color);

    /** Colours the title text in an ARGB colour. */
    void setTitleFontColor(int color);

    /** The pager holding the page changed its scroll state (0 idle, 1 dragging, 2 settling). */
    void onStateChanged(int state);

    /** Whether the page's content can scroll now, and whether that is judged from its bottom. */
    void onScrollStateChanged(boolean canScroll, boolean isFromBottom);

    /** The title bar over the page took a new alpha, 0 to 255. */
    void onAlphaChanged(int alpha);

    /** The page became the one its pager shows. */
    void onPageVisible();

    /** The page stopped being the one its pager shows. */
    void onPageInvisible();

    /** A url the page opens instead of its argument url; null for none. */
    String getCustomUrl();

    /** The page's web view. */
    com.tencent.smtt.sdk.WebView getWebView();
}
