/*
 * Binds category playlist items into a two-column grid, with one cover and name per cell, and
 * reuses inflated cells through a ViewHolder2 stored in the view tag. Even positions pin the cover
 * to the left edge and odd positions to the right, each with the same side margin.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.widget.KGFitImageView;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class ClassficationSpecialListAdapter extends AbstractKGAdapter<BillsClassificationItem>{
	private Context mContext;
	private Fragment mFragment;
	private LayoutInflater mInflater;
	
	public ClassficationSpecialListAdapter(Fragment fragment) {
		super();
		this.mContext = fragment.getActivity();
		this.mFragment = fragment;
		// The inflater comes from the fragment's activity, so the adapter has to be built while
		// the fragment is attached.
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// The count always matches the current data list, so replacing the list in the base
		// adapter changes the grid size directly.
		return getDataList().size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 vh;
		// Only a new cell inflates and looks up its child views; a recycled cell reads its holder
		// back from the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.classfication_speciallist_grid_item, null);
			vh = new ViewHolder2();
			vh.mCoverView = (KGFitImageView) convertView.findViewById(R.id.grid_item_image);
			vh.mCoverMask = (ImageView) convertView.findViewById(R.id.grid_item_image_cover);
			vh.mSingerName = (TextView) convertView.findViewById(R.id.grid_item_singername);
			vh.mSpecialName = (TextView) convertView.findViewById(R.id.grid_item_specialname);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder2) convertView.getTag();
		}
		BillsClassificationItem item = getItem(position);
		if(item != null){
			String url = item.getImageUrl();
			url = DisplayUtils.getSizedImageUrl(mContext, url, 2, false);
			if(DebugLog.DEBUG){
				DebugLog.e("ClassficationSpecialListAdapter", url);
			}
			// Tagging the cover with its URL marks which image the cell is meant to show. Glide,
			// bound to the fragment, stops its requests with that fragment's lifecycle and shows
			// the grid background on error.
			vh.mCoverView.setTag(url);
			Glide.with(mFragment).load(url).error(R.drawable.kg_grid_item_bg).into(vh.mCoverView);
			// The singer name is always hidden in this grid, so only the special name is shown.
			vh.mSingerName.setVisibility(View.GONE);
			vh.mSpecialName.setText(item.getSpecialName());
			//update margin之类的
	        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.mCoverView.getLayoutParams();
	        if (lp != null) {
	            // A recycled cell may come from the other column, so the opposite alignment rule
	            // and margin are cleared first. For example, position 4 aligns left with the
	            // margin and position 5 aligns right.
	            if (position % 2 == 0) {
	                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	                lp.rightMargin = 0;
	                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                lp.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.singer_album_gridview_padding_left_right);
	            } else {
	                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
	                lp.leftMargin = 0;
	                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                lp.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.singer_album_gridview_padding_left_right);
	            }
	            vh.mCoverView.setLayoutParams(lp);
	        }
		}
		return convertView;
	}
	
	static class ViewHolder2{
		KGFitImageView mCoverView;
		ImageView mCoverMask;
		TextView mSingerName;
		TextView mSpecialName;
	}

}
