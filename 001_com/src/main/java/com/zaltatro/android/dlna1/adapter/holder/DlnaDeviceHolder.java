/*
 * Base row holder for the device list. Subclasses fill the row from an Item in bind, and they may
 * override the empty recycle hook to release work when the row is recycled.
 */
package com.zaltatro.android.dlna1.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.dlna1.adapter.item.Item;

public abstract class DlnaDeviceHolder extends RecyclerView.ViewHolder {
    public DlnaDeviceHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(Item item);

    public void recycle() {
    }
}
