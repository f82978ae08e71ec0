package com.zaltatro.android.app.msgchat;

/**
 * The presenter of a chat page, which ChatBaseFragment hands its page events on to.
 */
public interface ChatPresenter {

    /** The chat page came to the front again. */
    void onFragmentResume();

    /** The app's skin changed; the presenter redraws what it shows. */
    void onSkinChanged();
}
