/*
 * Binds rows of a device-choice list: each row shows the device name with a platform tag, an
 * optional sync time, a mark for the device the app runs on, and a highlight for the selected row.
 * The selected row comes from selectedPosition in the base adapter, and entries are read through
 * getDevice, so a bad position binds nothing.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 设备列表（与设备选择有关）
 * 
 */
public class MultiDeviceListAdapter extends AbsDeviceListAdapter {
	
	public MultiDeviceListAdapter(ArrayList<DeviceInforsResult.DeviceSubEntity> dataList,
			Context context) {
		super(dataList, context);
	}

	@Override
	public KGRecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		// Inflated with the parent but not attached, so the item layout's own params apply.
		View convertView = inflater.inflate(R.layout.list_dialog_standard_item,
				parent, false);
		return new DeviceViewHolder(convertView);
	}

	@Override
	public void onBindItemViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
		((DeviceViewHolder) viewHolder).bindData(getDevice(position), position, this);
	}

    private static class DeviceViewHolder extends KGRecyclerView.ViewHolder<DeviceInforsResult.DeviceSubEntity> {

		TextView primaryText;
        TextView secondText;
		ImageView selfDeviceIcon;
		View divider;
        SkinCommonTransBtn selectedMark;

		public DeviceViewHolder(View itemView) {
            super(itemView);
            primaryText = (TextView) itemView.findViewById(R.id.primary_tv);
            secondText = (TextView) itemView.findViewById(R.id.second_tv);
            selectedMark = (SkinCommonTransBtn) itemView.findViewById(R.id.selected_mark);
            divider = itemView.findViewById(R.id.line);
			selfDeviceIcon = (ImageView) itemView.findViewById(R.id.self_device_iv);
		}

		@Override
        public void bindData(DeviceInforsResult.DeviceSubEntity bean, int position, Object item) {
			// Calls the base bind, not bindData; a null device then returns early, leaving the
			// reused row's old content in place.
			super.bind(bean, position);
			if (bean == null)
				return;
			MultiDeviceListAdapter adapter = (MultiDeviceListAdapter) item;
			int itemCount = adapter.getItemCount();
			int selectedPosition = adapter.selectedPosition;
			StringBuilder sb = new StringBuilder();
			// The label is appended directly to the name: a device named "Home" of type 2 shows
			// "Home（Android）"; unknown types such as -1 add nothing.
			sb.append(bean.name).append(getPlatformLabel(bean.type));
			// The current device's mid, compared with each entry's deviceId below; an empty mid
			// marks no row as the device itself.
			String mid = DisplayUtils
					.getMid(KGCommonApplication.getContext());// 当前设备mid
			// 展示设备名
			primaryText.setText(sb.toString());
            //展示时间
            secondText.setVisibility(bean.updateTime > 0 ? View.VISIBLE : View.GONE);
            // The text is set even when the line is hidden for an updateTime of 0 or less.
            secondText.setText("同步时间：" + DateFormatUtils.formatMillis(bean.updateTime,"yyyy-MM-dd HH:mm"));
			// 区分设备
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selfDeviceIcon
					.getLayoutParams();
			boolean isSelfDevice = !TextUtils.isEmpty(mid)
					&& mid.equals(bean.deviceId);
			// Rows for the current device pull the icon 80 px left with a negative margin and give
			// the name 90 px of right padding; other rows reset both to 0, which is needed because
			// holders are reused.
			if (isSelfDevice) {
				selfDeviceIcon.setVisibility(View.VISIBLE);
				primaryText.setPadding(0, 0, 90, 0);
				layoutParams.setMargins(-80, 0, 0, 0);
			} else {
				selfDeviceIcon.setVisibility(View.GONE);
				primaryText.setPadding(0, 0, 0, 0);
				layoutParams.setMargins(0, 0, 0, 0);
			}
			// 字体颜色设置
			if (selectedPosition == position && selectedPosition >= 0) {
				// The last row loses its divider only when the list has more than 3 devices: with
				// 4 devices row 3 has none, while with 3 devices every row keeps one. The
				// unselected branch applies the same rule.
				if (selectedPosition == itemCount - 1  && itemCount > 3) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
				primaryText.setTextColor(SkinEngine.getInstance()
						.getColorByType(SkinColorType.HEADLINE_TEXT));
				secondText.setTextColor(SkinEngine.getInstance()
						.getColorByType(SkinColorType.HEADLINE_TEXT));
				selectedMark.setVisibility(View.VISIBLE);
			} else {
				if (position == itemCount - 1 && itemCount > 3) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
				primaryText.setTextColor(SkinEngine.getInstance()
						.getColorByType(SkinColorType.PRIMARY_TEXT));
				secondText.setTextColor(SkinEngine.getInstance().getColorByType(
								SkinColorType.SECONDARY_TEXT));
				selectedMark.setVisibility(View.GONE);
			}

		}

        /**
         * Types 0, 1 and 2 map to labels; any other value gives an empty label.
         */
        private String getPlatformLabel(int platform) {
            String label = "";
            if (platform == 0) {
                label = "（PC）";
            } else if (platform == 1) {
                label = "（iOS）";
            } else if (platform == 2) {
                label = "（Android）";
            }
            return label;
        }
    }
}
