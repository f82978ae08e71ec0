/*
 * A send button that drops to 0.3 alpha whenever it is pressed, focused, selected or disabled, and
 * shows at full opacity only when enabled and in none of those states.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.app.msgchat.skin.ChatSendMsgSkinButton;

public class CommentSendMsgSkinButton extends ChatSendMsgSkinButton {
    public CommentSendMsgSkinButton(Context context) {
        super(context);
    }

    public CommentSendMsgSkinButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CommentSendMsgSkinButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Recomputed on each drawable state change, after the parent has handled it.
        setAlpha((!isPressed() && !isFocused() && !isSelected() && isEnabled()) ? 1.0f : 0.3f);
    }
}
