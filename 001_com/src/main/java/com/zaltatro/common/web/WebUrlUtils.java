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

    /** The page can take calls: its web view is there. */
    default boolean isReady() {
        return getWebView() != null;
    }

    /** Command 126 from the page's script: no handler known for it; it is left unhandled. */
    default void handleCmd126(String json) {
    }

    /** Command 128: the page's state changed, {"state":1} lays it over the whole screen, any other state leaves it. */
    default void handleCmd128(String json) {
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            org.json.JSONObject object = new org.json.JSONObject(json);
            if (!object.has("state")) {
                return;
            }
            if (object.getInt("state") == 1) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /** Command 213: no handler known for it; it is left unhandled. */
    default void handleCmd213(String json) {
    }

    /** Command 214: no handler known for it; it is left unhandled. */
    default void handleCmd214(String json) {
    }

    /** Command 702: no handler known for it; it is left unhandled. */
    default void handleCmd702(com.zaltatro.android.common.delegate.DelegateFragment fragment, String json) {
    }

    /** Command 703: no handler known for it; it is left unhandled. */
    default void handleCmd703(com.zaltatro.android.common.delegate.DelegateFragment fragment, String json) {
    }

    /**
     * The play state for the page (command 122 without data): "status" 1 playing, 4 paused by the
     * user, 3 buffering, 5 nothing to play, 2 otherwise, with the current song's "hash", as the web
     * logic tells the page of play state changes.
     */
    default String getPlayStatus() {
        String status;
        if (com.zaltatro.framework.service.util.PlaybackServiceUtil.isPlaying()) {
            status = "1";
        } else if (com.zaltatro.framework.service.util.PlaybackServiceUtil.isPausedByUser()) {
            status = "4";
        } else if (com.zaltatro.framework.service.util.PlaybackServiceUtil.isBuffering()) {
            status = "3";
        } else if (com.zaltatro.framework.service.util.PlaybackServiceUtil.getCurrentWrapper() == null) {
            status = "5";
        } else {
            status = "2";
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("status", status);
            json.put("hash", com.zaltatro.framework.service.util.PlaybackServiceUtil.getCurrentHash());
            return json.toString();
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    /** Data the page keeps for its script (command 20010); a page that keeps none answers "". */
    default String getPageData() {
        return "";
    }

    /** Drops the data the page keeps for its script (command 20011). */
    default void clearPageData() {
    }
}
