/*
 * Lists discovered devices as one TextView row each, showing the device's friendly name. addEntry
 * drops a device whose friendly name is already listed, and clearEntries empties the list; neither
 * refreshes, so callers call notifyDataSetChanged after changing entries.
 */
package com.zaltatro.hw.app.fragment.listenslide.nas;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.DeviceDescription;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class NasServerAdapter extends BaseAdapter {

	Resources resources;
	private Context context;
	private List<DeviceDescription> entries = new ArrayList<DeviceDescription>();

	/**
	 * Stored with a refresh in setSelectedPosition, but getView does not read it.
	 */
	private int selectedPosition = -1;

	boolean enabled = true;

	public NasServerAdapter(Context context) {
		this.context = context;
		resources = context.getResources();
	}

	public void clearEntries() {
		entries.clear();
	}

	/**
	 * Scans every entry and compares friendly names with equals, so two devices with the same name
	 * show as one row.
	 */
	public void addEntry(DeviceDescription device) {
		boolean contains = false;
		for (DeviceDescription item : entries) {
			if (item.getFriendlyName().equals(
					device.getFriendlyName())) {
				contains = true;
			}
		}
		if (!contains) {
			entries.add(device);
		}
	}

	/**
	 * Pairs a device with a scan result slot and a selectable flag.
	 */
	class ServerEntry {
		public ScanResult scanResult = null;
		public DeviceDescription device = null;
		public boolean selectable = true;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		Log.d("WIFIAdapter", "getCount: " + entries.size());
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		Log.d("WIFIAdapter", "getItem: " + String.valueOf(entries.get(position)));
		return entries.get(position);
	}

	/**
	 * Builds a new wrapper on each call with selectable false, and returns null for a position out
	 * of range, where getItem would throw instead.
	 */
	public ServerEntry getEntry(int position) {
		if (entries.size() > position && position >= 0) {
			ServerEntry entry = new ServerEntry();
			entry.device = entries.get(position);
			entry.selectable = false;
			return entry;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ServerViewHolder {
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("WIFIAdapter", "getView: " + String.valueOf(entries.get(position)));
		ServerViewHolder holder = null;
		if (convertView == null) {
			holder = new ServerViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hw_nas_server_item, null);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.server_name);

			convertView.setTag(holder);
		} else {
			holder = (ServerViewHolder) convertView.getTag();
		}

		DeviceDescription item = (DeviceDescription) getItem(position);

		// Limits the name's width to 30 ems.
		holder.nameView.setMaxEms(30);

		holder.nameView.setText(item.getFriendlyName());

		return convertView;
	}

}
