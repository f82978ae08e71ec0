/*
 * Drives a comment input bar. It finds the edit text, send buttons, checkbox and tips text under a
 * given root view, resizes the edit text as focus changes, and passes the typed text to a
 * SendListener. Two ints steer it. inputMode picks the hints and whether the box grows to three
 * lines. sendMode picks which send button reacts, whether the bottom bar, checkbox and character
 * count are used, and which comment counts as the reply target. Focus and reply calls swap between
 * the inline send button and the bottom send bar, and clearing the input drops the reply target.
 */
package com.zaltatro.android.msgcenter.tab;

import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCheckBoxWithSameColor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class CommentInputDelegate extends CommentInputBase implements View.OnClickListener {
    private static final String TAG = "a";
    /**
     * 1 gives comment-style hints. 3 gives barrage hints and grows the box to three lines on
     * focus. Any other value gives barrage hints only.
     */
    private int inputMode = 1;
    private boolean clearable = true;
    /**
     * 输入框可用性
     */
    private boolean inputEnabled;
    /**
     * 发送按钮
     */
    private Button sendButton;
    /**
     * 键盘占位的View
     */
    private View keyboardSpace;
    /**
     * 键盘占位的View布局参数
     */
    private ViewGroup.LayoutParams keyboardSpaceParams;
    /**
     * 需要模拟回复的目标评论
     */
    private CommentEntity replyTo;
    /**
     * 发送控件模式
     */
    private int sendMode = 0;
    /**
     * 设置默认回复的对象, 当sendMode=1时,排除replyTo==null时
     * currentEntity==defaultReplyEntity
     */
    private CommentEntity defaultReplyEntity;
    /**
     * setBottomVisible always shows or hides this bar opposite to sendButton, so only one of the
     * two send controls is visible at a time.
     */
    private View bottomSendLayout;
    private Button bottomSendButton;// 底部发送按钮

    private View checkBoxContainer;
    private SkinCheckBoxWithSameColor checkBox;
    private TextView tipsText;
    private SendListener sendListener;

    public CommentInputDelegate(AbsFrameworkFragment fragment, ViewGroup rootView) {
        super(fragment, rootView);

        // findViews must run first because bindClickListeners sets listeners on the views it looks
        // up. findViews ends with applySkin, which uses inputEditText, so that field must already
        // be set at this point.
        findViews();
        bindClickListeners();
    }

    private void findViews() {
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        keyboardSpace = rootView.findViewById(R.id.footer_keyboard_space);
        keyboardSpaceParams = keyboardSpace.getLayoutParams();

        bottomSendLayout = rootView.findViewById(R.id.kg_comment_bottom_send);
        bottomSendButton = (Button) bottomSendLayout.findViewById(R.id.bottom_btn_send);
        checkBoxContainer = bottomSendLayout.findViewById(R.id.kg_comment_checkbox);
        checkBox = (SkinCheckBoxWithSameColor) bottomSendLayout.findViewById(R.id.checkBox);
        tipsText = ((TextView) bottomSendLayout.findViewById(R.id.kg_text_tips));
        applySkin();
    }

    @Override
    public EmoticonsEditText initEditText() {
        inputEditText = (EmoticonsEditText) rootView.findViewById(R.id.comment_input_edittext);
        inputEditText.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                if (DebugLog.isDebug)
                    DebugLog.log(TAG, "onTextChanged:" + content);
                // Both buttons are disabled while the text is empty, so neither can send an empty
                // comment. sendComment itself does no emptiness check.
                sendButton.setEnabled(!TextUtils.isEmpty(content));
                bottomSendButton.setEnabled(!TextUtils.isEmpty(content));
                // The count hint only changes in sendMode 4; other modes return from
                // updateTextCount without doing anything.
                updateTextCount(content);
            }
        });
        return inputEditText;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    public void focusInput() {
        // The focusable flags and the focus request are applied only when the box lacks focus. The
        // delayed keyboard request runs on every call.
        if (!inputEditText.isFocused()) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
        }
        showKeyboard();
    }

    @Override
    public void setSendMode(int mode) {
        this.sendMode = mode;
    }

    private void bindClickListeners() {
        sendButton.setOnClickListener(this);
        bottomSendButton.setOnClickListener(this);
        checkBoxContainer.setOnClickListener(this);
    }

    private void setMultiLineInput() {
        if (DebugLog.isDebug) {
            DebugLog.e("CommentKeyBoardDelegate", "inputEdMoreLine: ");
        }
        if (inputEditText == null) {
            return;
        }
        // Setting both the minimum and maximum to 3 pins the box at exactly three lines. The hint
        // is replaced only when there is no reply target, so a reply hint stays in place.
        inputEditText.setMinLines(3);
        inputEditText.setMaxLines(3);
        inputEditText.setGravity(Gravity.LEFT | Gravity.TOP);
        if (replyTo == null)
            inputEditText.setHint("优质评论将会优先展示");
        inputEditText.requestLayout();
    }

    private void setSingleLineInput() {
        if (DebugLog.isDebug) {
            DebugLog.e("CommentKeyBoardDelegate", "inputEdOneLine: ");
        }
        if (inputEditText == null) {
            return;
        }
        ViewGroup.LayoutParams params = inputEditText.getLayoutParams();
        inputEditText.setMinLines(1);
        // The height goes back to WRAP_CONTENT through the layout params, and the requestLayout
        // below applies the change.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        inputEditText.setGravity(Gravity.CENTER_VERTICAL);
        if (replyTo == null)
            inputEditText.setHint("期待您的神评论");
        inputEditText.requestLayout();
    }

    @Override
    protected void onFocusChanged(boolean b) {
        String content = inputEditText.getText().toString();
        if (b) {
            // A mode hint is set only for an empty, non-reply input, so typed text and reply hints
            // are left alone.
            if (TextUtils.isEmpty(content) && replyTo == null) {
                inputEditText.setHint(isCommentMode() ? R.string.kg_song_comment_edit_hint :
                        R.string.kg_song_barrage_edit_hint);
            }
            if (isMultiLineMode())
                setMultiLineInput();
            updateByMode(content, true);
        } else {
            // The minimum height is the input-area dimension less 12 px; for example, a 50 px
            // dimension gives 38.
            inputEditText.setMinHeight(
                    context.getResources().getDimensionPixelSize(R.dimen.kg_chat_msg_input_area_height) - 12);
            inputEditText.setGravity(Gravity.CENTER_VERTICAL);
            if (TextUtils.isEmpty(content)) {
                // Clearing an empty box on blur also drops replyTo, so a reply that was abandoned
                // without typing does not carry over to the next focus.
                clearInput();
            }
            inputEditText.requestLayout();
            if (isMultiLineMode())
                setSingleLineInput();
            updateByMode(content, false);
        }
    }

    private boolean isCommentMode() {
        return inputMode == 1;
    }

    private boolean isMultiLineMode() {
        return inputMode == 3;
    }

    @Override
    public void showKeyboard() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Focus is requested before showSoftInput so the keyboard attaches to the
        // edit text after the 200 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputEditText != null) {
                    inputEditText.requestFocus();
                }
                DisplayUtils.showSoftInput(context, inputEditText);
            }
        }, 200);
    }

    @Override
    public void showKeyboardDelayed(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputEditText != null) {
                    inputEditText.requestFocus();
                }
                DisplayUtils.showSoftInput(context, inputEditText);
            }
        },delay);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_btn_send:
                if (sendMode == 1) {
                    // The hot value is the inverse of the box. In sendMode 1, an unchecked box
                    // sends hot 2 and a checked box sends hot 1. Mode 4 always sends 0, and other
                    // modes ignore this button.
                    boolean checked = !checkBox.isChecked();
                    sendComment(checked ? 2 : 1);
                } else if (sendMode == 4) {
                    sendComment(0);
                }
                break;
            case R.id.btn_send:
                // The inline button sends hot 0 whatever sendMode is.
                sendComment(0);
                break;
            case R.id.kg_comment_checkbox:
                if (sendMode == 1) {
                    boolean checked = checkBox.isChecked();
                    checkBox.setChecked(!checked);
                }
                break;
        }
    }

    private void sendComment(int hot) {
        // The target comes from getCurrentEntity, so in sendMode 1 with no replyTo the default
        // reply entity is used.
        String content = inputEditText.getEditableText().toString();
        if (sendListener != null) {
            sendListener.onSend(getCurrentEntity(), content, hot);
        }
    }

    @Override
    public void applySkin() {
        super.applySkin();
        inputEditText.setTextColor(
                SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        inputEditText.setHintTextColor(SkinColors.getPrimaryText50());
    }

    @Override
    public void onPause() {
        super.onPause();
        setBottomVisible(false);
    }

    @Override
    public void onDetach() {
        // The keyboard is hidden as well as the bar, so nothing stays on screen once the delegate
        // is detached.
        DisplayUtils.hideSoftInput(context);
        setBottomVisible(false);
    }

    @Override
    public boolean isInputEnabled() {
        // The result depends only on visibility: true when the edit text exists and isShown
        // reports it and all its ancestors as visible.
        return inputEditText != null && inputEditText.isShown();
    }

    @Override
    public void clearInput() {//清空消息回复框
        if (inputEditText != null) {
            // While clearable is false the call does nothing at all, so the text, hint and reply
            // target are all kept.
            if (!clearable)
                return;
            inputEditText.setText("");
            inputEditText.setHint(isCommentMode()
                    ? R.string.kg_song_comment_edit_hint_default
                    : R.string.kg_song_barrage_edit_hint_default);
            this.replyTo = null;
            // replyTo was just set to null, so in sendMode 1 this may put back a reply hint naming
            // the default entity in place of the default hint.
            updateReplyHint();
        }
    }

    @Override
    public void showReplyHint() {//强制显示回复框
        if (inputEditText == null) {
            return;
        }
        // Only replyTo is read here, with no default fallback. A null target gives the hint "回复:".
        inputEditText.setHint("回复" + (replyTo == null ? "" : replyTo.userName) + ":");
        inputEditText.requestFocus();
        DisplayUtils.showSoftInput(context, inputEditText);
    }

    @Override
    public void startReply() {
        replyToComment();
        DisplayUtils.showSoftInput(context, inputEditText);
    }

    /**
     * 显示回复评论回复对话框
     */
    @Override
    public void replyToComment() {
        if (inputEditText == null) {
            return;
        }
        // In sendMode 1 with no replyTo, this uses the default entity's name. With no entity at
        // all, the hint and focus are left unchanged.
        if (getCurrentEntity() != null) {
            inputEditText.setHint("回复 " + getCurrentEntity().userName + ":");
            inputEditText.requestFocus();
        }
        // The checkbox is reset on each reply, so in sendMode 1 the bottom button then sends hot 2
        // unless the user checks the box.
        setChecked(false);
        setBottomVisible(true);
    }

    private void setBottomVisible(boolean visible) {
        if (bottomSendLayout != null) {
            bottomSendLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (sendButton != null) {
            sendButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public void setReplyEntity(CommentEntity entity) {
        this.replyTo = entity;
    }

    @Override
    public void setChecked(boolean b) {
        checkBox.setChecked(b);
    }

    /**
     * 得到真正发送的实体
     */
    private CommentEntity getCurrentEntity() {
        // Examples: replyTo set gives replyTo in any mode. replyTo null with sendMode 1 gives
        // defaultReplyEntity. replyTo null in any other mode gives null.
        return replyTo == null && sendMode == 1 ? defaultReplyEntity : replyTo;
    }

    private void updateReplyHint() {
        CommentEntity entity = getCurrentEntity();
        // The reply hint is written only in sendMode 1 with a target. Otherwise the current hint
        // is kept.
        if (entity != null && sendMode == 1) {
            inputEditText.setHint("回复 " + entity.userName + ":");
        }
    }

    /**
     * The bottom bar is shown on focus and hidden on blur. Modes other than 1 and 4 leave
     * visibility untouched.
     */
    private void updateByMode(String content, boolean hasFocus) {
        if (sendMode == 1) {
            updateReplyHint();
            setBottomVisible(hasFocus);
        } else if (sendMode == 4) {
            setBottomVisible(hasFocus);
            // Mode 4 hides the checkbox, so the bottom bar shows just the send button and the tips
            // text.
            checkBox.setVisibility(View.GONE);
            updateTextCount(content);
        }
    }

    private void updateTextCount(String content) {
        // 模式4下提示还需输入的字数（不足12个字时）或已输入的字数
        if (sendMode == 4) {
            int length = TextUtils.isEmpty(content) ? 0 : content.length();
            // Below 12 characters, needed is the number still missing; from 12 up, it is the
            // length typed. For example, 3 characters give 9, 2 give 10, and 15 give 15.
            int needed = length < 12 ? 12 - length : length;
            String countText = length < 12 ? String
                    .format(context.getString(R.string.kg_song_comment_need_text), needed)
                    : String
                            .format(context.getString(R.string.kg_song_comment_inputed_text), needed);

            if (length < 12) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString str = new SpannableString(countText);
                // The colored span starts at index 4 of countText. It ends at 5 when needed is a
                // single digit and at 6 when it has two digits; for example, length 2 gives needed
                // 10 and the range 4 to 6.
                str.setSpan(new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.kg_song_comment_needed_text_color)),
                        4, needed >= 10 ? 6 : 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(str);
                tipsText.setText(builder);
            } else {
                tipsText.setText(countText);
            }
        }
    }

    public static interface SendListener {
        public void onSend(CommentEntity entity, String content, int hot);
    }

    public void setSendListener(SendListener listener) {
        this.sendListener = listener;
    }
}
