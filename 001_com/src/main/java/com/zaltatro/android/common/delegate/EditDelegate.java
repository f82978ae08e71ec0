package com.zaltatro.android.common.delegate;

/**
 * The edit-mode side of a song list page. The page's edit callbacks themselves go through
 * EditModeDelegate.EditModeCallback; Callback marks a page that hosts an edit mode.
 */
public class EditDelegate {

    public interface Callback {
    }
}
