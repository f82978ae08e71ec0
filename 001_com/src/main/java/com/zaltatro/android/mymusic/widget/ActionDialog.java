/*
 * Shows a bottom dialog with a fixed title and a list of groups, each labelled with its name and
 * count, with a tick on the current group. The constructor builds the list and its adapter through
 * releaseBlur. setGroups then gives the same list to both the dialog and the adapter and picks the
 * ticked row. Tapping a row reports that group to the listener unless it is the current one, and
 * the dialog closes in every case.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.skinpro.widget.SkinBaseCommonText;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

import java.util.List;

public class ActionDialog  extends BottomDialog {
	
	/**
	 * Field initializers run after the superclass constructor returns, so getCustomContent is
	 * called on an already constructed dialog.
	 */
	private TextView title = (TextView) this.getCustomContent().findViewById(R.id.common_botton_dialog_titleview);
	private ListView listView;
	private View contentView;
	private GroupAdapter adapter;
	private List<GroupInfo> groups;
	private OnGroupSelectListener listener6;
	/**
	 * Name of the group whose row is ticked and whose tap is not reported.
	 */
	private String currentGroup;
	@Override
	protected View initLayout() {
		return getLayoutInflater().inflate(R.layout.comm_bottom_dialog_title_layout, null);
	}
	
	public ActionDialog(Context context) {
		super(context);
		
		title.setText("移动至");
		
		// Must be inflated before releaseBlur, which looks up the list inside it.
		contentView = getLayoutInflater().inflate(R.layout.kg_local_group_select_layout, null);
		releaseBlur();
		addBodyViews(new View[]{contentView});
	}
	
	public void setOnGroupSelectListener(OnGroupSelectListener listener){
		this.listener6 = listener;
	}
	
	/**
	 * A null list or an empty current name leaves the earlier list and selection untouched.
	 * Otherwise the first group whose name equals currentGroup is ticked, e.g. names [A, B, C]
	 * with current B tick index 1. With no match the index keeps its earlier value, which starts
	 * at 0.
	 */
	public void setGroups(List<GroupInfo> groups, String currentGroup){
		if(groups == null || TextUtils.isEmpty(currentGroup)){
			return;
		}
		this.groups = groups;
		adapter.setGroups(groups);
		this.currentGroup = currentGroup;
		int size = groups.size();
		for(int i=0;i<size;i++){
			GroupInfo info = groups.get(i);
			if(!TextUtils.isEmpty(currentGroup) && currentGroup.equals(info.name)){
				adapter.setSelectedIndex(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void releaseBlur(){
		listView = (ListView)contentView.findViewById(R.id.kg_local_group_list);
		// Fixed height of 288.5dp whatever the group count, so longer lists scroll inside it.
		listView.getLayoutParams().height = DeviceUtils.dpToPx(context, 288.5f);
		adapter = new GroupAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Taps on the current group, or taps before setGroups, report nothing, but the
				// dialog is still dismissed below.
				if(listener6!= null && groups != null){
					GroupInfo info = groups.get(position);
					if(!info.name.equals(currentGroup)){
						listener6.onGroupSelected(info);
					}
				}
				
				if(isShowing()){
					dismiss();
				}
			}
		});
	}
	
	public static interface OnGroupSelectListener{
		void onGroupSelected(GroupInfo groupInfo);
	}
	
	public static class GroupInfo{
		
    	String name;
    	int count;
    	public void setName(String name) {
			this.name = name;
		}
    	public void setCount(int count) {
			this.count = count;
		}
    	
    	public String getName() {
			return name;
		}
	}
	
	/**
	 * getItem and getItemId give null and 0, so the click listener reads groups by position from
	 * the dialog's own list.
	 */
	class GroupAdapter extends BaseAdapter {
		
		private Context context;
		private List<GroupInfo> groups;
		private int selectedIndex;
		
		public GroupAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			if(groups != null){
				return groups.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void setGroups(List<GroupInfo> groups){
			this.groups = groups;
		}
		
		public void setSelectedIndex(int index){
			this.selectedIndex = index;
		}
		
		class GroupViewHolder{
			SkinBaseCommonText titleView;
			ImageButton iconView;
			View dividerView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			// A row and its holder are created once; recycled rows bring their holder back through
			// the tag set at the end.
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.kg_local_group_select_item,parent,false);
				holder = new GroupViewHolder();
				holder.titleView = (SkinBaseCommonText) convertView.findViewById(R.id.kg_local_group_select_title);
				holder.iconView = (ImageButton) convertView.findViewById(R.id.kg_local_group_select_icon);
				holder.dividerView = convertView.findViewById(R.id.divider_line);
			} else {
				holder = (GroupViewHolder)convertView.getTag();
			}

			// The first row hides its divider, so lines appear only between rows.
			if(position == 0){
				holder.dividerView.setVisibility(View.GONE);
			} else{
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			
			GroupInfo info = groups.get(position);
			// For example, name Rock with count 12 gives "Rock /12".
			holder.titleView.setText(info.name + " /" + info.count);
			// Both branches set every selection-dependent property because a recycled row may
			// carry the other state.
			if(position == selectedIndex){
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setSelected(true);
				holder.titleView.setViewSelected(true);
				holder.titleView.applySkin();
			} else{
				holder.iconView.setVisibility(View.GONE);
				holder.iconView.setSelected(false);
				holder.titleView.setViewSelected(false);
				holder.titleView.applySkin();
			}
			
			convertView.setTag(holder);
			return convertView;
		}
	}
}
