/*
 * List entry that pairs one DlnaDevice with whether it is the selected device. Both fields are
 * final, and the holder reads them to draw the name and the check mark.
 */
package com.zaltatro.android.dlna1.adapter.item;

import com.zaltatro.common.module.dlna.DlnaDevice;

public class DeviceItem implements Item {
    private final DlnaDevice device;
    private final boolean selected;

    public DeviceItem(DlnaDevice mDevice, boolean mSelected) {
        this.device = mDevice;
        this.selected = mSelected;
    }

    public DlnaDevice getDevice() {
        return device;
    }

    public boolean isSelected() {
        return selected;
    }
}
