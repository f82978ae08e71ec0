package com.zaltatro.android.common.delegate;

import com.zaltatro.framework.musicfees.prompt.FeeSongPromptEvent;
import com.zaltatro.framework.musicfees.prompt.FeeSongPromptMgr;

import de.greenrobot.event.EventBus;

/**
 * Tells the user, on the page in front, that downloads of fee songs have finished: the prompt that
 * FeeSongPromptMgr starts when they finish is shown once, as soon as a page with this delegate is
 * (or comes) in front.
 */
public class DownFeeSongFinishDelegate extends BaseDelegate {

    private boolean inFront;

    public DownFeeSongFinishDelegate(DelegateFragment fragment) {
        super(fragment);
    }

    public void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(FeeSongPromptEvent event) {
        if (inFront) {
            showPrompt();
        }
    }

    public void onResume() {
        inFront = true;
        showPrompt();
    }

    public void onFragmentResume() {
        onResume();
    }

    public void onPause() {
        inFront = false;
    }

    public void onFragmentPause() {
        inFront = false;
    }

    public void onDestroyView() {
        inFront = false;
        EventBus.getDefault().unregister(this);
    }

    private void showPrompt() {
        FeeSongPromptMgr.FeeSongPrompt prompt = FeeSongPromptMgr.getInstance().getPrompt();
        if (prompt != null && fragment.isAdded()) {
            // The prompt carries its message under the name hash.
            fragment.showToast(prompt.getHash());
            FeeSongPromptMgr.getInstance().clearPrompt();
        }
    }
}
