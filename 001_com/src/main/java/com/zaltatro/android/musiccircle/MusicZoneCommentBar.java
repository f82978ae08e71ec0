package com.zaltatro.android.musiccircle;

import android.app.Activity;
import android.view.ViewGroup;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The comment input bar of a music-zone post's detail page: the common comment input, with a
 * comment to answer, the keyboard opened on demand, and the skin applied again when it changes.
 */
public class MusicZoneCommentBar extends CommentKeyboardDelegate {

    public MusicZoneCommentBar(Activity activity, ViewGroup view) {
        super(activity, view);
    }

    /** The bar starts as a plain input with its send button beside it and no comment answered. */
    public void init() {
        setInputMode(0);
        clearInput();
        onLikeChanged(false);
    }

    public boolean isKeyboardShowing() {
        return isInputShowing();
    }

    public void hideKeyboard() {
        if (activity != null && inputEditText != null) {
            DisplayUtils.hideSoftInput(activity, inputEditText);
        }
    }

    /** The next send answers this comment. */
    public void setReplyComment(CommentEntity entity) {
        loadDetail(entity);
    }

    public void showKeyboardDelayed(long delayMillis) {
        if (inputEditText == null) {
            return;
        }
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page may have released the bar in the meantime.
                if (activity != null) {
                    showKeyboard();
                }
            }
        }, delayMillis);
    }

    public void updateSkin() {
        finishLoading();
    }
}
