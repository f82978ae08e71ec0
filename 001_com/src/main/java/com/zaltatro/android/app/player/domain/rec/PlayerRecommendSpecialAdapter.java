/*
 * Adapter for a grid that shows playlist cards two to a row. Each adapter item is an array of up
 * to two BillsClassificationItem, and getView fills the matching two card holders of one inflated
 * row, caching them in the row's tag for reuse. A card shows the title, the uploader name or a
 * placeholder, a verified badge for user type 2, a formatted play count, the cover, and a follow
 * or unfollow avatar icon chosen from the ids given to setFollowedIds. Each card's root view
 * carries its item as its tag for the shared click listener.
 */
package com.zaltatro.android.app.player.domain.rec;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.Set;

public class PlayerRecommendSpecialAdapter extends AbstractKGAdapter<BillsClassificationItem[]>{

	private Context context;
	private View.OnClickListener clickListener;
	private Set<Long> followedIds;
	private Fragment fragment;
	
	public PlayerRecommendSpecialAdapter(Fragment fragment,View.OnClickListener listener) {
		super();
		// getActivity returns null when the fragment is not attached, and getView would then fail
		// when inflating.
		context = fragment.getActivity();
		this.fragment = fragment;
		clickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SpecialItemHolder[] holders;
		if (convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.player_recommend_special_result_item,
					null);		
			// Fixed at two cards per row; an item array longer than two would index past the
			// holders.
			holders = new SpecialItemHolder[2];
			holders[0] = new SpecialItemHolder();
			holders[0].rootView = convertView.findViewById(R.id.view1);
			// All cards share one listener; it can tell them apart by the item stored in the root
			// view's tag.
			holders[0].rootView.setOnClickListener(clickListener);
			holders[0].coverImage = (KGImageView) convertView.findViewById(R.id.grid_item_image1);
			holders[0].coverImage.setDefaultImageResource(R.drawable.kg_playlist_default_item_icon);
			holders[0].titleText = (TextView) convertView.findViewById(R.id.grid_item_text_title1);
			holders[0].uploaderText = (TextView) convertView.findViewById(R.id.grid_item_text_ugc_uploader1);
			holders[0].authorAvatar = (ImageView) convertView.findViewById(R.id.special_author_head1);
			holders[0].playCountText = (TextView) convertView.findViewById(R.id.grid_item_online_cout1);
			
			holders[1] = new SpecialItemHolder();
			holders[1].rootView = convertView.findViewById(R.id.view2);
			holders[1].rootView.setOnClickListener(clickListener);
			holders[1].coverImage = (KGImageView) convertView.findViewById(R.id.grid_item_image2);
			holders[1].coverImage.setDefaultImageResource(R.drawable.kg_playlist_default_item_icon);
			holders[1].titleText = (TextView) convertView.findViewById(R.id.grid_item_text_title2);
			holders[1].uploaderText = (TextView) convertView.findViewById(R.id.grid_item_text_ugc_uploader2);
			holders[1].authorAvatar = (ImageView) convertView.findViewById(R.id.special_author_head2);
			holders[1].playCountText = (TextView) convertView.findViewById(R.id.grid_item_online_cout2);
			
			convertView.setTag(holders);
		} else {
			// Recycled rows reuse the holders stored in their tag, so every view state set below
			// must be reset on each bind.
			holders = (SpecialItemHolder[]) convertView.getTag();
		}
		
		BillsClassificationItem[] items = getItem(position);
		for (int i = 0; i < items.length; i++) {
			BillsClassificationItem entity = items[i];

			if (entity != null) {
				String name = entity.getCollectionName();
				
				holders[i].titleText.setText(name);
				if (!StringUtils.isEmpty(entity.getUserName())) {
					holders[i].uploaderText.setVisibility(View.VISIBLE);
					holders[i].uploaderText.setText(entity.getUserName());
				} else {
					
					// Both branches show the uploader line; an empty name gets the placeholder
					// text instead.
					holders[i].uploaderText.setVisibility(View.VISIBLE);
					holders[i].uploaderText.setText("暂无昵称");
				}
				
				Drawable tempDrawable = null;
				
				if (entity.getUserType() == 2) {
					tempDrawable = context.getResources().getDrawable(R.drawable.ugc_uploader_verified);
				} else {
					tempDrawable = null;
				}
				// A null drawable clears a badge left from a previously bound verified uploader on
				// a recycled row.
				holders[i].uploaderText.setCompoundDrawablesWithIntrinsicBounds(null, null, tempDrawable, null);
				// Heat is cast to int and then formatted, e.g. 123456 gives "12万".
				holders[i].playCountText.setText(entity.getHeat() == 0 ? "0" :formatCount((int)entity.getHeat()));
				holders[i].rootView.setVisibility(View.VISIBLE);
				holders[i].rootView.setTag(entity);

				String cover = entity.getCover();
				
				cover = DisplayUtils.getSizedImageUrl(context,cover, 2, false);

				holders[i].coverImage.setTag(cover);
				
				// With no followed ids set, every card gets the unfollow icon.
				int res = isFollowed(entity.getUserId())?R.drawable.kg_special_list_avatar_follow
						:R.drawable.kg_special_list_avatar_unfollow;

				// Both Glide loads are tied to the fragment's lifecycle.
				Glide.with(fragment).load(Integer.valueOf(res)).into(holders[i].authorAvatar);
				Glide.with(fragment).load(cover)
						.error(R.drawable.kg_playlist_default_item_icon).into(holders[i].coverImage);
				
			} else {
				holders[i].rootView.setVisibility(View.INVISIBLE);
			}
		}
		// When a row has one item, the second card is hidden and its tag cleared, so no stale item
		// stays attached to it.
		for (int i = items.length; i < holders.length; i++) {
			holders[i].rootView.setVisibility(View.INVISIBLE);
			holders[i].rootView.setTag(null);
		}

		return convertView;
	}


	
	public void setFollowedIds(Set<Long> followedIds){
		this.followedIds = followedIds;
	}
	
	private boolean isFollowed(long id){
		if (followedIds == null) {
			return false;
		}
		return followedIds.contains(id);
	}
	
	/**
	 * Counts from 0 to 9999 are shown as-is; anything else is rounded to units of ten thousand,
	 * e.g. 15000 gives 1.5, which rounds to "2万", and -5 gives "0万".
	 */
	private String formatCount(long count) {
		if (count < 10000 && count >= 0)
			return String.valueOf(count);
		else {
			
			return String.valueOf(Math.round(count/10000.0))+"万";
			
		}
	}
	
	private static class SpecialItemHolder {
		View rootView;
		KGImageView coverImage;
		TextView titleText;
		ImageView authorAvatar;
		TextView uploaderText;
		TextView playCountText;
	}
}
