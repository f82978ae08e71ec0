/*
 * Static helpers that point the comment input at a reply: they set a hint naming the author being
 * answered and move focus to the input, and two of them also open the soft keyboard or uncheck the
 * host's check box. None keeps state between calls.
 */
package com.zaltatro.android.app.common.comment;

import android.app.Activity;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.BaseKeyboardDelegate;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 评论输入的工具
 * @see CommentEntity
 * @see EditText
 */
public final class CommentInputHelper {

    /**
     * 打开回复输入
     */
    public static void openReplyInput(Activity activity, EditText input, @Nullable String userName) {
        if (input == null) {
            return;
        }
        // A null name still gives the prefix and colon, with nothing between them.
        input.setHint("回复" + (userName == null ? "" : userName) + ":");
        input.requestFocus();
        DisplayUtils.showSoftInput(activity, input);
    }

    public static void updateEntityHint(CommentEntity commentEntity, int mode, EditText input) {
        // Only mode 1 gets the author hint; the input is not checked here, so it must be non-null.
        if ((commentEntity == null) || (mode != 1)) {
            return;
        }
        input.setHint("回复 " + commentEntity.userName + ":");
    }

    public static void requestInputFocus(EditText input) {
        if (input == null) {
            return;
        }
        // The input is made focusable first so the focus request can take effect; an input that
        // already has focus is left alone.
        if (!input.isFocused()) {
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            input.requestFocus();
        }
    }

    public static void bindReplyEntity(BaseKeyboardDelegate host, EditText input, CommentEntity commentEntity) {
        if ((host == null) || (input == null)) {
            return;
        }
        if (commentEntity != null) {
            input.setHint("回复 " + commentEntity.userName + ":");
            input.requestFocus();
        }
        // The check box is cleared even when no entity is given.
        host.setCheckBoxChecked(false);
    }

}
