/*
 * Backs the list of EQ effects with three consecutive ranges. Preset names come from
 * EqManager.PRESET_NAMES, skipping index 0, followed by the titles of custom effects from
 * EqManager.getEqEntries, and then one "add" row at the end. The selected index is stored one
 * higher than the row position: setSelectedIndex adds 1 and getView compares it with position + 1.
 * The selected row is highlighted only while highlightEnabled is set. Tapping a custom row's
 * options button records that row in lastPosition before notifying the listener.
 */
package com.zaltatro.android.app.eq.comment2;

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

public class EqPresetListAdapter extends BaseAdapter {
	
	
    private CustomOptionClickListener listener;
    private Context context;
    private ArrayList<EventStringPair> customEffects;
    /**
     * Loaded from EqManager.getBvEntries. It does not affect rendering and is reached through
     * getDefaultEffects and getDefaultEffect.
     */
    private ArrayList<EventStringPair> defaultEffects;
    
    /**
     * One-based: setSelectedIndex(2) stores 3, which highlights row 2.
     */
    private int selectedIndex = 0;
    
    /**
     * Row whose options button was tapped most recently.
     */
    private int lastPosition;
    private boolean highlightEnabled;
    
    public void setHighlightEnabled(boolean enabled){
    	this.highlightEnabled=enabled;
    }
    
	public EqPresetListAdapter(Context context){
		this.lastPosition = 0;
		this.context = context;
		this.customEffects=EqManager.getEqEntries(context);
		this.defaultEffects=EqManager.getBvEntries(context);
	}
	
	@Override
	public Object getItem(int position) {
		if (position < getPresetCount()) {
			// Example: with PRESET_NAMES of length 5 there are 4 preset rows, and row 0 returns
			// PRESET_NAMES[1] while row 3 returns PRESET_NAMES[4].
			return EqManager.PRESET_NAMES[position + 1];
		}
		if (isAddPosition(position)) {
			return null;
		}
		// Row getPresetCount() maps to customEffects index 0.
		return customEffects.get(position - getPresetCount()).getTitle();
	}
	
	@Override
	public int getCount() {
		// The extra 1 is the add row. With 4 presets and 2 custom effects there are 7 rows, and
		// the add row is row 6.
		return getPresetCount() + getCustomCount() + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<EventStringPair> getCustomEffects(){
		return this.customEffects;
	}
	
	public ArrayList<EventStringPair> getDefaultEffects(){
		return this.defaultEffects;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public void setSelectedIndex(int i) {
		selectedIndex = i + 1;
	}
	
	public int getLastPosition() {
		return lastPosition;
	}
	
	public void setLastPosition(int i) {
		lastPosition = i;
	}
	
	public int getPresetCount() {
		return EqManager.PRESET_NAMES.length - 1;
	}
	
	public int getCustomCount() {
		return customEffects.size();
	}
	
	public int getCustomOffset() {
		// Gives the custom list index of the selection. Selecting row presetCount stores
		// presetCount + 1, which equals PRESET_NAMES.length, so the offset is 0. A selected preset
		// gives a negative result.
		return getSelectedIndex() - EqManager.PRESET_NAMES.length;
	}
	
	public EventStringPair getCustomEffect(int position) {
		// An index past the end returns null. A negative index still reaches ArrayList.get and
		// throws.
		if(position < customEffects.size()){
		    return customEffects.get(position);
		}
		return null;
	}
	
	public EventStringPair getDefaultEffect(int position){
		if(position < defaultEffects.size()){
			return defaultEffects.get(position);
		}
		return null;
	}
	
	public String generateCustomName() {
        // Returns the first numbered name not already used as a custom title: with suffixes 1 and
        // 3 taken, suffix 2 is returned. If all 999 are taken, the bare base name is returned.
        for (int i = 1; i < 1000; i++) {
        	String customName = "自定义音效" + i;
            boolean exists = false;
            for (int j = 0; j < customEffects.size(); j++) {
                if (customName.equals(customEffects.get(j).getTitle()))
                    exists = true;
            }
            if (!exists) {
            	return customName;
            }
        }
		return "自定义音效";
	}

	public String[] getCustomNames() {
		String[] ret = new String[customEffects.size()] ;
		for (int i = 0; i < ret.length; i++) {
			ret[i] = customEffects.get(i).getTitle();
		}
		return ret;
	}

	public boolean isAddPosition(int position) {
		// Always the last row, directly after the final custom effect.
		return position == (getPresetCount() + getCustomCount());
	}
	
	private class ViewHolder2 {
		TextView modeText;
		ImageView modeBackground;
		ImageView customOptions;
		View textLayout;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder2 mModeListViewHolder;
		if (convertView == null) {
			mModeListViewHolder = new ViewHolder2();
			// Views are looked up once and cached in the row's tag, so recycled rows skip
			// findViewById.
			view = LayoutInflater.from(context).inflate(R.layout.eq_list_item, null, false);
        	view.setPadding(0, 0, 0, 0);
			mModeListViewHolder.modeText = (TextView) view.findViewById(R.id.eq_mode_text);
			mModeListViewHolder.modeBackground = (ImageView) view.findViewById(R.id.eq_mode_bg);
			mModeListViewHolder.customOptions = (ImageView) view.findViewById(R.id.eq_custom_options);
			mModeListViewHolder.textLayout = view.findViewById(R.id.eq_mode_text_layout);
			view.setTag(mModeListViewHolder);
		} else {
			view = convertView;
			mModeListViewHolder = (ViewHolder2) convertView.getTag();
		}
		
		String name = "";
		// The listener is set again on every bind so the captured position matches the row after
		// recycling.
		mModeListViewHolder.customOptions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLastPosition(position);
                if (listener != null)
                    listener.onCustomOptionClick();
			}
		});
		
		// Clears the image so the add-row icon does not stay on a recycled preset or custom row.
		mModeListViewHolder.modeBackground.setImageDrawable(null);
        if(position < getPresetCount()){
        	name = EqManager.PRESET_NAMES[position + 1];
        	mModeListViewHolder.customOptions.setVisibility(View.GONE);
        }else if(position==(getPresetCount()+getCustomCount())){
        	name = "";
            mModeListViewHolder.modeBackground.setImageResource(R.drawable.kg_eq_add_flag);
            mModeListViewHolder.customOptions.setVisibility(View.GONE);
        }else{
        	if(getCustomEffects().size() > 0){
        	    name = customEffects.get(position - getPresetCount()).getTitle();
        	    mModeListViewHolder.customOptions.setVisibility(View.VISIBLE);
        	}
        }
        
        // Compares the one-based selection with position + 1. With highlighting off, every row is
        // unselected.
        if (getSelectedIndex() == position + 1 && highlightEnabled) {
            view.setSelected(true);
        } else {
        	view.setSelected(false);
        }
		mModeListViewHolder.modeText.setText(truncateName(name));
		return view;
	}
	
	private String truncateName(String name) {
        // Names of up to 8 characters are kept. Longer ones keep 7 characters plus "...", so
        // "ABCDEFGHIJ" becomes "ABCDEFG...".
        if (TextUtils.isEmpty(name) || name.length() <= 8) {
            return name;
        }
        return name.substring(0, 7) + "...";
    }
	
    public void setListener(CustomOptionClickListener l) {
        listener = l;
    }
	
	public interface CustomOptionClickListener {
        public void onCustomOptionClick();
    }

}
