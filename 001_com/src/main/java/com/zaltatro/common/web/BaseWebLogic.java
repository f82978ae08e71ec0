package com.zaltatro.common.web;

import android.content.Intent;

/**
 * The logic behind a web page: it answers the commands that the page's script sends over the
 * bridge and follows the hosting fragment's life. The page (the WebUrlUtils that loads URLs and
 * "javascript:" calls) is given once and stands under the three names its logic uses: webCallback
 * for answers to commands, webView for script calls and webHost for the page's own frame.
 */
public abstract class BaseWebLogic implements WebDelegate {

    protected final WebUrlUtils webCallback;
    protected final WebUrlUtils webView;
    protected final WebUrlUtils webHost;

    public BaseWebLogic(WebUrlUtils page) {
        this.webCallback = page;
        this.webView = page;
        this.webHost = page;
    }

    /** A bridge command that carries JSON data; returns the answer for the page. */
    @Override
    public abstract String handleCommand(int command, String json);

    /** A bridge command with only its code; returns the answer for the page. */
    @Override
    public abstract String dispatchCommand(int command);

    /** The hosting fragment is created: the logic takes up what it listens to. */
    public abstract void onStart();

    /** The hosting fragment goes: the logic lets go of what onStart took up. */
    public abstract void onStop();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
