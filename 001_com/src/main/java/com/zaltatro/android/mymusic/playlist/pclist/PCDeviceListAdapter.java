/*
 * Adapts a list of devices into rows that show a name, a sync-time line, a divider and a mark on
 * the selected row. AbsDeviceListAdapter holds the devices and selectedPosition; this class only
 * inflates and binds. The static holder receives the adapter through bindData's tag argument and
 * reads the row count and selection from it, so the divider and colours depend on list-wide state
 * as well as on the row.
 */
package com.zaltatro.android.mymusic.playlist.pclist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.view.AbsDeviceListAdapter;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class PCDeviceListAdapter extends AbsDeviceListAdapter {


    public PCDeviceListAdapter(ArrayList<DeviceInforsResult.DeviceSubEntity> devices, Context context) {
        super(devices, context);
    }

    @Override
    public KGRecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates against the parent without attaching, so the row's layout params come from the
        // recycler.
        View itemView = inflater.inflate(R.layout.list_dialog_standard_item, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        // Looks the row up through getDevice; a null result leaves the holder's views as they
        // were.
        DeviceInforsResult.DeviceSubEntity deviceSubEntity = this.getDevice(position);
        deviceViewHolder.bindData(deviceSubEntity, position, this);
    }
    /**
     * Being static, it has no link to the adapter except the tag passed to bindData.
     */
    private static class DeviceViewHolder extends KGRecyclerView.ViewHolder<DeviceInforsResult.DeviceSubEntity>{

        TextView primaryText;
        TextView secondaryText;
        SkinCommonTransBtn selectedMark;
        View dividerView;
        public DeviceViewHolder(View view) {
            super(view);
            primaryText = view.findViewById(R.id.primary_tv);
            secondaryText = view.findViewById(R.id.second_tv);
            selectedMark = view.findViewById(R.id.selected_mark);
            dividerView = view.findViewById(R.id.line);
        }

        @Override
        public void bindData(DeviceInforsResult.DeviceSubEntity deviceSubEntity, int position, Object tag) {
            // The tag is not passed up; it is used only here.
            super.bindData(deviceSubEntity, position);

            if(deviceSubEntity == null) {
                return;
            }

            // The tag must be this adapter type, which onBindItemViewHolder always passes.
            PCDeviceListAdapter adapter = (PCDeviceListAdapter) tag;

            int deviceCount = adapter.getDataCount();
            int selectedItem = adapter.selectedPosition;

            String name = deviceSubEntity.name;
            primaryText.setText(name);

            // An updateTime of 0 or less hides the second line, though its text is still set.
            secondaryText.setVisibility(deviceSubEntity.updateTime > 0 ? View.VISIBLE : View.GONE);
            secondaryText.setText("同步时间：" + DateFormatUtils.formatMillis(deviceSubEntity.updateTime, "yyyy-MM-dd HH:mm"));

            // The last row loses its divider only when there are more than three devices: with
            // four, row 3 has none, while with three, row 2 keeps it. A selectedPosition below 0
            // leaves every row unselected.
            if (selectedItem == position && selectedItem >= 0) {
                if (selectedItem == deviceCount - 1 && deviceCount > 3) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
                primaryText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                secondaryText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                selectedMark.setVisibility(View.VISIBLE);
            }else {
                if (position == deviceCount - 1 && deviceCount > 3) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
                // Holders are reused, so normal colours and a hidden mark are reset on every
                // unselected row.
                primaryText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                secondaryText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
                selectedMark.setVisibility(View.GONE);
            }
        }
    }

}
