/*
 * Builds a PopDialog fluently. The constructor creates the dialog once through createDialog, and
 * each setter forwards to that dialog and returns self typed as T, so chained calls keep the
 * subclass type. Subclasses implement createDialog; it runs from this constructor, before the
 * subclass's own fields are set.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;

public abstract class PopDialogBuilder<T extends PopDialogBuilder, K extends PopDialog> {

    protected T self;
    protected K dialog;

    public PopDialogBuilder(Context context) {
        // This unchecked cast holds only if each subclass passes its own type as T.
        self = (T) this;
        this.dialog = createDialog(context);
    }

    public T setTitle(CharSequence title) {
        dialog.setTitle(title);
        return self;
    }

    public T setTitleVisible(boolean visible) {
        dialog.setTitleVisible(visible);
        return self;
    }

    public T setNegativeText(CharSequence negativeText) {
        dialog.setNegativeText(negativeText);
        return self;
    }

    public T setPositiveText(CharSequence positiveText) {
        dialog.setPositiveText(positiveText);
        return self;
    }

    public T setClickListener(DialogClickListener listener) {
        dialog.setClickListener(listener);
        return self;
    }

    public T setButtonMode(int mode) {
        dialog.setButtonMode(mode);
        return self;
    }

    public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return self;
    }
    
    /**
     * Returns the same dialog instance that every setter configured.
     */
    public K getDialog() {
        return dialog;
    }

    protected abstract K createDialog(Context context);
}
