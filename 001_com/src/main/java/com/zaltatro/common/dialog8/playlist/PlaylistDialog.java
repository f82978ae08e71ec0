package com.zaltatro.common.dialog8.playlist;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.dialog8.BottomDialog;

/**
 * A bottom dialog about a song or a playlist: its title (initLayout), its content views
 * (createContentViews) and its options. onDialogReady runs once, when the dialog is first shown.
 */
public abstract class PlaylistDialog extends BottomDialog {
    private boolean ready;

    public PlaylistDialog(Context context) {
        super(context);
    }

    @Override
    protected View[] createBodyViews() {
        return createContentViews();
    }

    /**
     * The content under the title. Called from the constructor, before the subclass's own fields
     * are initialized.
     */
    protected View[] createContentViews() {
        return null;
    }

    /** The title view that createTitleView made. */
    protected View getTitleView() {
        return getCustomContent();
    }

    /** The first of the views that createContentViews made. */
    protected View getContentView() {
        return getBodyContent();
    }

    /** The views are in place and the dialog is about to show for the first time. */
    protected void onDialogReady() {
    }

    @Override
    public void show() {
        if (!ready) {
            ready = true;
            onDialogReady();
        }
        super.show();
    }
}
