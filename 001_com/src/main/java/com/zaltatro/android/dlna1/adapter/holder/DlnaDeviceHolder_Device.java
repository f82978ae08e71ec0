/*
 * Shows one discovered device as a row. bind casts the Item to DeviceItem, writes the device name,
 * shows a check mark and the chosen color only for the selected device, and sends the item to the
 * shared click callback on tap.
 */
package com.zaltatro.android.dlna1.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.dlna1.adapter.item.DeviceItem;
import com.zaltatro.android.dlna1.adapter.item.Item;
import com.zaltatro.viper.R;

import rx.functions.Action1;

public class DlnaDeviceHolder_Device extends DlnaDeviceHolder {
    private final Action1<Item> clickCallback;

    public DlnaDeviceHolder_Device(@NonNull View itemView, Action1<Item> callback) {
        super(itemView);
        this.clickCallback = callback;
    }

    @Override
    public void bind(Item item) {
        Context context = this.itemView.getContext();
        // Every item that is neither a MineItem nor a LoadingItem gets type 2 and lands here, so
        // any such item that is not a DeviceItem would throw ClassCastException.
        DeviceItem deviceItem = (DeviceItem) item;
        TextView deviceNameTextView = this.itemView.findViewById(R.id.tv_dlna_name);
        deviceNameTextView.setText(deviceItem.getDevice().getName());
        ImageView checkedImageView = this.itemView.findViewById(R.id.iv_checked);
        if (deviceItem.isSelected()) {
            checkedImageView.setVisibility(View.VISIBLE);
            deviceNameTextView.setTextColor(context.getResources().getColor(R.color.hw_viper_color_chosen));
        } else {
            checkedImageView.setVisibility(View.GONE);
            deviceNameTextView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a tap always reports the item last bound.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlnaDeviceHolder_Device.this.clickCallback.call(item);
            }
        });
    }
}
