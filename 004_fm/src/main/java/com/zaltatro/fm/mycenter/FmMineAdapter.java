/*
 * Backs the list of a user's radio stations, drawing each entry as a row with a cover, a name, a
 * play-state mark and a hidden action panel for collecting or deleting. At most one row is
 * expanded at a time. expandedPosition records it, toggleExpand and collapseItem change it and ask
 * ListItemHelper to animate, and bindView reapplies it whenever rows are rebound. A separate
 * select mode swaps the expand arrow for a checkbox, records checked rows by position in
 * checkedPositions and reports the count through OnCheckListener. getItems and getEntries both
 * return the adapter's own list.
 */
package com.zaltatro.fm.mycenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.fm.nearpage.ListItemAnimator2;
import com.zaltatro.fm.views.CollectTextView;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.glide.RoundedCropTransformation;
import com.zaltatro.modulefm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;

public class FmMineAdapter extends BaseAdapter {
	Activity activity;
	final ListView listView;
	private LayoutInflater inflater;
	private ArrayList<RadioEntry> items;
	private ArrayList<Long> itemIds;
	private Fragment fragment;
	/**
	 * 1 hides each row's delete action and 2 shows it; any other value leaves a recycled row's
	 * delete visibility as it was.
	 */
	int displayMode;
	private boolean selectMode = false;
	private boolean selectAll = false;
	private OnCheckListener checkListener;
	/**
	 * Keys are list positions, not station ids, and only true values are stored, so the map's size
	 * is the number of checked rows.
	 */
	private HashMap<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();

	/**
	 * Position of the single expanded row, or -1 when no row is expanded.
	 */
	private int expandedPosition = -1;

	/**
	 * Built once in the constructor and shared by every row as the cover placeholder.
	 */
	private BitmapDrawable defaultCover;

