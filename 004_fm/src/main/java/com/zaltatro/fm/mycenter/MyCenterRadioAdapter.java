/*
 * Backs a ListView that shows two sections of radio entries, each under a header row, and turns
 * taps into playback, collect toggles and deletions. Callers stage rows with addPendingEntry and
 * addEntries, which also fill per-section source lists, then call commitPending to publish the
 * staged rows into radioList and redraw. getView picks a row builder from each entry's type. Radio
 * rows expand a child panel holding collect and delete buttons; the open row is tracked by
 * selectedPosition and switched by toggleSelection. The click, collect and delete handlers share
 * one header-offset arithmetic that maps a list position back to an index in a source list.
 */
package com.zaltatro.fm.mycenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.fm.db.dao.RadioEntryDao;
import com.zaltatro.android.netmusic.radio.RadioFMFragment;
import com.zaltatro.fm.nearpage.ListItemAnimator2;
import com.zaltatro.fm.play.manager.PlayDataManager;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.glide.RoundedCropTransformation;
import com.zaltatro.modulefm.R;

import java.util.ArrayList;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MyCenterRadioAdapter extends BaseAdapter{
	
	int currentPosition = 0; 

	private int pendingPosition = -1;
	
	private boolean isNormalMode = true; //普通模式
	
	//是否正在编辑或者锁定
	boolean isEditing = false;
	boolean isLocked = false;
	private int clickedPosition = -1;
	/**
	 * Position of the row whose child panel is open, or -1 when none is open; getView reads it on
	 * every bind to restore the panel on recycled rows.
	 */
	private int selectedPosition = -1;
	
	//true 已收藏   false 未收藏
	boolean isCollected = false;
	
	final Activity activity;
	private Fragment fragment;
	final ListView listView;
	//列表条目
	final ArrayList<RadioEntry> radioList;
	/**
	 * Staging area for the next commit; it empties only in commitPending and clearAll, so rows
	 * added since the last commit accumulate.
	 */
	public ArrayList<RadioEntry> pendingList;
	/**
	 * Filled by addEntries with status 2: the first at most two entries of collectList, which form
	 * the first section after the header.
	 */
	ArrayList<RadioEntry> recentList;
	/**
	 * Filled by addEntries with status 1, mirroring recentList but taken from collectDisplayList.
	 */
	ArrayList<RadioEntry> recentDisplayList;
	
	private ArrayList<RadioEntry> collectList;
	private ArrayList<RadioEntry> collectDisplayList;
	
	private final ArrayList<Long> idList;
	
	private final LayoutInflater inflater;
	
	private BitmapDrawable defaultLogo;

	/**
	 * Registers the click and long-click listeners on the ListView and prepares the placeholder
	 * logo used by every radio row's image load.
	 */
	public MyCenterRadioAdapter(Activity activity, ListView listView, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
		this.listView = listView;
		
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.radioList = new ArrayList<RadioEntry>();
		this.pendingList = new ArrayList<RadioEntry>();
		this.recentList = new ArrayList<RadioEntry>();
		this.recentDisplayList = new ArrayList<RadioEntry>();
		this.collectList = new ArrayList<RadioEntry>();
		this.collectDisplayList = new ArrayList<RadioEntry>();
		
		this.idList = new ArrayList<Long>(1);
		
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		// The default logo is decoded, scaled to a square fm_channel_img_width on each side, then
		// corner-rounded; if any step runs out of memory, the error is swallowed and defaultLogo
		// stays null.
		try {
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.radio_play_default_logo);
			bm = ImageUtil.scaleBitmap(bm, activity.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_width), activity.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_width));
			bm = ImageUtil.roundCorner(bm, activity.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_round));
			this.defaultLogo = new BitmapDrawable(bm);
		} catch (OutOfMemoryError e) {

		}
	}
	
	/**
	 * Null entries are ignored; nothing shows until commitPending runs.
	 */
	public void addPendingEntry(RadioEntry entry){
		if (entry != null){
			this.pendingList.add(entry);
		}
	}
	
	/**
	                   获取收藏和最近收听两条数据
	 * @param entries
	 */
	public void addEntries(ArrayList<RadioEntry> entries, int status){
			// A null list or a status other than 1 or 2 leaves everything unchanged. Each status
			// clears and refills only its own pair of lists, then appends at most two entries to
			// pendingList; for example, 5 entries with status 2 put all 5 in collectList, but only
			// entries 0 and 1 go into recentList and pendingList.
			if (entries != null) {
				if (2 == status){
					collectList.clear();
					recentList.clear();
					collectList.addAll(entries);
					
					int size = collectList.size();
					if (1 == size){
						recentList.add(collectList.get(0));
					}else if(size >= 2){
						recentList.addAll(collectList.subList(0, 2));
					}else{
						// Reached only when the list is empty, so subList(0, 0) adds nothing.
						recentList.addAll(collectList.subList(0, size));
					}
					pendingList.addAll(recentList);
				}else if(1 == status){
					collectDisplayList.clear();
					recentDisplayList.clear();
					collectDisplayList.addAll(entries);
					
					int size = collectDisplayList.size();
					if (1 == size){
						recentDisplayList.add(collectDisplayList.get(0));
					}else if(size >= 2){
						recentDisplayList.addAll(collectDisplayList.subList(0, 2));
					}else{
						recentDisplayList.addAll(collectDisplayList.subList(0, size));
					}
					pendingList.addAll(recentDisplayList);
				}
			}
	}

	/**
	 * Replaces the shown rows with everything staged since the last commit and unlocks item
	 * clicks; for example, staging a header, two entries and another header shows exactly those
	 * four rows.
	 */
	public void commitPending() {
		radioList.clear();
		radioList.addAll(pendingList);
		pendingList.clear();
		isLocked = false;

		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return radioList.size();
	}

	@Override
	public Object getItem(int position) {
		return radioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it is not stable across inserts or deletions.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Types 4 and 5 share the same row builder; the other four types each get their own header
		// or empty-state view.
		int type = radioList.get(position).getType();
		if (type == 2) {
			return buildCollectHeader(position, convertView, parent);
		} else if (type == 1) {
			return buildRecentHeader(position, convertView, parent);
		} else if (type == 7) {
			return buildCollectEmptyView(position, convertView, parent);
		} else if (type == 6) {
			return buildRecentEmptyView(position, convertView, parent);
		} else if (type == 4) {
			return buildRadioItemView(position, convertView, parent);
		} else if (type == 5) {
			return buildRadioItemView(position, convertView, parent);
		}
		return view;
	}
	
	public View buildRecentHeader(int position, View convertView, ViewGroup parent) {
		// Header and empty views are inflated fresh on every call and ignore convertView, so they
		// carry no view-holder tag.
		View view = inflater.inflate(R.layout.fm_common_recent_headview_layout, null);
		ImageView headIcon = (ImageView) view.findViewById(R.id.fm_common_head_icon);
		try {
			headIcon.setImageResource(R.drawable.fm_recent_icon);
		} catch (OutOfMemoryError e) {

		}
		
		TextView headView = (TextView) view.findViewById(R.id.fm_common_head_title);
		View moreView = view.findViewById(R.id.fm_common_head_more);
		
		// The more link shows only when collectDisplayList holds more than the two entries this
		// section can show.
		if ( collectDisplayList.size() <= 2){
			moreView.setVisibility(View.INVISIBLE);
		}else{
			moreView.setVisibility(View.VISIBLE);
		}
		
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tracking failures are caught so that they never stop navigation.
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				RadioFMFragment.instance.startFragment(RecentFragment.class, null);
				BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, TraceEvents.FM_RECENT_MORE));				
			}
		});
		headView.setText("最近收听");
		return view;
	}

	public View buildCollectHeader(int position, View convertView,
			ViewGroup parent) {
		View view = inflater.inflate(R.layout.fm_common_collect_headview_layout, null);
		ImageView headIcon = (ImageView) view.findViewById(R.id.fm_common_head_icon);
		try {
			headIcon.setImageResource(R.drawable.fm_collect_icon);
		} catch (OutOfMemoryError e) {

		}
		
		TextView headView = (TextView) view.findViewById(R.id.fm_common_head_title);
		View moreView = view.findViewById(R.id.fm_common_head_more);
		
		// Here the more link is based on collectList, the status 2 source, instead of the display
		// list.
		if ( collectList.size() <= 2){
			moreView.setVisibility(View.INVISIBLE);
		}else{
			moreView.setVisibility(View.VISIBLE);
		}
		
		moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				RadioFMFragment.instance.startFragment(CollectFragment.class, null);
				BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, TraceEvents.FM_COLLECT_MORE));
			}
		});
		headView.setText("我的收藏");
		return view;
	}
	
	public View buildRecentEmptyView(int position, View convertView, ViewGroup parent){
		View view = inflater.inflate(R.layout.fm_mine_fm_adapter_item_no_data, null);
		TextView noData = (TextView) view.findViewById(R.id.fm_mine_fm_item_no_data);
		String recent = activity.getResources().getString(R.string.fm_mine_recent_fm);
		noData.setText(recent);
		return view;
	}
	
	public View buildCollectEmptyView(int position, View convertView, ViewGroup parent){
		View view = inflater.inflate(R.layout.fm_mine_fm_adapter_item_no_data, null);
		TextView noData = (TextView) view.findViewById(R.id.fm_mine_fm_item_no_data);
		String collect = activity.getResources().getString(R.string.fm_mine_collect_fm);
		noData.setText(collect);
		return view;
	}

	public View buildRadioItemView(final int position, View convertView, ViewGroup parent) {
		final RadioEntry entry = radioList.get(position);

		final RadioItemViewHolder holder;
		// A recycled header or empty view has no tag, so the tag check forces a fresh inflate
		// instead of casting a missing holder.
		if (convertView == null || (RadioItemViewHolder)convertView.getTag() == null) {
			holder = new RadioItemViewHolder();
			convertView = inflater.inflate(R.layout.fm_mine_fm_adapter_item, null);
			holder.coverView = (ImageView) convertView.findViewById(R.id.fm_mine_fm_image_url);
			holder.playMarkView = (ImageView) convertView.findViewById(R.id.fm_mine_fm_play_mark);
			holder.nameView = (TextView) convertView.findViewById(R.id.fm_mine_fm_txt_name);
			holder.moreBtnView = (ImageView) convertView.findViewById(R.id.fm_mine_more_btn_view);
			holder.childView = convertView.findViewById(R.id.fm_mine_item_child_view);
			holder.collectView = (TextView) convertView.findViewById(R.id.fm_mine_collect);
			holder.deleteView = (TextView) convertView.findViewById(R.id.fm_mine_delete);
			
			convertView.setTag(holder);
		} else {
			holder = (RadioItemViewHolder)convertView.getTag();
		}
	
		// Every row bind clears the click guards, so any redraw also releases a pending
		// clickedPosition.
		resetState();
		holder.nameView.setText(entry.getName());
		
		int currPosition = position;
		// The open row gets the pressed arrow image; every other row gets the default one.
		if (position == selectedPosition){
			currPosition = -1;
		}else{
			currPosition = position;
		}
		
		if (currPosition != position){
			holder.moreBtnView.setImageResource(R.drawable.fm_item_more_btn_default_pressed);
		}else{
			holder.moreBtnView.setImageResource(R.drawable.fm_item_more_btn_default_press);
		}
		
		holder.moreBtnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				if (null != listView){
					toggleSelection(position, listView, holder.collectView, holder.moreBtnView, entry);
				}
			}
		});
		
		//判断是不是最近收听中的
		if (recentList.size() > 0 && position > (recentList.size() + 2 - 1)){
			holder.deleteView.setVisibility(View.VISIBLE);
		}else if(recentList.size() == 0 && position >= 3){
			holder.deleteView.setVisibility(View.VISIBLE);
		}else if(recentList.size() > 0 && position < (recentList.size() + 1)) {
			holder.deleteView.setVisibility(View.GONE);
		}
		
		holder.collectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				boolean isFromRecentPre = false;
				isFromRecentPre = (recentList.size() > 0 && position > (recentList.size() + 2 - 1)) ? 
																				true : ((recentList.size() == 0 && position >= 3) ? 
																										true : ((recentList.size() <= 0 || position >= (recentList.size() + 1)) ? 
																																									true : false));
				
				// The label and icon flip at once, while CollectManager is updated only 300 ms
				// later from a runnable posted on the button. The two report calls differ only in
				// their final argument.
				if (CollectManager.getInstance().isCollect(entry.getRadioId())){
					clearSelection(position, listView, holder.moreBtnView);
					holder.collectView.setText("收藏");
					holder.collectView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null);
					isCollected = false;
					Toast.makeText(activity.getApplicationContext(), R.string.fm_collect_cancel_tip, Toast.LENGTH_SHORT).show();
					v.postDelayed(new Runnable(){

						@Override
						public void run() {
							CollectManager.getInstance().setCollect(entry, false, 0);
						}
					}, 300);
					//统计取消收藏频道
					StatsReporter.getInstance(activity).report(5, 0L, 0L, 0, 2);
				}else{
					clearSelection(position, listView, holder.moreBtnView);
					holder.collectView.setText("已收藏");
					holder.collectView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null);
					isCollected = true;
					Toast.makeText(activity.getApplicationContext(), R.string.fm_collect_success_tip, Toast.LENGTH_SHORT).show();
					v.postDelayed(new Runnable(){

						@Override
						public void run() {
							CollectManager.getInstance().setCollect(entry, true, 0);
						}
					}, 300);
					//统计收藏频道
					StatsReporter.getInstance(activity).report(5, 0L, 0L, 0, 1);
				}
				// Collecting or uncollecting also ends editing and unlocks item clicks.
				currentPosition = 0;
				isEditing = false;
				isLocked = false;
			}
		});
		
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				int fromRecentPre = 0;
				// Gives the row's offset within the second section, using the same arithmetic as
				// the item-click handler; for example, r = 1 and position 4 gives 4 − 3 = 1, and
				// any first-section position gives 0.
				fromRecentPre = (recentList.size() > 0 && position > (recentList.size() + 2 - 1)) ? 
																position - (recentList.size() + 2) : ((recentList.size() == 0 && position >= 3) ? 
																																			position - 3 : 0);
				
				clearSelection(position, listView, holder.moreBtnView);
				//从收听历史中把此频道删除掉
				String[] condition = new String[]{String.valueOf(entry.getRadioId()), String.valueOf(2)};
				RadioEntryDao.getInstance().delete("key = ? and type = ? ", condition);

				//从列表中删除掉此频道
				radioList.remove(position);
				recentDisplayList.remove(fromRecentPre);
				// The list redraws from radioList at once; the posted initData on a MineFragment
				// reloads the page 300 ms later.
				notifyDataSetChanged();
				v.postDelayed(new Runnable(){

					@Override
					public void run() {
						if (fragment instanceof MineFragment){
							((MineFragment)fragment).initData();
						}
					}
				}, 300);
			
				currentPosition = 0;
				isEditing = false;
				isLocked = false;
				Toast.makeText(activity.getApplicationContext(), "已从最近收听中移除", Toast.LENGTH_SHORT).show();
			}
		});
		
		// Recycled rows must restore the open panel from selectedPosition and the shared
		// isCollected flag, because the views may have last shown a different row.
		if (selectedPosition == position){
			if (isCollected){
				holder.collectView.setText("已收藏");
				holder.collectView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null);
			}else{
				holder.collectView.setText("收藏");
				holder.collectView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null);
			}
			
			// Only when ListItemAnimator2 does not report this position as expanded does the bind
			// set the panel's visibility and the arrow rotation directly.
			if (!ListItemAnimator2.isExpanded(position)){
				holder.childView.setVisibility(View.VISIBLE);
				ImageUtil.rotateView(holder.moreBtnView, 180);
			}
		}else{
			if (!ListItemAnimator2.isExpanded(position)){
				holder.childView.setVisibility(View.GONE);
				ImageUtil.rotateView(holder.moreBtnView, 0);
			}
		}
		
		// Each bind starts a new load tied to the fragment's lifecycle into this row's cover view,
		// so a recycled row replaces its previous image request.
		Glide.with(fragment).load(entry.getImageUrl()).placeholder(defaultLogo)
				.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] { new RoundedCropTransformation(this.activity, 0xFFC9C9C9, 1,
						activity.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_round),
						activity.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_round)) })
				.into(holder.coverView);
		
		return convertView;
	}
	
	/**
	 *	最近收听和我的收藏中的节目播放   Title  type--1 表示最近收听中
	 *									type--2 表示我的收藏中
	 */
	public void playList(int position, int type){
		if (type ==1 && collectDisplayList.size() >0) { 
			if (KGFmPlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isBuffering()){		//正在播放
				if (collectDisplayList.get(position).getRadioId() != KGFmPlaybackServiceUtil.getCurrentRadioId()){	//切换频道
					BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, TraceEvents.FM_PLAY_CHANNEL));
				}
			}else{		//默认状态
				BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, TraceEvents.FM_PLAY_CHANNEL));
			}
			PlayDataManager.getInstance().play(activity, collectDisplayList, position);
		}else if (type == 2 && collectList.size() > 0) {
			PlayDataManager.getInstance().play(activity, collectList, position);
		}
	}
	
	/**
	 * Clears the click-state fields but leaves selectedPosition and isLocked untouched.
	 */
	public void resetState() {
		isNormalMode = true;
		pendingPosition = -1;
		currentPosition = 0;
		isEditing = false;
		clickedPosition = -1;
	}
	
	/**
	 * Besides emptying all six lists, this drops the placeholder, so rows bound afterwards load
	 * without defaultLogo.
	 */
	public void clearAll() {
		if (radioList != null) {
			radioList.clear();
		}
		if (pendingList != null) {
			pendingList.clear();
		}
		
		if (recentList != null) {
			recentList.clear();
		}
		if (recentDisplayList != null) {
			recentDisplayList.clear();
		}

		if (collectList != null) {
			collectList.clear();
		}
		if (collectDisplayList != null) {
			collectDisplayList.clear();
		}

		if (defaultLogo != null) {
			defaultLogo = null;
		}
	}
	
	/**
	 *  清除收藏数据
	 */
	public void clearCollectLists() {
		if (recentList != null) {
			recentList.clear();
		}
		if (collectList != null) {
			collectList.clear();
		}
	}

	/**
	 *  清除最近收听中 recentDisplayList   collectDisplayList  中的数据
	 */
	public void clearRecentLists() {
		// Clears only the status 1 pair, leaving pendingList and radioList as they are.
		if (recentDisplayList != null) {
			recentDisplayList.clear();
		}
		if (collectDisplayList != null) {
			collectDisplayList.clear();
		}	
	}

	/**
	 * Feeds the touch to the tracker, recolours the row, then returns the view's own onTouchEvent
	 * result so normal click handling still runs.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
    	public boolean onTouch(View view, MotionEvent event) {
        	try {
        		DataCollector.getForeCollector().onTouch(view, event);
        	} catch (Throwable e) {
        	}
        	return handleTouch(view ,event);
		}
        
        protected boolean handleTouch(View v, MotionEvent evt) {
	            updateItemBackground(v, evt);
	            return v.onTouchEvent(evt);
		}
    };

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Header rows map to negative positions and are ignored; returning true for a handled
			// long press consumes the event.
			boolean result = false;
			System.out.println("12321323");
			//减去 header 的个数
			position = position - listView.getHeaderViewsCount();
			
			TextView collectView = (TextView) view.findViewById(R.id.fm_mine_collect);			
			ImageView moreView = (ImageView) view.findViewById(R.id.fm_mine_more_btn_view);
			if (position >= 0) {
				toggleSelection(position,listView, collectView, moreView ,radioList.get(position));
				result = true;
			}
			return result;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		protected void handleItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Taps are dropped while isLocked is set, or when they repeat clickedPosition before a
			// resetState call releases it.
			if (isLocked || clickedPosition == position) {
				return;
			}
			clickedPosition = position;
			if (isEditing && pendingPosition != position) {
				resetState();
				notifyDataSetChanged();
				return;
			} else if (isNormalMode && currentPosition == -1
					&& pendingPosition == position) {
				resetState();
				return;
			} 
			
			if (isNormalMode) {
					// Positions map back to source indexes: for example, with r = 2, position 5
					// plays collectDisplayList index 5 − 4 = 1; with r = 0, position 3 plays index
					// 0; with r = 2, position 1 plays collectList index 0. Positions matching none
					// of these branches play nothing.
					if (recentList.size() > 0 && position > (recentList.size() + 2 - 1) ){
						int fromCollect = position - (recentList.size() + 2);
						playList(fromCollect, 1);
					}else if(recentList.size() == 0 && position >= 3){
						playList(position - 3, 1);
					}
					else if(recentList.size() > 0 && position < (recentList.size() + 1)) {
						playList(position - 1, 2);
					}
					resetState();
			}
			
			else{
				isNormalMode = true;
			}
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			try {
				DataCollector.getForeCollector().onClick(view);
			} catch (Throwable e) {
			}
			handleItemClick(parent, view, position, id);
		}
	};

	/***
	 * 设置条目背景
	 * 
	 * @param view
	 * @param event
	 */
	private void updateItemBackground(View view, MotionEvent event) {
		// Masking the action drops the pointer index, so multi-touch events still match these
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundResource(R.color.fm_list_item_pressed_color);
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			int rect_x = view.getWidth();
			int rect_y = view.getHeight();
			// Touch coordinates are relative to the view, so any value outside 0..width or
			// 0..height means the finger has left the row, which then returns to white.
			if ((x < 0) || (x > rect_x) || (y < 0) || (y > rect_y)) {
				view.setBackgroundResource(android.R.color.white);
			}else{
				view.setBackgroundResource(R.color.fm_list_item_pressed_color);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			view.setBackgroundResource(android.R.color.white);
			break;
		}
	}
	
	/**
	 * Tapping a new row records the previously open row as oldPosition; tapping the open row again
	 * closes it. For example, with row 3 open, tapping 5 gives bindListItem(5, 3); tapping 5 again
	 * gives bindListItem(-1, 5). The label and isCollected are refreshed from CollectManager, and
	 * the arrow images of both affected rows are updated.
	 */
	private void toggleSelection(int position, ListView listview, TextView collectView, ImageView moreBtnView ,RadioEntry entry) {
		if (position < 0) {
            return;
        }
        int oldPosition = -1;
        if (position != selectedPosition) {
            if (selectedPosition >= 0) {
                oldPosition = selectedPosition;
            }
            selectedPosition = position;
        } else {
        	oldPosition = position;
        	selectedPosition = -1;
        	position = -1;
        }
        if (entry != null){
        	if (null != collectView){
        		if (CollectManager.getInstance().isCollect(entry.getRadioId())){
        			collectView.setText("已收藏");
        			collectView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null);
        			isCollected = true;
        		}else{
        			collectView.setText("收藏");
        			collectView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null);
        			isCollected = false;
        		}
        	}
        }
        ListItemHelper.bindListItem(position, oldPosition, listview);
        toggleMoreButton(moreBtnView);
        //防止由于listview滑动重用Item带来的影响
    	View oldView = ListItemAnimator2.getItemViewAt(listview, oldPosition);
		if (oldView != null){
			ImageView oldMoreView = (ImageView) oldView.findViewById(R.id.fm_mine_more_btn_view);
			if (null != oldMoreView){
				oldMoreView.setImageResource(R.drawable.fm_item_more_btn_default_press);
				oldMoreView.setSelected(false);
			}
		}
	}
	
	/**
	 * Negative positions are ignored; otherwise the row is closed, selection cleared and its arrow
	 * flipped back.
	 */
	private void clearSelection(final int pos, ListView listview ,ImageView moreBtnView) {
		if (pos >= 0) {
			ListItemHelper.bindListItem(-1, pos, listview);
			selectedPosition = -1;
	        toggleMoreButton(moreBtnView);
		}
	}
	
	/**
	 * Only stores the value; rows reflect it after the next bind, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
	
	/**
	 * The button's own selected state records which arrow image it shows, so each call swaps the
	 * image and the flag together.
	 */
	private void toggleMoreButton(ImageView moreBtnView){
		if (null != moreBtnView){
			if (moreBtnView.isSelected()){
				moreBtnView.setImageResource(R.drawable.fm_item_more_btn_default_press);
				moreBtnView.setSelected(false);
			}else{
				moreBtnView.setImageResource(R.drawable.fm_item_more_btn_default_pressed);
				moreBtnView.setSelected(true);
			}
		}
	}
	
	/**
	 * Caches the row's child views, found once at inflation and stored as the row's tag.
	 */
	static class RadioItemViewHolder {
		ImageView coverView;
		ImageView playMarkView;
		TextView nameView;
		ImageView moreBtnView;
		View childView;
		TextView collectView;
		TextView deleteView;
	}

}
