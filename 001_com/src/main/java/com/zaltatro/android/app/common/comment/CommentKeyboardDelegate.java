/*
 * Drives the comment input bar. It binds the input, the side send button and the bottom bar, which
 * holds a check box, rule and activity views and a second send button, and it reports the list's
 * comment count to its presenter. Typing enables both send buttons, removes the hint icon and, in
 * mode 4, updates a counter of characters still needed. setFinished switches the bar between two
 * looks, changing the background, line count, hint and which send button shows, and it saves or
 * restores the check box for each comment. A send click picks a post type and, after an optional
 * SubmitCallback, hands the text to the presenter, which passes it on with the chosen comment.
 */
package com.zaltatro.android.app.common.comment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.app.player.comment.helper.SelectedCommentHolder;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.common.delegate.BaseKeyboardDelegate;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCheckBoxWithSameColor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.viper.R;

/**
 * Also acts as the ListSizeProvider for its own presenter, so the presenter's choice of fallback
 * comment depends on what the list inside rootView shows.
 */
public class CommentKeyboardDelegate extends BaseKeyboardDelegate implements View.OnClickListener, CommentHost.ListSizeProvider {
    private boolean clearable;
    private View bottomSendLayout;
    private Button bottomSendButton;
    private TextView tipsText;
    private Drawable focusedBackground;
    private Button sendButton;
    /**
     * Optional; when it reports the input as not editable, release events on the input are
     * swallowed.
     */
    private InputGuard inputGuard;
    private Drawable unfocusedBackground;
    private StateTextView ruleText;
    private StateTextView activityText;
    private SkinCheckBoxWithSameColor checkBox;
    /**
     * Created on first use; the check box state is stored against a comment's code when the bar
     * leaves the finished look, and that code is matched again when the bar returns to it.
     */
    private SelectedCommentHolder checkStore;
    private View checkBoxLayout;
    /**
     * Watches contentView's layout; it is unregistered in onDestroy.
     */
    private ViewTreeObserverRegister layoutObserver;
    private ImageView noteSignImage;
    protected SubmitCallback submitCallback;
    private static final String TAG = "d";
    /**
     * As a field initialiser this runs after the base constructor but before this constructor's
     * body, so an override of cancelRequests must not rely on subclass fields, which are still
     * unset at that point.
     */
    protected CommentStateHolder.Presenter presenter = cancelRequests();
    protected ViewGroup rootView;

    /**
     * Consulted on each release on the input; a null guard leaves the input always editable.
     */
    public interface InputGuard {

        public boolean isEditable();
    }

    public CommentKeyboardDelegate setCustomHintColor(Integer customHintColor) {
        this.customHintColor = customHintColor;
        return this;
    }

    public CommentKeyboardDelegate setCustomTextColor(Integer customTextColor) {
        this.customTextColor = customTextColor;
        return this;
    }

    public CommentKeyboardDelegate setFocusedBackground(Drawable focusedBackground) {
        this.focusedBackground = focusedBackground;
        return this;
    }

    public CommentKeyboardDelegate setUnfocusedBackground(Drawable unfocusedBackground) {
        this.unfocusedBackground = unfocusedBackground;
        return this;
    }

    public CommentKeyboardDelegate setCustomIconColor(Integer customIconColor) {
        this.customIconColor = customIconColor;
        return this;
    }

    /** Text colours of both send buttons, by their enabled state (enabled only while text is typed). */
    public CommentKeyboardDelegate setSendTextColors(android.content.res.ColorStateList colors) {
        sendButton.setTextColor(colors);
        bottomSendButton.setTextColor(colors);
        return this;
    }

    /** Tints the backgrounds of both send buttons, by their enabled state. */
    public CommentKeyboardDelegate setSendBackgroundColors(android.content.res.ColorStateList colors) {
        androidx.core.view.ViewCompat.setBackgroundTintList(sendButton, colors);
        androidx.core.view.ViewCompat.setBackgroundTintList(bottomSendButton, colors);
        return this;
    }

    /**
     * Null means the skin colour is used instead; see getHintColor, getTextColor and getCursor.
     */
    private Integer customHintColor;

    private Integer customTextColor;

    private Integer customIconColor;

