/*
 * Drives the MV comment editing bar on top of CommentInputBase: it finds the edit layout and a
 * cover view inside the given parent. The cover is shown while input is active, so a tap outside
 * the field hides the keyboard. A reply target chosen with setReplyTarget turns the hint into a
 * reply prompt, and onShowInput and setupEditText fall back to default hints only when no target
 * is set. reset and release both drop the reply target, and release also drops the edit layout.
 */
package com.zaltatro.android.mv.comment;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.android.app.common.comment.widget.CmtInputAreaBGView;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.viper.R;

/**
 * MV 评论编辑栏
 */
public class MVCommentInputBar extends CommentInputBase {

    /**
     * Comment being replied to, or null for a top-level comment.
     */
    private MVComment replyTarget;

    /**
     * 评论编辑栏
     */
    private View editLayout;
    private View coverView;

    public MVCommentInputBar(Activity activity, ViewGroup parent) {
        super(activity, parent);

        // The parent must contain both the cover and the edit layout views; the cover starts
        // hidden.
        coverView = parent.findViewById(R.id.mv_edit_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        editLayout = parent.findViewById(R.id.mv_editLayout);
        if(editLayout instanceof CmtInputAreaBGView){
            ((CmtInputAreaBGView)editLayout).setShowBlur(true);
        }
        setCoverVisible(false);
    }

    public void showEditLayout() {
        editLayout.setVisibility(View.VISIBLE);
        //隐藏cover
        setCoverVisible(false);
    }

    public void hideEditLayout() {
        editLayout.setVisibility(View.GONE);
        //隐藏cover
        setCoverVisible(false);
    }

    /**
     * Returns 0 once release has cleared the layout, and also while the layout has not yet been
     * measured.
     */
    public int getEditLayoutHeight() {
        return editLayout == null ? 0 : editLayout.getHeight();
    }

    /**
     * Queues the action on the edit layout's message queue, so it runs after work already queued
     * there, such as a pending layout pass.
     */
    public void postOnEditLayout(Runnable action) {
        editLayout.post(action);
    }

    /**
     * A target sets a reply hint built from its user name; null restores the default hint string.
     */
    public void setReplyTarget(MVComment comment) {
        this.replyTarget = comment;
        if (comment != null) {
            setHint("回复" + comment.userName + ":");
        } else {
            setHint(R.string.mv_comment_edit_hint);
        }
    }

    @Override
    public MVComment getReplyTarget() {
        return replyTarget;
    }

    /**
     * Clickable and focusable follow visibility, so the hidden cover never catches touches or
     * focus meant for the views below it.
     */
    private void setCoverVisible(boolean visible) {
        coverView.setClickable(visible);
        coverView.setFocusable(visible);
        coverView.setFocusableInTouchMode(visible);
        if (visible) {
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the focused view's window token; when nothing has focus the keyboard is left as it is.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            View v = activity.getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * The base reset runs first and then the reply target is dropped, so the next comment is
     * top-level unless a new target is set.
     */
    @Override
    protected void reset() {
        super.reset();
        clearReplyTarget();
    }

    @Override
    public void clearReplyTarget(){
        replyTarget = null;
    }

    @Override
    protected void onShowInput() {
        super.onShowInput();
        //显示cover
        setCoverVisible(true);
        // Only the no-target case resets the hint, keeping any reply hint set by setReplyTarget.
        if (replyTarget == null) {
            editText.setHint(R.string.mv_comment_edit_hint);
        }
    }

    @Override
    protected void onHideInput() {
        super.onHideInput();
        //隐藏cover
        setCoverVisible(false);
    }

    /**
     * Forces a single-line field; the hint set here is replaced in onShowInput by the string
     * resource while there is still no target.
     */
    @Override
    protected void setupEditText() {
        if (editText == null) {
            return;
        }
        editText.setMinLines(1);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (getReplyTarget() == null) {
            editText.setHint("优质评论将会优先展示");
        }

        editText.requestLayout();
    }

    @Override
    protected void onSubmit(String content) {
        super.onSubmit(content);

        clearInput();
    }

    /**
     * Only showing is handled; false leaves the keyboard as it is.
     */
    public void setKeyboardVisible(boolean visible) {

        if (visible) {
            showKeyboard();
        }
    }

    @Override
    public void release() {
        super.release();

        editLayout = null;
        replyTarget = null;
    }

    public void setInputBarVisible(boolean isShow) {
        if (inputLayout == null)
            return;
        if (isShow)
            inputLayout.setVisibility(View.VISIBLE);
        else
            inputLayout.setVisibility(View.GONE);
    }
}
