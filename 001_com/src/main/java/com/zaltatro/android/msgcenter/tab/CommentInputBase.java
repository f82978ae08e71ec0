package com.zaltatro.android.msgcenter.tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Shared part of a comment input bar: it holds the host fragment, the bar's root view and its
 * edit text, forwards focus changes of the edit text, and hides the soft keyboard on pause.
 * The subclass supplies the edit text (initEditText runs inside this constructor, before the
 * subclass's own fields are initialised) and the reply/send behaviour.
 */
public abstract class CommentInputBase {
    protected AbsFrameworkFragment fragment;
    /** The host activity; the soft-keyboard helpers need an Activity. */
    protected Activity context;
    protected final ViewGroup rootView;
    protected EmoticonsEditText inputEditText;
    private boolean ktvMode;

    protected CommentInputBase(AbsFrameworkFragment fragment, ViewGroup rootView) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.rootView = rootView;
        inputEditText = initEditText();
        if (inputEditText != null) {
            inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onFocusChanged(hasFocus);
                }
            });
        }
        onBindView(rootView);
    }

    /** Finds (and sets up) the edit text inside rootView. */
    public abstract EmoticonsEditText initEditText();

    protected void onBindView(View view) {
    }

    protected void onFocusChanged(boolean hasFocus) {
    }

    public void setHostFragment(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
        if (fragment != null && fragment.getActivity() != null) {
            this.context = fragment.getActivity();
        }
    }

    /** Whether the bar sits on a ktv page; kept for the subclass and callers to query. */
    public void setKtvMode(boolean ktvMode) {
        this.ktvMode = ktvMode;
    }

    public void applySkin() {
    }

    /** Hides the soft keyboard. */
    public void onPause() {
        DisplayUtils.hideSoftInput(context);
    }

    public void onDetach() {
    }

    /** Drops the focus listener and the host, once the page is destroyed. */
    public void release() {
        if (inputEditText != null) {
            inputEditText.setOnFocusChangeListener(null);
        }
        fragment = null;
    }

    public abstract void focusInput();

    public abstract void setSendMode(int mode);

    public abstract void showKeyboard();

    public abstract void showKeyboardDelayed(long delay);

    public abstract boolean isInputEnabled();

    public abstract void clearInput();

    public abstract void showReplyHint();

    public abstract void startReply();

    public abstract void replyToComment();

    public abstract void setChecked(boolean checked);
}
