package com.zaltatro.android.download.dialog;

import android.content.Context;

import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.OptionListDialog;

import java.util.List;

/**
 * Pop-up menu listing the given items; a click on a row dismisses it and tells the menu listener.
 */
public class ListMenuDialog extends OptionListDialog {

    public ListMenuDialog(Context context) {
        super(context);
    }

    public void setItems(List<String> items) {
        for (String item : items) {
            addOption(new DialogOption(item));
        }
    }

    public void setOnMenuClickListener(final OnMenuClickListener listener) {
        setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.onMenuClick();
                }
            }
        });
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }
}
