package com.zaltatro.android.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * A bottom action dialog over the player. Each time it shows, the subclass applies the player's
 * theme, refreshes its state and fills the action items it offers.
 */
public abstract class BaseActionDialog extends Dialog {
    protected final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();

    public BaseActionDialog(Context context) {
        super(context, R.style.BottomDialogTheme);
    }

    public void setAnimationStyle(int style) {
        getWindow().setWindowAnimations(style);
    }

    @Override
    public void show() {
        applyPlayerTheme();
        refresh();
        actionItems.clear();
        addActionItems(actionItems);
        super.show();
    }

    protected abstract void applyPlayerTheme();

    protected abstract void refresh();

    protected abstract void addActionItems(ArrayList<ActionItem> resultList);
}
