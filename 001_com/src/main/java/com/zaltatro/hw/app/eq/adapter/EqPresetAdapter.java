package com.zaltatro.hw.app.eq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.eq.event.EventStringPair;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class EqPresetAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<EventStringPair> customPresets,defaultPresets;

	private int selectedPosition = 0, customPosition = 0;
	private OnCustomOptionsClickListener clickListener;
	private boolean selectionEnabled;

	/**
	 * Background drawables of the default presets, in list order.
	 */
	public static final int[] modeBackgrounds = {
		R.drawable.viper_eq_pop_bg,
		R.drawable.viper_eq_dance_bg,
		R.drawable.viper_eq_rock_bg,
		R.drawable.viper_eq_classical_bg,
		R.drawable.viper_eq_treble_bg,
		R.drawable.viper_eq_bass_bg,
		R.drawable.viper_eq_soft_bg
	};

	public EqPresetAdapter(Context context) {
		this.context = context;
		// load custom presets
		customPresets = EqManager.getEqEntries(context);
		defaultPresets = EqManager.getBvEntries(context);
	}
	
	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}

	@Override
	public int getCount() {
		return getDefaultCount() + getCustomCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return EqManager.PRESET_NAMES[position];
	}

	/**
	 * Get the list of custom presets.
	 * @return the list.
	 */
	public ArrayList<EventStringPair> getCustomPresets() {
		return customPresets;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition+1;
	}

	public int getCustomPosition() {
		return customPosition;
	}

	public void setCustomPosition(int customPosition) {
		this.customPosition = customPosition;
	}

	/**
	 * Get the count of default presets available.
	 * @return number of default presets.
	 */
	public int getDefaultCount() {
		return EqManager.PRESET_NAMES.length-1;
	}

	/**
	 * Get the count of custom presets.
	 * @return number of custom presets.
	 */
	public int getCustomCount() {
		return customPresets.size();
	}

	/**
	 * Index of the selected preset counted past the preset names.
	 * @return the selected position minus the number of preset names.
	 */
	public int getSelectedCustomIndex() {
		return getSelectedPosition() - EqManager.PRESET_NAMES.length;
	}

	/**
	 * Get the custom preset at the given index.
	 * @param id index in the custom preset list
	 * @return the preset, or null if the index is past the end of the list
	 */
	public EventStringPair getCustomPreset(int id) {

		if (id < customPresets.size())
			return customPresets.get(id);
		else
			return null;
	}

	/**
	 * Generates a unique preset name which does not currently exist.
	 * @return the name.
	 */
	public String generateUniquePresetName() {
		int i = 1;
		do {
			String name = i + "";
			boolean exists = false;
			for (int j=0; j<customPresets.size(); j++) {
				if (name.equals(customPresets.get(j).getTitle()))
					exists = true;
			}
			if (!exists)
				return name;
			i++;
		} while (i < 1000);
		return "";
	}

	/**
	 * Get a string array of custom preset names.
	 * @return array of the names of all custom presets.
	 */
	public String[] getCustomPresetNames() {
		String[] tmp = new String[customPresets.size()];
		for(int i=0; i<tmp.length; i++)
			tmp[i] = customPresets.get(i).getTitle();
		return tmp;
	}

	/**
	 * Whether the position corresponds to the add preset icon, which is always on the last position.
	 * @param position the position to check.
	 * @return true if it is the add preset position, else false.
	 */
	public boolean isAddPosition(int position) {
		return position == (getDefaultCount() + getCustomCount());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder2 holder;
		String label = "";
		if(rowView == null) {
			holder = new ViewHolder2();
			final View inflatedView = LayoutInflater.from(context).inflate(R.layout.viper_eq_list_item, null, false);

			inflatedView.setPadding(0, 0, 0, 0);
			holder.titleText = (TextView) inflatedView.findViewById(R.id.eq_mode_text);
			holder.optionsIcon = (ImageView) inflatedView.findViewById(R.id.eq_custom_options);
			holder.container = inflatedView.findViewById(R.id.eq_mode_text_layout);
			rowView = inflatedView;
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder2) rowView.getTag();
		}

		holder.optionsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setCustomPosition(position);
				if (clickListener != null) { clickListener.onCustomOptionsClick(); }
			}
		});
		
		rowView.setBackgroundResource(R.drawable.viper_eq_custom_bg);
		if(position < getDefaultCount()) {
			rowView.setBackgroundResource(modeBackgrounds[position]);
			holder.optionsIcon.setVisibility(View.GONE);
		} else if(position == (getDefaultCount() + getCustomCount())) {
			rowView.setBackgroundResource(R.drawable.viper_eq_add_bg);
			holder.optionsIcon.setVisibility(View.GONE);
		} else {
			if (getCustomPresets().size() > 0) {
				label = customPresets.get(position - getDefaultCount()).getTitle();
				holder.optionsIcon.setVisibility(View.VISIBLE);
			}
		}

		if (selectedPosition == (position + 1) && selectionEnabled) {
			rowView.setSelected(true);
		} else {
			rowView.setSelected(false);
		}

		holder.titleText.setText(formatLabel(label));

		return rowView;
	}

	private String formatLabel(String label) {

		if (!TextUtils.isEmpty(label) && label.length() > 8) {
			return label.substring(0, 7) + "";
		}

		return label;
	}

	private class ViewHolder2 {
		View container;
		TextView titleText;
		ImageView optionsIcon;
	}

	public void setClickListener(OnCustomOptionsClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface OnCustomOptionsClickListener {
		public void onCustomOptionsClick();
	}
}
