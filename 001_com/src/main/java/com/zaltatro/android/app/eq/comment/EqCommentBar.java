/*
 * Extends the shared comment input bar for the sound-effect comment pages with an attachment
 * button and an attachment path that goes out with each comment. loadComments puts the button into
 * the footer. Clicking it either shows a toast or opens UploadSelectFileFragment with the current
 * path. A chosen path comes back through onViperPathEvent. Both send buttons go through
 * sendComment to EqCommentPresenter.send. updateCheckBoxState, onViperPathEvent and bindListeners
 * all use attachmentButton, so they must run after loadComments has created it, or they throw a
 * NullPointerException.
 */
package com.zaltatro.android.app.eq.comment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentStateHolder;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.eq.event.ViperPathEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class EqCommentBar extends CommentKeyboardDelegate {
    private EqCommentAttachmentUploadBtn attachmentButton;
    /**
     * Path of the chosen sound-effect file, or null; it is sent with every comment and given to
     * the picker as its starting selection.
     */
    private String attachmentPath;
    /**
     * Controls whether the attachment button opens the picker and is set only by
     * updateCheckBoxState. It is separate from the button's ready look, which follows whether a
     * path is set.
     */
    private boolean attachmentReady = false;
    private EqCommentsListFragment listFragment;

    public interface OnSendListener extends CommentKeyboardDelegate.SendListener {
        void onSend(CommentEntity commentEntity, String str, String str2, int i);
    }

    public EqCommentBar(Activity activity, EqCommentsListFragment eqCommentsListFragment, ViewGroup viewGroup) {
        super(activity, viewGroup);
        this.listFragment = eqCommentsListFragment;
    }

    @Override
    protected CommentStateHolder.Presenter cancelRequests() {
        return new EqCommentPresenter(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bottom_btn_send) {
            // The bottom send button sends only in mode 4; in any other mode the click falls
            // through to the base class.
            if (this.mode == 4) {
                sendComment(0);
                return;
            }
        } else if (id == R.id.btn_send) {
            sendComment(0);
            return;
        }
        super.onClick(view);
    }

    /**
     * With a submit callback set, sending waits for its result and reads the text only then;
     * without one, the text is sent at once. Both paths cast presenter to EqCommentPresenter, the
     * type cancelRequests returns.
     */
    private void sendComment(final int i) {
        if (this.submitCallback != null) {
            this.submitCallback.onSubmit(new LoginCallback() {
                @Override
                public void onResult(Object result) {
                    String obj = EqCommentBar.this.inputEditText.getEditableText().toString();
                    ((EqCommentPresenter) EqCommentBar.this.presenter).send(obj, EqCommentBar.this.attachmentPath, i);
                }
            });
            return;
        }
        ((EqCommentPresenter) this.presenter).send(this.inputEditText.getEditableText().toString(), this.attachmentPath, i);
    }

    @Override
    protected void loadComments() {
        super.loadComments();
        // Insert the attachment button just before the send button
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        // Wrap-sized and vertically centred, with 18dp of margin on the left and 6dp on the right.
        layoutParams.gravity = 16;
        int dpToPx = DisplayUtils.dpToPx(this.activity.getBaseContext(), 18.0f);
        int dpToPx2 = DisplayUtils.dpToPx(this.activity.getBaseContext(), 6.0f);
        layoutParams.leftMargin = dpToPx;
        layoutParams.rightMargin = dpToPx2;
        this.attachmentButton = new EqCommentAttachmentUploadBtn(this.activity.getBaseContext());
        this.attachmentButton.setId(R.id.viper_comment_upload);
        // Starts in the no-path look until onViperPathEvent receives a non-empty path.
        this.attachmentButton.setAttachmentReady(false);
        LinearLayout linearLayout = (LinearLayout) this.rootView.findViewById(R.id.short_footerbar);
        View findViewById = this.rootView.findViewById(R.id.btn_send);
        linearLayout.addView(this.attachmentButton, linearLayout.indexOfChild(findViewById), layoutParams);
        View.OnClickListener uploadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EqCommentBar.this.listFragment.getContext(), EasyTraceIds.AX));
                // The tap is traced even when locked; with attachmentReady false only a toast
                // appears and the picker never opens.
                if (!EqCommentBar.this.attachmentReady) {
                    EqCommentBar.this.listFragment.showToast("更多帖子可解锁音效上传");
                    return;
                }
                Bundle bundle = new Bundle();
                // The picker uses key_selected both as its first selection and as the baseline it
                // compares against before leaving.
                bundle.putString("key_selected", EqCommentBar.this.attachmentPath);
                EqCommentBar.this.listFragment.startFragment(UploadSelectFileFragment.class, bundle);
            }
        };
        this.attachmentButton.setOnClickListener(uploadClickListener);
    }

    public void updateCheckBoxState(boolean z) {
        // Changes only the click gate and the activated look, not the stored path.
        this.attachmentReady = z;
        this.attachmentButton.setActivatedState(this.attachmentReady);
    }

    public void onViperPathEvent(ViperPathEvent viperPathEvent) {
        this.attachmentPath = viperPathEvent.path;
        // A null or empty path, as posted when the picker confirms with nothing selected, marks
        // the button as having no attachment.
        this.attachmentButton.setAttachmentReady(!TextUtils.isEmpty(this.attachmentPath));
    }

    public void bindListeners() {
        // Drops the attachment, so the next comment is sent without one.
        this.attachmentPath = null;
        this.attachmentButton.setAttachmentReady(false);
    }

    @Override
    protected Drawable onIllegalContent() {
        return SkinColors.createTransparentBg(this.listFragment.getContext());
    }

    @Override
    protected Drawable onUnderReview() {
        return SkinColors.createTransparentRoundBg(this.listFragment.getContext());
    }

    // Fixed hint and text colours on the sound-effect pages, which do not follow the skin.
    @Override
    protected int getHintColor() {
        return Color.GRAY;
    }

    @Override
    protected int getTextColor() {
        return -10066330;
    }

    @Override
    protected String onReplySuccess() {
        return "期待您的留言";
    }

    @Override
    protected String onReplyStarted() {
        return "优质帖子将会优先展示";
    }
}
