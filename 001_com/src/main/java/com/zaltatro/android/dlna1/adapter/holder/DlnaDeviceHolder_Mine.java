/*
 * Shows the row for this phone itself. bind puts the model name from DeviceInfoMonitor into the
 * text view and forwards taps on the row to the shared click callback with the bound item.
 */
package com.zaltatro.android.dlna1.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.dlna1.adapter.item.Item;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import rx.functions.Action1;

public class DlnaDeviceHolder_Mine extends DlnaDeviceHolder {
    private final Action1<Item> clickCallback;

    public DlnaDeviceHolder_Mine(@NonNull View itemView, Action1<Item> callback) {
        super(itemView);
        this.clickCallback = callback;
    }

    @Override
    public void bind(Item item) {
        TextView deviceTextView = itemView.findViewById(R.id.tv_mine_device);
        deviceTextView.setText(DeviceInfoMonitor.getModel());
        // Set again on each bind, replacing any earlier listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlnaDeviceHolder_Mine.this.clickCallback.call(item);
            }
        });
    }
}
