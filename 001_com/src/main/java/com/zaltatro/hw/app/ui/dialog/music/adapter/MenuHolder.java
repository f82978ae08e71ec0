/*
 * Row holder for one menu entry that fills the icon, title, title color and tip from an IconEntry
 * and wires a click that runs the entry's action. On click the order is fixed: the dialog is
 * dismissed first, then the entry's activate runs, then the shared callback receives the same
 * entry.
 */
package com.zaltatro.hw.app.ui.dialog.music.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.viper.R;

import rx.functions.Action1;

public class MenuHolder extends RecyclerView.ViewHolder {

    private final DelegateFragment fragment;
    private final MusicMenuDialog  dialog;
    private final Action1<IconEntry> callback;

    public MenuHolder(@NonNull View itemView, DelegateFragment fragment, MusicMenuDialog dialog, Action1<IconEntry> callback) {
        super(itemView);

        this.fragment = fragment;
        this.dialog   = dialog;
        this.callback = callback;
    }

    public void bind(IconEntry entry) {
        // A new listener replaces the previous one on each bind, so a recycled row acts on the
        // entry last bound to it.
        itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    entry.activate();
                    callback.call(entry);
                }
            });
        ((ImageView)itemView.findViewById(R.id.iv_menu_icon)).setImageDrawable(entry.getIcon());
        TextView textView = (TextView)itemView.findViewById(R.id.tv_menu_name);
        textView.setText(entry.getTitle());
        // getLayoutRes is used as a color value here, not a layout id. MusicMenuItem returns a
        // resolved color int.
        textView.setTextColor(entry.getLayoutRes());
        ((TextView)itemView.findViewById(R.id.tv_menu_tip)).setText(entry.getSubtitle());
    }
}
