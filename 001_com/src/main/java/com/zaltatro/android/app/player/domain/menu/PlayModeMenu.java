package com.zaltatro.android.app.player.domain.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;

/**
 * The player page's cover-mode menu: one row per CoverTypeHelper.CoverType, in the enum's order
 * and with its label, the current mode checked. A tap hands the row's position to the listener
 * and closes the menu. The menu that shows is the instance that getInstance answers.
 */
public class PlayModeMenu {

    private static PlayModeMenu instance;

    private final Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    private Dialog dialog;

    public PlayModeMenu(Context context) {
        this.context = context;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static PlayModeMenu getInstance() {
        return instance;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows the modes with the row at selectedIndex checked. */
    public void show(int selectedIndex) {
        dismiss();
        final ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_single_choice, CoverTypeHelper.CoverType.values()));
        listView.setItemChecked(selectedIndex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.setContentView(listView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (instance == PlayModeMenu.this && d == dialog) {
                    instance = null;
                }
            }
        });
        instance = this;
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
