/*
 * Shows Wi-Fi scan results as a list inside a dialog that has neither OK nor cancel buttons. The
 * inner adapter reads the scanResults list handed to the constructor and builds each row from a
 * recycled view holder. Each row shows the SSID and an icon chosen by open versus secured network
 * and by signal level. Tapping a row forwards the click to the current listener and closes the
 * dialog.
 */
package com.zaltatro.android.dlna1.widget;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.module.dlna.tools.DlnaTools;
import com.zaltatro.viper.R;

import java.util.List;

public class WifiApSelectDialog extends ButtonDialog {
	
	/**
	 * Cutoffs in dBm, tested from strongest down against ScanResult.level: a level of -75 fails
	 * -60, passes -90 and gets the ok icon, while -115 fails all three and gets the barely icon.
	 */
	private static int strongSignalThreshold = -60;
	
	private static int mediumSignalThreshold = -90;
	
	private static int weakSignalThreshold = -110;
	
	/**
	 * Reads the outer scanResults field directly, so it shows the list passed to the constructor.
	 */
	private ApListAdapter adapter = new ApListAdapter();
	private ListView apList;
	private Context context;
	private OnApSelectedListener listener;
	private List<ScanResult> scanResults;

	public WifiApSelectDialog(Activity context, List<ScanResult> scanResults, OnApSelectedListener listener) {
		super(context);
		this.context = context;
		this.scanResults = scanResults;
		
		setContentView(R.layout.dlna_select_ap_dialog);
		initViews();
		this.listener = listener;
		
		// The listener field is read at click time, so a later setOnApSelectedListener call
		// replaces the constructor's listener; the dialog closes after every row tap, with or
		// without a listener.
		apList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (WifiApSelectDialog.this.listener != null) {
					WifiApSelectDialog.this.listener.onApSelected(parent, view, position, id);
				}
				dismiss();
			}
		});
	}
	
	public void setOnApSelectedListener(OnApSelectedListener listener) {
		this.listener = listener;
	}

	private void initViews() {
		// With both buttons hidden, tapping a row is the only way this dialog reports a choice.
		setOkVisible(false);
		setCancelVisible(false);
		setTitleText(R.string.select_ap_dialog_title);
		
		apList = (ListView)findViewById(R.id.common_dialog_list);
		apList.setAdapter(adapter);
	}

	/**
	 * interface for {@link WifiApSelectDialog} clients to implement for
	 * receiving notification when Ap is selected
	 */
	public interface OnApSelectedListener {

		/**
		 * @param parent
		 *            the adapter view that reports the selected Ap
		 */
		void onApSelected(AdapterView<?> parent, View view, int position, long id);
	}
	
	private class ApListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as empty rather than failing.
			if (scanResults == null) {
				return 0;
			}
			
			return scanResults.size();
		}

		@Override
		public Object getItem(int position) {
			if (scanResults == null) {
				return null;
			}
			
			return scanResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id given to onApSelected is 0 for every row.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ApViewHolder vh;
			View view;
			
			// Recycled rows carry their ApViewHolder in the tag, so view lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				vh = new ApViewHolder();
				
				view = getLayoutInflater().inflate(R.layout.dlna_select_ap_dialog_item, null);
				vh.apNameText = (TextView) view.findViewById(R.id.dlan_ap_ssid);
				vh.apLevelIcon = (ImageView) view.findViewById(R.id.dlna_ap_level);
				
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ApViewHolder) convertView.getTag();
			}
			
			// The list asks only for positions below getCount, so scanResults is non-null here.
			ScanResult result = scanResults.get(position);
			vh.apNameText.setText(result.SSID);
			
			int level = result.level;
			// Any security value other than exactly Open takes the lock icon set; both sets use
			// the same three cutoffs.
			if ("Open".equals(DlnaTools.getSecurity(result))) {
				if (level >= strongSignalThreshold) {
					vh.apLevelIcon.setImageResource(R.drawable.ap_open_max);
				} else if (level >= mediumSignalThreshold) {
					vh.apLevelIcon.setImageResource(R.drawable.ap_open_ok);
				} else if (level >= weakSignalThreshold) {
					vh.apLevelIcon.setImageResource(R.drawable.ap_open_weak);
				} else {
					vh.apLevelIcon.setImageResource(R.drawable.ap_open_barely);
				}
			} else {
				if (level >= strongSignalThreshold) {
					vh.apLevelIcon.setImageResource(R.drawable.ap_lock_max);
				} else if (level >= mediumSignalThreshold) {
					vh.apLevelIcon.setImageResource(R.drawable.ap_lock_ok);
				} else if (level >= weakSignalThreshold) {
					vh.apLevelIcon.setImageResource(R.drawable.ap_lock_weak);
				} else {
					vh.apLevelIcon.setImageResource(R.drawable.ap_lock_barely);
				}
			}
			
			return view;
		}
		
	}
	
	static class ApViewHolder {
		TextView apNameText;
		ImageView apLevelIcon;
	}
}
