package com.zaltatro.ringtone.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.module.ringtone.model.ColorRingtoneSetting;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.fragment.KGMonthExplanationFragment;
import com.zaltatro.ringtone.fragment.ManageDetailFragment;
import com.zaltatro.ringtone.util.RingtonePrefs;

import java.util.ArrayList;

/**
 * The menu rows of the ringtone "mine" tab (KGManageFragment), one text each. The colour ring row
 * also shows the default colour ring of the user's number as the settings keep it. A tap on the
 * download, colour ring or monthly-package row opens its page from the fragment given to
 * setFragment; the other rows open nothing.
 */
public class ManageAdapter extends BaseRingtoneAdapter<String, ViewHolder> {

    private AbsFrameworkFragment host;

    public ManageAdapter(Activity activity, ArrayList<String> menuItems) {
        super(activity, R.layout.ring_manage_menu_item, menuItems);
    }

    /** The page that opens the rows' screens. */
    public void setFragment(AbsFrameworkFragment fragment) {
        this.host = fragment;
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, final String item, int position) {
        holder.setText(R.id.ring_manage_menu_title, item);
        String info = null;
        if ("彩铃管理".equals(item)) {
            ColorRingtoneSetting setting = RingtonePrefs.getDefaultColorRingtone(context);
            info = setting == null ? null : setting.getName();
        }
        holder.setText(R.id.ring_manage_menu_info, info == null ? "" : info);
        holder.setVisible(R.id.ring_manage_menu_info, info != null && info.length() > 0);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(item);
            }
        });
    }

    private void openItem(String item) {
        if (host == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if ("铃声下载管理".equals(item)) {
            bundle.putString("type", "type_down");
            host.startFragment(ManageDetailFragment.class, bundle);
        } else if ("彩铃管理".equals(item)) {
            bundle.putString("type", "type_color_ringtone");
            host.startFragment(ManageDetailFragment.class, bundle);
        } else if ("炫铃包月".equals(item)) {
            host.startFragment(KGMonthExplanationFragment.class, null);
        }
    }
}
