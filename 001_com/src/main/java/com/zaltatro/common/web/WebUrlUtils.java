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
}