	public FmMineAdapter(Activity activity, Fragment fragment, ListView listView, int displayMode) {
		this.activity = activity;
		this.fragment = fragment;
		this.listView = listView;
		this.displayMode = displayMode;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<RadioEntry>();
		itemIds = new ArrayList<Long>(1);
		// Long presses go through longClickListener, which toggles expansion outside select mode.
		listView.setOnItemLongClickListener(longClickListener);
		// The default logo is scaled to a square with both sides equal to fm_channel_img_width,
		// then rounded.
		defaultCover = new BitmapDrawable(ImageUtil.toRoundBitmap(ImageUtil.scaleBitmap
				(BitmapFactory.decodeResource(activity.getResources(), R.drawable.radio_play_default_logo),
						activity.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_width),
						activity.getResources().getDimensionPixelSize(R.dimen.fm_channel_img_width)), 0));
	}

	public synchronized ArrayList<RadioEntry> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are plain positions, so they do not stay with an entry across insertions or
		// removals.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		return bindView(i, view, viewGroup);
	}

	public View bindView(final int position, View v, final ViewGroup viewGroup) {
		final RadioEntry entry = items.get(position);
		final ViewHolder holder;
		// A new row looks up its child views once and stores them in its tag; a recycled row reads
		// them back from the tag.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.fm_mine_fm_adapter_item, null);
			holder.checkBox = (CheckBox) v.findViewById(R.id.fm_item_select);
			holder.image = (ImageView) v.findViewById(R.id.fm_mine_fm_image_url);
			holder.playMark = (ImageView) v.findViewById(R.id.fm_mine_fm_play_mark);
			holder.nameText = (TextView) v.findViewById(R.id.fm_mine_fm_txt_name);
			holder.moreButton = (ImageView) v.findViewById(R.id.fm_mine_more_btn_view);
			holder.moreLayout = v.findViewById(R.id.fm_mine_more_layout);
			holder.childView = (View) v.findViewById(R.id.fm_mine_item_child_view);
			holder.childContent = (View) v.findViewById(R.id.fm_list_item_child_content_layout);
			holder.collectText = (CollectTextView) v.findViewById(R.id.fm_mine_collect);
			holder.deleteText = (TextView) v.findViewById(R.id.fm_mine_delete);
			holder.collectLayout = (RelativeLayout) v.findViewById(R.id.fm_mine_collect_layout);
			holder.deleteLayout = (RelativeLayout) v.findViewById(R.id.fm_mine_delete_layout);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.nameText.setText(entry.getRadioName());

		holder.childContent.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_IN);

		// 点更多是显示三角形
		int tempPosition = position;
		final boolean isCurExpended = expandedPosition == tempPosition;
		// The left side is -1 for the expanded row and position for any other row, so only the
		// expanded row's arrow is selected. For example, with expandedPosition 3, row 3 compares
		// -1 to 3 and is selected, while row 4 compares 4 to 4 and is not.
		if ((!isCurExpended ? position : -1) != position) {// 展开状态
			holder.moreButton.setSelected(true);
		} else {
			holder.moreButton.setSelected(false);
		}
		// The arrow and its surrounding layout toggle the same row. These listeners capture this
		// bind's position and holder, so they are replaced on every rebind.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				if (listView != null) {
					toggleExpand(position, listView, holder.collectText, holder.moreButton, entry);
				}
			}
		});
		holder.moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				if (listView != null) {
					toggleExpand(position, listView, holder.collectText, holder.moreButton, entry);
				}
			}
		});

		if (displayMode == 1) {
			holder.deleteLayout.setVisibility(View.GONE);
		} else if (displayMode == 2) {
			holder.deleteLayout.setVisibility(View.VISIBLE);
		}

		holder.collectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					DataCollector.getForeCollector().onClick(view);
				} catch (Throwable e) {
				}
				if (!IpCheckHelper.isIpForbidden()) {
					IpCheckHelper.showForbiddenTip(1010);
				} else if (CollectManager.getInstance().isCollect(entry.getRadioId())) {
					collapseItem(position, listView, holder.moreButton);
					holder.collectText.setText("收藏");
					holder.collectText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
							.getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null, null);
					// collected is one flag for the whole adapter, read when the expanded row is
					// next bound.
					collected = false;
					Toast.makeText(activity.getApplicationContext(), R.string.fm_collect_cancel_tip,
							Toast.LENGTH_SHORT).show();
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 300L);
					// The last report argument is 2 here and 1 in the collecting branch.
					StatsReporter.getInstance(activity).report(5, 0L, 0L, 0, 2);
				} else {
					collapseItem(position, listView, holder.moreButton);
					holder.collectText.setText(activity.getString(R.string.fm_favourite_cancel));
					holder.collectText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
							.getDrawable(R.drawable.fm_list_item_collect_icon), null, null, null);
					collected = true;
					Toast.makeText(activity.getApplicationContext(), R.string.fm_collect_success_tip,
							Toast.LENGTH_SHORT).show();
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 300L);
					StatsReporter.getInstance(activity).report(5, 0L, 0L, 0, 1);
				}
			}
		});

		// Deletion is handled by FmDeleteClickListener, which is given this adapter, the entry,
		// its position and the holder.
		holder.deleteLayout.setOnClickListener(new FmDeleteClickListener(this, entry, position, holder));

		// Only the expanded row shows the action panel. Rows that ListItemAnimator2 reports as
		// expanded are left alone, so the animation's visibility and rotation are not overwritten.
		// Other rows are forced to a still state: visible with the arrow at 180 degrees, or hidden
		// with the arrow at 0.
		if (expandedPosition == position) {
			// The label follows the shared collected flag instead of asking CollectManager again.
			if (collected) {
				holder.collectText.setText(activity.getString(R.string.fm_favourite_cancel));
				holder.collectText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
						.getDrawable(R.drawable.fm_list_item_collect_icon), null, null, null);
			} else {
				holder.collectText.setText("收藏");
				holder.collectText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
						.getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null, null);
			}

			if (!ListItemAnimator2.isExpanded(position)) {
				holder.childView.setVisibility(View.VISIBLE);
				ImageUtil.rotate(holder.moreButton, 180.0F);
			}
		} else if (!ListItemAnimator2.isExpanded(position)) {
			holder.childView.setVisibility(View.GONE);
			ImageUtil.rotate(holder.moreButton, 0.0F);
		}

		if (isSelectMode()) {
			// The listener is attached before setChecked, so setting a recycled box to a different
			// state runs it and reports the new count. When the state already matches, nothing
			// fires.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					try {
						DataCollector.getForeCollector().onClick(compoundButton);
					} catch (Throwable e) {
					}
					if (b) {
						checkedPositions.put(position, true);
					} else {
						checkedPositions.remove(Integer.valueOf(position));
					}
					if (checkListener != null) {
						checkListener.onCheck(checkedPositions.size());
					}
				}
			});
			if (checkedPositions.containsKey(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the arrow's space, so the row layout does not shift in select mode.
			holder.moreButton.setVisibility(View.INVISIBLE);
		} else {
			holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.VISIBLE);
		}

		// Glide ties the load to the fragment's lifecycle, and the default cover shows until the
		// image arrives.
		Glide.with(fragment).load(entry.getImageUrl()).placeholder(defaultCover)
				.transform(new RoundedCropTransformation(activity, 0xFFEEEEEE, 0, 0, 0)).into(holder.image);

		// The current station gets the play icon while it is playing and the pause icon while it
		// is prepared but not playing. Every other row hides the mark.
		if (KGFmPlaybackServiceUtil.isPlaying() && KGFmPlaybackServiceUtil.getCurrentRadioId() == entry.getRadioId()) {
			try {
				holder.playMark.setImageResource(R.drawable.radio_ic_playing_bar_play);
				holder.playMark.setBackgroundResource(R.drawable.fm_channel_item_mark_round_bg);
				holder.playMark.setVisibility(View.VISIBLE);
			} catch (OutOfMemoryError e) {
				// ignore
			}
		} else if (KGFmPlaybackServiceUtil.isKGFmPrepared() && !KGFmPlaybackServiceUtil.isPlaying()
				&& KGFmPlaybackServiceUtil.getCurrentRadioId() == entry.getRadioId()) {
			try {
				holder.playMark.setImageResource(R.drawable.radio_ic_playing_bar_pause);
				holder.playMark.setBackgroundResource(R.drawable.fm_channel_item_mark_round_bg);
				holder.playMark.setVisibility(View.VISIBLE);
			} catch (OutOfMemoryError e) {
				// ignore
			}
		} else {
			holder.playMark.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * A null list is ignored. No refresh is sent, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void addItems(ArrayList<RadioEntry> addList) {
		if (addList != null) {
			items.addAll(addList);
		}
	}

	public synchronized ArrayList<RadioEntry> getEntries() {
		return items;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * Selecting all marks positions 0 to size-1, so 4 items give keys 0 to 3; clearing drops every
	 * mark. Visible checkboxes change only once rows are rebound.
	 */
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
		if (selectAll) {
			for (int i = 0; i < items.size(); i++) {
				checkedPositions.put(i, true);
			}
		} else {
			checkedPositions.clear();
		}
	}

	public int getCheckedCount() {
		return checkedPositions.size();
	}

	/**
	 * Returns the map's key set view, which changes with later checks.
	 */
	public Set<Integer> getCheckedPositions() {
		return checkedPositions.keySet();
	}

	public void setCheckListener(OnCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (!isSelectMode()) {
				position = position - listView.getHeaderViewsCount();
				TextView collectText = (TextView) view.findViewById(R.id.fm_mine_collect);
				ImageView moreButton = (ImageView) view.findViewById(R.id.fm_mine_more_btn_view);
				if (position >= 0) {
					toggleExpand(position, listView, collectText, moreButton, items.get(position));
					return true;
				}
				return false;
			}
			return true;
		}
	};
	/**
	 * Collected state of the last row whose panel was toggled or acted on, shared by all rows.
	 */
	boolean collected = false;

	/**
	 * Works out which row to collapse (ex1) and which to expand (ex2), updates expandedPosition,
	 * refreshes the collect label, then animates and rebinds. With row 2 expanded, toggling row 5
	 * gives ex1 2, ex2 5 and expandedPosition 5. Toggling row 5 again gives ex1 5, ex2 -1 and
	 * expandedPosition -1.
	 */
	private void toggleExpand(int position, ListView listView, TextView collectText, ImageView moreButton, RadioEntry entry) {
		if (position < 0 || position > getCount())
			return;
		int ex1 = -1;
		int ex2 = position;

		if (position != expandedPosition) {
			// 2种情况：一种是当前已经有一个展开了，另一个种则是没有展开
			if (expandedPosition >= 0) {
				ex1 = expandedPosition;// 之前展开的列表项
				expandedPosition = position;
			} else {
				expandedPosition = position;
			}
		} else {
			ex1 = position;// 与之前展开的为同一个
			ex2 = -1;
			expandedPosition = -1;// 则进行折叠当前展开的列表项
		}
		// The label is read from CollectManager so it is current before the panel opens.
		if (entry != null && collectText != null) {
			if (CollectManager.getInstance().isCollect(entry.getRadioId())) {
				collectText.setText(activity.getString(R.string.fm_favourite_cancel));
				collectText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
						.getDrawable(R.drawable.fm_list_item_collect_icon), null, null, null);
				collected = true;
			} else {
					collectText.setText("收藏");
					collectText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
							.getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null, null);
				collected = false;
			}
		}
		ListItemHelper.bindListItem(ex2, ex1, listView);
		// Flips the pressed row's arrow; notifyDataSetChanged then rebinds every visible row,
		// which sets arrows again from expandedPosition.
		toggleArrow(moreButton);
		notifyDataSetChanged();
	}

	/**
	 * Collapses the given row without expanding another one; a negative position only refreshes
	 * the list.
	 */
	private void collapseItem(int position, ListView listView, ImageView moreButton) {
		if (position >= 0) {
			ListItemHelper.bindListItem(-1, position, listView);// 折叠当前打开的一条数据
			expandedPosition = -1;
			toggleArrow(moreButton);
		}
		notifyDataSetChanged();
	}

	/**
	 * Sends no refresh, so rows reflect the new value on their next bind.
	 */
	public void setExpandedPosition(int expandedPosition) {
		this.expandedPosition = expandedPosition;
	}

	private void toggleArrow(ImageView moreView) {
		if (moreView.isSelected()) {
			moreView.setSelected(false);
		} else {
			moreView.setSelected(true);
		}
	}

	public interface OnCheckListener {
		void onCheck(int allChecked);
	}

	static class ViewHolder {
		CheckBox checkBox;
		/**
		 * 图像
		 */
		ImageView image;
		/**
		 * 当前播放的标记
		 */
		ImageView playMark;
		/**
		 * 电台名称
		 */
		TextView nameText;
		/**
		 * 操作更多按钮
		 */
		ImageView moreButton;
		View moreLayout;
		/**
		 * Action panel that is shown only while the row is expanded.
		 */
		View childView;
		View childContent;
		CollectTextView collectText;
		TextView deleteText;
		RelativeLayout collectLayout;
		RelativeLayout deleteLayout;
	}

}
