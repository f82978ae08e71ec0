/*
 * Backs a list of user search results, where each row shows an avatar loaded with Glide, a display
 * name, several optional matched fields and a follow button. Results arrive through setUsers or
 * appendUsers as LyricLineInfo lines, and getView binds them into recycled rows through
 * FriendViewHolder. Follow state comes from a LongSparseArray keyed by user id, which the caller
 * supplies and keeps current. The adapter only reads that map, both when binding a row and when a
 * follow tap is handled. A StarStatusResult, if set, decides whether a star icon is added beside
 * the name.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.userCenter.skin.BackgroundHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.utils.UnreadIconUtil;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.userCenter.LyricLineInfo;
import com.zaltatro.common.userCenter.LyricSection;
import com.zaltatro.common.userCenter.protocol.StarStatusApi.StarStatusResult;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendSearchAdapter extends BaseAdapter {
	/**
	 * Keyed by user id, and a missing entry reads as not followed. While this is null, no follow
	 * controls are shown and follow taps are ignored.
	 */
	private LongSparseArray<Boolean> followStateMap;
	private Context context;
	private Fragment fragment;
	private ArrayList<LyricLineInfo> users = new ArrayList<LyricLineInfo>();
	private HashMap<String, Bitmap> bitmapCache;
	/**
	 * Optional. While it is null, every row is bound without a star icon.
	 */
	private StarStatusResult friendStateListener;
	public FriendSearchAdapter(Fragment fragment) {
		this.context = fragment.getActivity();
		this.fragment = fragment;
		bitmapCache = new HashMap<String, Bitmap>();
	}

	public void clearBitmapCache() {
		bitmapCache.clear();
	}

	public void clearUsers() {
		users.clear();
		notifyDataSetChanged();
	}

	private FollowListener followListener;

	public void setFollowListener(FollowListener followListener) {
		this.followListener = followListener;
	}
	
	public void setFollowStateMap(LongSparseArray followStateMap) {
		this.followStateMap = followStateMap;
	}

	/**
	 * Replaces the list with the section's lines, and null leaves the current list unchanged. It
	 * does not call notifyDataSetChanged, so the caller must do that for the rows to refresh.
	 */
	public void setUsers(LyricSection users) {
		if (users != null) {
			this.users.clear();
			this.users.addAll(users.getLines());
		}
	}


	/**
	 * Adds the lines after the existing ones, keeping their order, and does not filter duplicates.
	 * Null is ignored and, as with setUsers, no refresh is triggered.
	 */
	public void appendUsers(LyricSection users) {
		if (users != null) {
			this.users.addAll(users.getLines());  
		}
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the position is past the end.
		return position < users.size() ? users.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list is replaced or cleared.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {  
		FriendViewHolder friendViewHolder = null;
		// A recycled row already carries its holder as its tag, set in the FriendViewHolder
		// constructor, so only a fresh inflation builds a new one.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.kg_userinfo_search_item_layout, null);
			friendViewHolder = new FriendViewHolder(view);
		} else {
			friendViewHolder = (FriendViewHolder) view.getTag();
		}

		// Guards against a position the list no longer covers. In that case the row is returned
		// still showing whatever it was last bound to.
		if (position >= users.size()) {
			return view;
		}

		LyricLineInfo user = users.get(position);
		friendViewHolder.userInfo = user;
		// 加载用户头像
		com.bumptech.glide.Glide.with(fragment).load(user.getLyricText()).error(R.drawable.icon_user_image_default).into(friendViewHolder.iconView);
		// 加载用户昵称,KuGouId和帐号
		friendViewHolder.nickNameText.setText(getDisplayName(user));

		// Each field prefers getHighlightedText and falls back to getHighlightSegment when that is
		// null. The same pattern repeats below for indices 1, 4 and 2, and getDisplayName applies
		// it to index 0.
		if (user.getHighlightedText(3) != null) {
			friendViewHolder.kuGouIdText.setText(user
					.getHighlightedText(3));
		} else {
			friendViewHolder.kuGouIdText.setText(user
					.getHighlightSegment(3));
		}

		// Index 5 has no fallback: without highlighted text, its whole layout is hidden.
		if (user.getHighlightedText(5) != null) {
			friendViewHolder.kuGouAccountLayout.setVisibility(View.VISIBLE);
			friendViewHolder.kuGouAccountText.setText(user
					.getHighlightedText(5));
		} else {
			friendViewHolder.kuGouAccountLayout.setVisibility(View.GONE);
		}

		// 伏羲用户昵称
		if (user.hasHighlight(1)) {
			friendViewHolder.fxNicknameTitle.setVisibility(View.VISIBLE);
			friendViewHolder.fxNicknameText.setVisibility(View.VISIBLE);
			if (user.getHighlightedText(1) != null) {
				friendViewHolder.fxNicknameText.setText(user
						.getHighlightedText(1));
			} else {
				friendViewHolder.fxNicknameText.setText(user
						.getHighlightSegment(1));
			}
		} else {
			friendViewHolder.fxNicknameTitle.setVisibility(View.GONE);
			friendViewHolder.fxNicknameText.setVisibility(View.GONE);
		}

		// 伏羲用户 ID
		if (user.hasHighlight(4)) {
			friendViewHolder.fxIdTitle.setVisibility(View.VISIBLE);
			friendViewHolder.fxIdText.setVisibility(View.VISIBLE);
			if (user.getHighlightedText(4) != null) {
				friendViewHolder.fxIdText.setText(user
						.getHighlightedText(4));
			} else {
				friendViewHolder.fxIdText.setText(user
						.getHighlightSegment(4));
			}
		} else {
			friendViewHolder.fxIdTitle.setVisibility(View.GONE);
			friendViewHolder.fxIdText.setVisibility(View.GONE);
		}

		// 曾用昵称
		if (user.hasHighlight(2)) {
			friendViewHolder.changeNicknameTitle.setVisibility(View.VISIBLE);
			friendViewHolder.changeNicknameText.setVisibility(View.VISIBLE);

			if (user.getHighlightedText(2) != null) {
				friendViewHolder.changeNicknameText.setText(user
						.getHighlightedText(2));
			} else {
				friendViewHolder.changeNicknameText.setText(user
						.getHighlightSegment(2));
			}
		} else {
			friendViewHolder.changeNicknameTitle.setVisibility(View.GONE);
			friendViewHolder.changeNicknameText.setVisibility(View.GONE);
		}

		// The separator and container stay visible when at least one of indices 1, 4 or 2 is
		// highlighted. For example, a user with only index 4 highlighted keeps both, and a user
		// with none of them hides both.
		boolean gone = !user.hasHighlight(1)
				&& !user.hasHighlight(4)
				&& !user.hasHighlight(2);

		ViewUtils.setVisible(friendViewHolder.splitLine, !gone);
		ViewUtils.setVisible(friendViewHolder.friendView, !gone);

		if (friendStateListener != null) {
			boolean isKugouStar = friendStateListener.isStar(user.getLyricId());
			boolean isTmeStar = friendStateListener.isTmeStar(user.getLyricId());
			// Either star flag turns the icon on, and isTmeStar is forwarded as the extra
			// argument. Every branch calls setStarIcon, so each bind sets the icon state again on
			// a recycled row.
			if (isKugouStar || isTmeStar)
				UnreadIconUtil.setStarIcon(context, friendViewHolder.nickNameText, true,
						isTmeStar);
			else
				UnreadIconUtil.setStarIcon(context, friendViewHolder.nickNameText, false);
		} else {
			UnreadIconUtil.setStarIcon(context, friendViewHolder.nickNameText, false);
		}
		
		// Only the last row gets the thin 0.5dp divider. With 3 users, position 2 gets 0.5dp and
		// positions 0 and 1 get 7dp.
		if (position == (getCount() - 1)) {
			setHeightDp(friendViewHolder.divider, 0.5f);
		} else {
			setHeightDp(friendViewHolder.divider, 7f);
		}
		
		bindFollowState(friendViewHolder, this.followStateMap,user.getLyricId());

		return view;
	}
	
	/**
	 * Uses the highlighted index-0 text when present, otherwise the plain segment. getNameByUserId
	 * relies on the same rule.
	 */
	private static String getDisplayName(LyricLineInfo user) {
		final CharSequence v = user.getHighlightedText(0);
		return v != null ? v.toString() : user
				.getHighlightSegment(0);
	}
	
	
	private static void bindFollowState(FriendViewHolder holder,
			final LongSparseArray<Boolean> idMap, final long userId) {
		if (holder == null) {
			return;
		}

		// 不显示自己的关注按钮
		final boolean canShow = idMap != null && userId != UserVipHelper.getLoginUserId();

	  	// Visibility is set from canShow first, so a recycled row that once showed the button
	  	// hides it when the map is null or the row is the logged-in user.
	  	ViewUtils.setVisible(holder.followedContainer, canShow);

		if (canShow) {
			// A user absent from the map counts as not followed, so the follow action is offered.
			final boolean followed = idMap.get(userId, false);
			ViewUtils.setVisible(holder.followedContainer,true);
			ViewUtils.setVisible(holder.followedLayout, followed);
			ViewUtils.setVisible(holder.followLayout, !followed);
			final SkinSelectorTextView followBtn = holder.followButton;
			if (followBtn != null) {
				ViewUtils.setVisible(followBtn, true);
				followBtn.setCurrType(0);
			}
		}
	}
	 
	/**
	 * Converts dp to px for the current density and writes the value back through setLayoutParams
	 * so the change takes effect. The view must already have layout params, or the assignment
	 * throws.
	 */
	private void setHeightDp(View view, float speHeight) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = DeviceUtils.dpToPx(context, speHeight);
		view.setLayoutParams(lp);
	}

	// 已有监听时合并到原监听中
	public void setFriendStateListener(StarStatusResult friendStateListener) {
		// The first listener is kept and later ones are merged into it, so star data accumulates
		// across calls instead of being replaced.
		if (this.friendStateListener == null) {
			this.friendStateListener = friendStateListener;
		} else {
			this.friendStateListener.merge(friendStateListener);
		}
	}

	/**
	 * Non-static so that click handling reads the adapter's current followStateMap, followListener
	 * and context rather than values fixed at creation.
	 */
	private class FriendViewHolder implements View.OnClickListener {
		public KGCircularImageViewWithLabel iconView;
		public TextView nickNameText;
		public TextView kuGouIdText;
		public TextView kuGouAccountText;
		public LinearLayout kuGouAccountLayout;
		public TextView fxNicknameTitle;
		public TextView fxIdTitle;
		public TextView changeNicknameTitle;
		public TextView fxNicknameText;
		public TextView fxIdText;
		public TextView changeNicknameText;
		public View splitLine;
		public View friendView;
		public View followedContainer;
		SkinSelectorTextView followButton;
		public View followLayout;
		public View followedLayout;
		public View divider;
		public LyricLineInfo userInfo;
		public FriendViewHolder(final View vg) {
			// Stored as the tag so getView can reuse this holder when the row is recycled.
			vg.setTag(this);
			this.iconView = (KGCircularImageViewWithLabel) vg
					.findViewById(R.id.friend_icon);
			this.nickNameText = (TextView) vg
					.findViewById(R.id.nick_name_text);
			this.kuGouIdText = (TextView) vg.findViewById(R.id.kugou_id);
			this.kuGouAccountText = (TextView) vg
					.findViewById(R.id.kugou_account);
			this.kuGouAccountLayout = (LinearLayout) vg
					.findViewById(R.id.kugou_account_ly);
			this.fxNicknameTitle = (TextView) vg
					.findViewById(R.id.fx_nickname_title);
			this.fxIdTitle = (TextView) vg.findViewById(R.id.fx_id_title);
			this.changeNicknameTitle = (TextView) vg
					.findViewById(R.id.change_nickname_title);

			this.fxNicknameText = (TextView) vg.findViewById(R.id.fx_nickname);
			this.fxIdText = (TextView) vg.findViewById(R.id.fx_id);
			this.changeNicknameText = (TextView) vg
					.findViewById(R.id.change_nickname);

			this.splitLine = (View) vg.findViewById(R.id.split_line);
			this.friendView = (View) vg.findViewById(R.id.friend_view);
			this.followedContainer = vg.findViewById(R.id.fl_followed_or_not);
			this.followedLayout = followedContainer.findViewById(R.id.linear_layout_followed);
			this.followedLayout.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.BASIC_WIDGET_DISABLE, false));
			this.followButton =  (SkinSelectorTextView)followedContainer.findViewById(R.id.btn_follow);
			this.followLayout = followedContainer.findViewById(R.id.linear_layout_follow);
			this.followLayout.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.COMMON_WIDGET));
			// Only the follow layout is clickable; the followed layout gets no listener.
			this.followLayout.setOnClickListener(this);
			 
			this.divider = vg.findViewById(R.id.divider);
			
		}

		private void onFollowClicked() {
			if (followStateMap == null || followListener == null) {
				return;
			}
		 	
			// userInfo is whatever getView bound last, so the tap refers to the row's current
			// user. The listener fires only when the map does not already record a follow, and the
			// map itself is not updated here.
			if (userInfo != null && !followStateMap.get(userInfo.getLyricId(), false)) {
				followListener.onFollowClick(userInfo);
			}
		}

		@Override
		public void onClick(View v) {
			if (v == followLayout) {
				onFollowClicked();
			} 
		}
	}

	public static interface FollowListener {
		void onFollowClick(LyricLineInfo userInfo);
	}

	/**
	 * Scans the loaded users in order, so the first matching id wins. Returns null when no loaded
	 * user has that id.
	 */
	public String getNameByUserId(long userID) {
		for (LyricLineInfo userInfo : this.users) {
			if (userInfo.getLyricId() == userID) {
				return getDisplayName(userInfo);
			}
		}

		return null;
	}
}
