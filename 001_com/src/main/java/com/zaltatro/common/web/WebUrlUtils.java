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
}
