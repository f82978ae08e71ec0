/*
 * Supplies PopDialog's body view by handing subclasses a LayoutInflater for the dialog's context,
 * so each subclass builds only its content in createContentView.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.dialog8.PopDialog;

public abstract class AbstractLayoutDialog extends PopDialog {

    public AbstractLayoutDialog(Context context) {
        super(context);
    }

    @Override
    protected View createBodyView() {
        return createContentView(LayoutInflater.from(getContext()));
    }

    protected abstract View createContentView(LayoutInflater inflater);
}
