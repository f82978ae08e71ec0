package com.zaltatro.android.app.flexowebview;

import android.content.Intent;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.web.WebUrlUtils;

/**
 * Creates the FlexoWebLogic of a web fragment and hands it the fragment's lifecycle, activity
 * results and bridge commands.
 */
public class KugouLogicWebLogicProxy {
    private final FlexoWebLogic webLogic;

    public KugouLogicWebLogicProxy(DelegateFragment fragment, WebUrlUtils urlHelper) {
        this.webLogic = new FlexoWebLogic(urlHelper, fragment);
    }

    public FlexoWebLogic getWebLogic() {
        return webLogic;
    }

    /** Sets the logic's public enabled flag. */
    public void setEnabled(boolean enabled) {
        webLogic.enabled = enabled;
    }

    /** Called as the host fragment is created: the logic registers its receivers and web delegate. */
    public void onPause() {
        webLogic.onStart();
    }

    /** Called as the host fragment is destroyed: the logic releases what onPause started. */
    public void onResume() {
        webLogic.onStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        webLogic.onActivityResult(requestCode, resultCode, data);
    }

    /** A bridge call that carries JSON data; returns the logic's answer for the page. */
    public String dispatchCommand(int command, String json) {
        return webLogic.handleCommand(command, json);
    }

    /** A bridge call with only a command code; returns the logic's answer for the page. */
    public String dispatchSimpleCommand(int command) {
        return webLogic.dispatchCommand(command);
    }
}