    /**
     * postType is 0 from the side button and from the bottom button in mode 4, and 1 or 2 from the
     * bottom button in mode 1, depending on the check box.
     */
    public interface SendListener {

        public void onSend(CommentEntity comment, String content, int postType);
    }

    /**
     * Views are looked up before listeners are bound, because bindListeners needs the buttons and
     * the check box layout that loadComments finds.
     */
    public CommentKeyboardDelegate(Activity activity, ViewGroup view) {
        super(activity);
        this.rootView = view;
        clearable = true;
        loadComments();
        bindListeners();
    }

    /**
     * Looks up every view of the bar in rootView, sets up the hint icon and starts observing the
     * content layout.
     */
    protected void loadComments() {
        sendButton = rootView.findViewById(R.id.btn_send);
        inputEditText = rootView.findViewById(R.id.comment_input_edittext);
        inputContainer = rootView.findViewById(R.id.input_edittext_container);
        hintDrawable = inputEditText.getContext().getResources()
            .getDrawable(R.drawable.icon_input_hint);
        // The custom setters can only run after construction, so the icon gets the skin colour
        // here; finishLoading tints it again and picks up any custom icon colour.
        hintDrawable.setColorFilter(SkinEngine.createTintFilter(getCursor().intValue()));
        inputEditText.setCompoundDrawablesWithIntrinsicBounds(hintDrawable, null, null,
            null);
        inputEditText.setCompoundDrawablePadding(DeviceUtils
            .dpToPx(inputEditText.getContext(), 2.5f));
        footerSpace = rootView.findViewById(R.id.footer_keyboard_space);
        footerSpaceParams = footerSpace.getLayoutParams();
        // 拿到最外层的contentView
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentHeight = contentView.getHeight();
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.register(contentView, layoutListener);
        bottomSendLayout = rootView.findViewById(R.id.kg_comment_bottom_send);
        bottomSendButton = bottomSendLayout.findViewById(R.id.bottom_btn_send);
        ruleText = bottomSendLayout.findViewById(R.id.stv_cmt_rule);
        checkBoxLayout = bottomSendLayout.findViewById(R.id.kg_comment_checkbox);
        checkBox = bottomSendLayout.findViewById(R.id.checkBox);
        tipsText = bottomSendLayout.findViewById(R.id.kg_text_tips);
        activityText = bottomSendLayout.findViewById(R.id.stv_cmt_activity);
        noteSignImage = bottomSendLayout.findViewById(R.id.iv_note_sign);
        // Applies skin colours before the bar is first shown; this needs inputEditText and
        // hintDrawable, which are found above.
        finishLoading();
        presenter.onReset();
        // An empty click listener makes the bar clickable, so taps on it are consumed instead of
        // reaching views behind it.
        bottomSendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        View bgView = rootView.findViewById(R.id.footer_layout);
        // The footer gets the same empty listener, but only when the layout contains it.
        if (bgView != null) {
            bgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Creates the presenter; it is called from the field initialiser and passes this delegate as
     * the source of the list size.
     */
    protected CommentStateHolder.Presenter cancelRequests() {
        return new CommentInputPresenter(this);
    }

    @Override
    public void isFinished() {
        CommentInputHelper.requestInputFocus(inputEditText);
        focusInput();
    }

    @Override
    public void onPageSizeChanged(int sizePer) {
        sendButton.setBackgroundResource(sizePer);
        bottomSendButton.setBackgroundResource(sizePer);
    }

    /**
     * This and the next two accessors hand out views of the bottom bar: the rule text, the
     * activity text and the note sign image.
     */
    public StateTextView loadNextPage() {
        return ruleText;
    }

    public StateTextView showLoading() {
        return activityText;
    }

    @Override
    public ImageView hideLoading() {
        return noteSignImage;
    }

    /** The hint icon drawn at the start of the input. */
    public Drawable getIconDrawable() {
        return hintDrawable;
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);
        bottomSendButton.setOnClickListener(this);
        checkBoxLayout.setOnClickListener(this);
        inputEditText.setSelectAllOnFocus(false);
        // Consuming the release while the guard forbids editing keeps it from the EditText's own
        // touch handling, which would otherwise focus the input and fire its click.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 不可编辑时拦截抬起事件
                return event.getAction() == MotionEvent.ACTION_UP && inputGuard != null
                    && !inputGuard.isEditable();
            }
        });
        inputEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (inputGuard != null && !inputGuard.isEditable()) {
                    return;
                }
            }
        });
        ((EmoticonsEditText) inputEditText).setOnTextChangedInterface(
            new EmoticonsEditText.OnTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String editStr = s.toString();
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "onTextChanged:" + editStr);
                    }
                    // Both send buttons are enabled exactly while the text is non-empty.
                    sendButton.setEnabled(!TextUtils.isEmpty(editStr));
                    bottomSendButton.setEnabled(!TextUtils.isEmpty(editStr));
                    // Refreshes the mode-4 counter of characters still needed on every change.
                    fetchEntity(editStr);
                    clearHintIcon(editStr);
                }
            });
    }

    /**
     * 有输入内容时去掉输入框左侧的提示图标
     */
    private void clearHintIcon(String editStr) {
        // Empty text leaves the icon in place; updateHintStyle puts it back when the bar leaves
        // the finished look with nothing typed.
        if (TextUtils.isEmpty(editStr) || inputEditText == null) {
            return;
        }
        Drawable[] drawables = inputEditText.getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            for (Drawable drawable : drawables) {
                // The comparison is by identity, so the compound drawables are cleared only when
                // the hint icon is among them.
                if (drawable == hintDrawable) {
                    inputEditText.setCompoundDrawables(null, null, null, null);
                    return;
                }
            }
        }
    }

    /**
     * With finish true the hint uses the hint colour and shows no icon; otherwise it uses the text
     * colour and shows the icon only while the input is empty.
     */
    private void updateHintStyle(boolean finish, String commentStr) {
        if (finish) {
            inputEditText.setHintTextColor(getHintColor());
            inputEditText.setCompoundDrawables(null, null, null, null);
        } else {
            inputEditText.setHintTextColor(getTextColor());
            if (TextUtils.isEmpty(commentStr)) {
                inputEditText.setCompoundDrawablesWithIntrinsicBounds(hintDrawable, null, null, null);
            } else {
                inputEditText.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Skin colours are read on each call, so a skin change applies the next time the hint style is
     * set.
     */
    protected int getHintColor() {
        return customHintColor == null
            ? SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)
            : customHintColor;
    }

    protected int getTextColor() {
        return customTextColor == null
            ? SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)
            : customTextColor;
    }

    /**
     * Colour for the hint icon: the custom icon colour if set, otherwise the skin's widget colour.
     */
    public Integer getCursor() {
        return customIconColor == null
            ? SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)
            : customIconColor;
    }

    @Override
    public void onDestroy() {
        activity = null;
        if (layoutObserver != null) {
            layoutObserver.unregister();
            layoutObserver = null;
        }
    }

    private void setMultiLineInput() {
        if (DebugLog.enabled) {
            DebugLog.logDebug("CommentKeyBoardDelegate", "inputEdMoreLine: ");
        }
        // The caret position is read before the line mode changes and restored afterwards, so the
        // switch keeps the caret where it was.
        int selectionIndex = inputEditText.getSelectionEnd();
        if (inputEditText == null) {
            return;
        }
        inputEditText.setSingleLine(false);
        inputEditText.setMinLines(3);// 设置edittext的高度为3行
        // The input always gets at least 3 lines: setMaxLines(1) still gives 3, while
        // setMaxLines(6) gives 6.
        inputEditText.setMaxLines(Math.max(3, multiLineMax));
        inputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        // This prompt hint is set only when no comment is targeted, so a hint that names the
        // replied-to author stays.
        if (presenter.hasNoCurrentEntity()) {
            inputEditText.setHint(this.onReplyStarted());
        }
        inputEditText.requestLayout();
        inputEditText.setSelection(selectionIndex);
    }

    private void setSingleLineInput() {
        int selectionIndex = inputEditText.getSelectionEnd();
        if (DebugLog.enabled) {
            DebugLog.logDebug("CommentKeyBoardDelegate", "inputEdOneLine: ");
        }
        if (inputEditText == null) {
            return;
        }
        ViewGroup.LayoutParams linearParams = inputEditText.getLayoutParams();
        inputEditText.setMinLines(1);
        inputEditText.setSingleLine(true);
        // The params object is changed in place, and requestLayout below applies the new height.
        linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        inputEditText.setGravity(Gravity.CENTER_VERTICAL);
        if (presenter.hasNoCurrentEntity()) {
            inputEditText.setHint(this.onReplySuccess());
        }
        inputEditText.requestLayout();
        inputEditText.setSelection(selectionIndex);
    }

    @Override
    protected void setFinished(boolean finish) {
        String commentStr = inputEditText.getText().toString();
        if (finish) {
            inputContainer.setBackgroundDrawable(this.onIllegalContent());
            // The prompt hint is set only when nothing is typed and no comment is targeted; which
            // string it uses depends on reply mode.
            if (TextUtils.isEmpty(commentStr) && presenter.hasNoCurrentEntity()) {
                inputEditText.setHint(presenter.isReplyMode() ?
                    R.string.kg_song_comment_edit_hint :
                    R.string.kg_song_barrage_edit_hint);
            }
            if (presenter.isReplyMode()) {
                setMultiLineInput();
            }
            updateModeView(commentStr, finish);
            // In mode 4, updateModeView has already hidden the check box, so this restore then
            // does nothing.
            updateCheckBoxState(true);
        } else {
            // The check state is saved before clearInput below can drop the current comment, so it
            // is stored under that comment's code.
            updateCheckBoxState(false);
            inputContainer.setBackgroundDrawable(this.onUnderReview());
            // The minimum height is the chat input area height less 12 pixels.
            inputEditText
                .setMinHeight(
                    activity.getResources()
                        .getDimensionPixelSize(R.dimen.kg_chat_msg_input_area_height) - 12);
            inputEditText.setGravity(Gravity.CENTER_VERTICAL);
            if (TextUtils.isEmpty(commentStr)) {
                // Resetting an empty input also drops the reply target and resets the hint.
                clearInput();
            }
            inputEditText.requestLayout();
            if (presenter.isReplyMode()) {
                setSingleLineInput();
            }
            updateModeView(commentStr, finish);
        }
        updateHintStyle(finish, commentStr);
    }

    /**
     * 根据state更新复选框的状态
     */
    private void updateCheckBoxState(boolean ifFinished) {
        // Nothing is saved or restored while the check box is hidden, as it is in mode 4.
        if (checkBox == null || checkBox.getVisibility() != View.VISIBLE) {
            return;
        }
        if (checkStore == null) {
            checkStore = new SelectedCommentHolder();
        }
        if (ifFinished) {
            if (presenter != null) {
                CommentEntity replyEntity = presenter.getCurrentEntity();
                if (replyEntity != null) {
                    // Restoring only ever checks the box; it never unchecks it.
                    if (checkStore.matchesCode(replyEntity.code)) {
                        checkBox.setChecked(true);
                    }
                }
            }
        } else {
            if (presenter != null) {
                CommentEntity replyEntity = presenter.getCurrentEntity();
                if (replyEntity != null) {
                    checkStore.updateCode(replyEntity.code, checkBox.isChecked());
                }
            }
        }
    }

    /**
     * Background for the finished look: the custom focused drawable if set, otherwise a bold line
     * drawable from the skin.
     */
    protected Drawable onIllegalContent() {
        return focusedBackground == null ?
            SkinColors.createBoldLineDrawable(
                inputContainer.getContext()) : focusedBackground;
    }

    /**
     * Background for the other look: the custom unfocused drawable if set, otherwise a line
     * drawable.
     */
    protected Drawable onUnderReview() {
        return unfocusedBackground == null ?
            SkinColors.createLineDrawable(inputContainer.getContext()) : unfocusedBackground;
    }

    @Override
    public void onClick(View v) {
        // Example: in mode 1 the bottom button sends type 1 when the box is checked and type 2
        // when it is not; in modes other than 1 and 4 the bottom button does nothing.
        switch (v.getId()) {
            case R.id.btn_send:
                sendComment(0);
                break;
            case R.id.bottom_btn_send:
                if (mode == 1) {
                    sendComment(checkBox.isChecked() ? 1 : 2);
                } else if (mode == 4) {
                    sendComment(0);
                }
                break;
            case R.id.kg_comment_checkbox:
                // Tapping the check box's layout toggles the box, and only in mode 1.
                if (mode == 1) {
                    boolean checked = checkBox.isChecked();
                    checkBox.setChecked(!checked);
                }
                break;
        }
    }

    /**
     * 提交评论内容
     */
    private void sendComment(final int type) {
        // The text is read inside the callback, so the send carries whatever the input holds when
        // onResult runs, not what it held at click time; if onResult never runs, nothing is sent.
        if (submitCallback != null) {
            submitCallback.onSubmit(new LoginCallback() {
                @Override
                public void onResult(Object obj) {
                    String commentStr = inputEditText.getEditableText().toString();
                    presenter.notifySend(commentStr, type);
                }
            });
        } else {
            String commentStr = inputEditText.getEditableText().toString();
            presenter.notifySend(commentStr, type);
        }
    }

    @Override
    public void finishLoading() {
        inputEditText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        inputEditText.setHintTextColor(SkinColors.getPrimaryText50());
        hintDrawable.setColorFilter(SkinEngine.createTintFilter(getCursor().intValue()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing or stopping hides the bottom bar and brings back the side send button.
        onLikeChanged(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        onLikeChanged(false);
    }

    @Override
    public void clearInput() {
        if (inputEditText != null) {
            // While clearable is false, nothing is cleared.
            if (!this.clearable) {
                return;
            }
            inputEditText.setText("");
            inputEditText.setHint(presenter.isReplyMode() ?
                R.string.kg_song_comment_edit_hint_default :
                R.string.kg_song_barrage_edit_hint_default);
            // Dropping the target lets updateEntityHint fall back: in mode 1 with a one-comment
            // list, the hint then names that comment's author.
            presenter.clearCurrentEntity();
            updateEntityHint();
        }
    }

    /**
     * 更新输入框hint
     */
    @Override
    public void showReplyHint() {
        // Uses the same target a send would use, so the hint names the author the text goes to.
        String name = presenter.getEntity().userName;
        CommentInputHelper.openReplyInput(activity, inputEditText, name);
    }

    /**
     * 显示评论框
     */
    @Override
    public void showKeyboard() {
        showReplyInput();
        // With a delay set, the keyboard opens later through the input's message queue; either way
        // the bottom bar shows at once.
        if (keyboardDelayMs > 0 && inputEditText != null) {
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showSoftInput(activity, inputEditText);
                }
            }, keyboardDelayMs);
            return;
        }
        DisplayUtils.showSoftInput(activity, inputEditText);
    }

    /** How long after showKeyboard the soft keyboard opens, in ms (0: at once). */
    private long keyboardDelayMs;

    public void setDelay(long delayMs) {
        keyboardDelayMs = delayMs;
    }

    /**
     * 显示评论框
     */
    @Override
    public void showReplyInput() {
        if (inputEditText == null) {
            return;
        }
        // Sets the reply hint and focus when a target exists and always unchecks the box; then the
        // bottom bar is shown.
        CommentInputHelper.bindReplyEntity(this, inputEditText, presenter.getEntity());
        onLikeChanged(true);
    }

    /**
     * Switches between the two send paths: true shows the bottom bar and hides the side button,
     * and false does the reverse.
     */
    protected void onLikeChanged(boolean show) {
        this.bottomSendLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        this.sendButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setCheckBoxChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    private void updateEntityHint() {
        // Takes effect only in mode 1 with a non-null target.
        CommentInputHelper.updateEntityHint(presenter.getEntity(), mode, inputEditText);
    }

    private void updateModeView(String commentStr, boolean isFinish) {
        // Mode 1 refreshes the author hint and mode 4 hides the check box and refreshes the
        // counter; in both, the bottom bar shows only in the finished look.
        if (mode == 1) {
            updateEntityHint();
            onLikeChanged(isFinish);
        } else if (mode == 4) {
            onLikeChanged(isFinish);
            checkBox.setVisibility(View.GONE);
            fetchEntity(commentStr);
        }
    }

    private void fetchEntity(String editStr) {
        if (mode == 4) {
            int len = 0;
            if (!TextUtils.isEmpty(editStr)) {
                len = editStr.length();
            }
            // Worked example: 5 characters give a need of 7 and 0 give 12; at 12 or more the
            // counter is hidden.
            int needLength = len < 12 ? 12 - len : len;
            if (len < 12) {
                String need = String.format(
                    activity.getString(R.string.kg_song_comment_need_text),
                    needLength);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString sp1 = new SpannableString(need);
                // The colour covers the count starting at index 2, one character wide when 12 -
                // len has one digit and two characters wide when it has two: len 5 colours only
                // index 2, while len 0 colours indices 2 and 3.
                sp1.setSpan(
                    new ForegroundColorSpan(
                        activity.getResources()
                            .getColor(
                                R.color.kg_song_comment_needed_text_color)),
                    2,
                    12 - len <= 9 ? 3 : 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(sp1);
                activityText.setText(builder);
                if (activityText.getVisibility() != View.VISIBLE) {
                    activityText.setVisibility(View.VISIBLE);
                }
            } else {
                if (activityText.getVisibility() != View.GONE) {
                    activityText.setVisibility(View.GONE);
                }
            }
        }
    }

    public View getTipsView() {
        return tipsText;
    }

    /** The send button beside the input. */
    public Button getSendButton() {
        return sendButton;
    }

    /** The bar under the input that holds the bottom send button, rule and activity links. */
    public View getBottomSendLayout() {
        return bottomSendLayout;
    }

    /**
     * How many lines the expanded input may grow to; it always shows at least 3. Takes effect the
     * next time the input expands.
     */
    public void setMaxLines(int maxLines) {
        this.multiLineMax = maxLines;
    }

    private int multiLineMax = 3;

    /**
     * The number of comments the page's list shows: the page hands in the layout that holds its
     * list, and the list's adapter gives a CommentEntity for each comment row (title rows give
     * their text, headers and footers are skipped; other lists in the layout hold no comments).
     * 0 while no list or adapter is there.
     */
    @Override
    public int getListSize() {
        return countComments(rootView);
    }

    /**
     * Searches depth-first. An AdapterView counts its adapter's CommentEntity items, unwrapping a
     * HeaderViewListAdapter so header and footer rows are skipped. Any other group returns the
     * first nonzero count among its children, so a list with no comments does not stop the search.
     */
    private static int countComments(View view) {
        if (view instanceof AdapterView) {
            Adapter listAdapter = ((AdapterView<?>) view).getAdapter();
            if (listAdapter instanceof HeaderViewListAdapter) {
                listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
            }
            int size = 0;
            // A null adapter counts as 0.
            for (int i = 0; listAdapter != null && i < listAdapter.getCount(); i++) {
                if (listAdapter.getItem(i) instanceof CommentEntity) {
                    size++;
                }
            }
            return size;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                int size = countComments(group.getChildAt(i));
                if (size > 0) {
                    return size;
                }
            }
        }
        return 0;
    }

    /**
     * Sets the comment a reply goes to.
     */
    public void loadDetail(CommentEntity entity) {
        presenter.setCurrentEntity(entity);
    }

    /**
     * Sets the presenter's mode; 3 turns on reply mode, which changes the hints and the line
     * expansion.
     */
    public void requestPage(int state) {
        presenter.setState(state);
    }

    public void setSendListener(SendListener listener) {
        this.presenter.setSendListener(listener);
    }

    /**
     * Sets the fallback target, which is used only while no current target is set and the list
     * shows exactly one comment.
     */
    public void copyComment(CommentEntity commentEntity) {
        presenter.setFallbackEntity(commentEntity);
    }

    public void setInputGuard(InputGuard guard) {
        inputGuard = guard;
    }

    /**
     * Runs before each send; the text is sent only when the given callback's onResult is called.
     */
    public interface SubmitCallback {

        void onSubmit(LoginCallback callback);
    }

    public void setSubmitCallback(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    /**
     * Hint for the single-line input when no comment is targeted; subclasses may override it.
     */
    protected String onReplySuccess(){
       return "期待您的神评论";
    }

    /**
     * Hint for the expanded input when no comment is targeted; subclasses may override it.
     */
    protected String onReplyStarted(){
        return "优质评论将会优先展示";
    }
}
