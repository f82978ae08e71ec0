package com.zaltatro.android.netmusic.discovery.flow.ui;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * A web page of the discovery flow; the page's command 211 asks it to show the flow anew.
 */
public class FlowWebFragment extends KGFelxoWebFragment {

    /** Loads the page again, so that it shows the current flow. */
    public void refreshFlow() {
        reload();
    }
}
