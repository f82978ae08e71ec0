package com.zaltatro.android.app.flexowebview;

/**
 * A web page that the page's own script drives further: it may ask to show or hide the playing
 * bar, and it keeps the extra parameters that its logic hands over between calls.
 */
public abstract class AbsFlexoLogicFragment extends AbsBaseFlexoWebFragment {

    private Object extraParams;

    /** Loads a URL, or runs a "javascript:" call, in the web view. */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** The page asks to show ({"state":1}) or hide the playing bar. */
    public void onPlayingBarState(String json) {
    }

    /** Shows the error page in place of the web page. */
    protected void showErrorState() {
        showErrorPage();
    }

    @Override
    public void setExtraParams(Object obj) {
        extraParams = obj;
    }

    /** The page logic's crop width and height (the only extra its logic hands over); null when none was set. */
    public int[] getExtraParams() {
        return extraParams instanceof int[] ? (int[]) extraParams : null;
    }
}
