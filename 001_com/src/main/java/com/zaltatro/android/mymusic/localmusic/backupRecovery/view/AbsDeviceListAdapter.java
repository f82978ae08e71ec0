/*
 * Base adapter for device lists that keeps its own copy of the device entries and a selected
 * position. It routes both creation hooks to createViewHolder and binding to onBindItemViewHolder,
 * which subclasses supply, and subclasses read entries through getDevice, which turns bad
 * positions into null.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

public abstract class AbsDeviceListAdapter extends KGRecyclerView.Adapter {

    /**
     * Filled once in the constructor by copying the elements, so later changes to the caller's
     * list are not seen here.
     */
    protected ArrayList<DeviceInforsResult.DeviceSubEntity> devices = new ArrayList<>();
    /**
     * Starts at 0, so the first row counts as selected until setSelectedPosition changes it;
     * MultiDeviceListAdapter treats a negative value as no selection.
     */
    protected int selectedPosition;
    protected LayoutInflater inflater;

    public AbsDeviceListAdapter(ArrayList<DeviceInforsResult.DeviceSubEntity> dataList,
                                Context context) {
        this.devices.addAll(dataList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void setSelectedPosition(int position) {
        // Only stores the value; rows show it on their next bind, since nothing is notified here.
        selectedPosition = position;
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both creation hooks build the same holder, so viewType is ignored and every row uses one
        // layout.
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    @Override
    public int getDataCount() {
        return devices.size();
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    /**
     * Returns null for an empty list or a position outside 0..size-1: with 3 devices, positions -1
     * and 3 both give null.
     */
    protected DeviceInforsResult.DeviceSubEntity getDevice(int position) {
        return devices == null || devices.size() <= 0 || position >= devices.size() || position < 0 ?
                null : devices.get(position);
    }

    /**
     * 创建viewholder
     */
    public abstract KGRecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * Bind (RecyclerView.Adapter keeps the name bindViewHolder final, so the row is bound here)
     */
    public abstract void onBindItemViewHolder(KGRecyclerView.ViewHolder viewHolder, int position);
}
