/*
 * Collector that only tests the visible range: collect reports handled when first position minus
 * headers plus visible count is at least 1, and otherwise not.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.widget.ListAdapter;

public class NamedExposureCollector extends ExposureCollector {
    private String name;
    private String tag = "";
    private String label = "";

    public NamedExposureCollector(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    protected boolean collect(Message msg) {
        ListAdapter listAdapter = unwrapAdapter(msg.obj);
        if (listAdapter == null) {
            return false;
        }
        int headerCount = getHeaderCount(msg.obj);
        int firstIndex = msg.arg1;
        int visible = msg.arg2;
        // Example: first 0, two headers, three visible gives 1, so true; with two visible it gives
        // 0, so false.
        int firstVisibleIndex = firstIndex - headerCount + visible;
        if (firstVisibleIndex >= 1) {
            return true;
        } else {
            return false;
        }
    }
}
