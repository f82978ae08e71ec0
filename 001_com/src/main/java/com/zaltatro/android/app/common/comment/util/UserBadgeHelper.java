/*
 * Styles a commenter's name row from raw membership codes. The codes first pass through
 * getBadgeTypeWithCount or getBadgeType and getRankType to become badge and rank codes. The apply
 * methods then use those codes to show or hide the badge ImageView, choose its drawable, and set
 * the name label's typeface and color; applyBadgeFull also moves the avatar and resizes the
 * header. Drawables and the skin name color are loaded on first use and kept in instance fields,
 * so one helper can serve many rows. A shown badge gets a click listener that opens the membership
 * info page, and the statistics event is sent at most once per instance, and only after statValue
 * is set.
 */
package com.zaltatro.android.app.common.comment.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.app.common.comment.model.EmptyCommentResult;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class UserBadgeHelper {
	private Drawable defaultBadge = null;
	private Drawable vipDrawable = null;
	private Drawable musicPacDrawable = null;

	private Drawable vipNoneBadge = null;
	private Drawable spareBadge = null;

	/**
	 * Each of these stays null until its getter first loads it from application resources; after
	 * that the cached object is returned.
	 */
	private Drawable crownDrawable = null;
	private Drawable crownTmeDrawable = null;
	private Drawable vipNoneDrawable = null;
	private Drawable yearVipDrawable = null;
	private Drawable yearMusicPacDrawable = null;

	private int defaultNameColor = -49344;
	/**
	 * Starts at -1 so that getNameColor fetches the skin color on its first call; any negative
	 * value here is treated as not yet loaded.
	 */
	private int nameColor = -1;
	private int vipNameColor = -826880;
	/**
	 * reportStatistics reads these two fields: with a null statValue it sends nothing, and once
	 * reported becomes true it never resets for this instance.
	 */
	private boolean reported = false;
	private String statValue = null;

	public UserBadgeHelper() {
	}

	/**
	 * Supplying statValue here, or later through setStatValue, is what allows reportStatistics to
	 * send its event.
	 */
	public UserBadgeHelper(String statValue) {
		this.statValue = statValue;
	}

	public void setStatValue(String statValue) {
		this.statValue = statValue;
	}

	/**
	 * Inner class, so each listener is bound to the helper that created it. A click checks the
	 * network first, then the service flag, and only then opens the info page with statKey and
	 * moduleId.
	 */
	public class BadgeClickListener implements View.OnClickListener {
		private int badgeType = 0;
		private String statKey = null;
		private int moduleId = -1;

		public BadgeClickListener(String statKey, int moduleId, int badgeType) {
			this.badgeType = badgeType;
			this.statKey = statKey;
			this.moduleId = moduleId;
		}

		@Override
		public void onClick(View v) {
			if (!DisplayUtils.isNetworkAvailable(v.getContext()))
				((AbsBaseActivity) v.getContext()).showToast(R.string.no_network);
			else {
				if (!UserVipHelper.isServiceFlag())
					DisplayUtils.showServiceUnavailable(v.getContext());
				else {

					VipInfoLauncher.startVipInfoByHash(v.getContext(), 1, 0,
							statKey, moduleId);
					// showIcon passes -1, so its clicks post nothing; the apply methods pass the
					// converted badge code, e.g. raw vip 6 gives 2 and a click posts
					// EmptyCommentResult.
					if (badgeType != -1) {
						EventBus.getDefault().post(new EmptyCommentResult());
					}
				}
			}
		}
	}

	/**
	 * Returns false when nobody is logged in or the id is null or blank. Otherwise it compares the
	 * trimmed id with the login id as a string, so " 123 " matches login id 123.
	 */
	public static boolean isSelfUser(String userId) {
		if (!UserVipHelper.hasLoginUser()) {
			return false;
		}

		if ((userId != null) && (userId.trim().length() >= 1)) {
			userId = userId.trim();
			if (userId.equals(String.valueOf(UserVipHelper.getLoginUserId())))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * A remote value of 2 or 3 overrides vip and gives 6. Otherwise vip 1–4 gives 1, vip 6 gives
	 * 2, and anything else, including 0 and 5, gives -1.
	 */
	public static int getBadgeType(int vip, int remote) {
		if ((remote == 2)
				|| (remote == 3)) {
			return 6;
		}

		switch (vip) {
		case 1:
		case 2:
		case 3:
		case 4:
			return 1;
		case 6:
			return 2;
		default:
			return -1;
		}
	}

	/**
	 * Same mapping as getBadgeType, except that vip 1–4 with a positive musicPac is raised to 2.
	 * E.g. (3, 1, 0) gives 2, while (3, 0, 0) gives 1.
	 */
	public static int getBadgeTypeWithCount(int vip, int musicPac, int remote) {
		if ((remote == 2)
				|| (remote == 3)) {
			return 6;
		}
		switch (vip)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				if (musicPac > 0) {
					return 2;
				}
				return 1;
			case 6:
				return 2;
			default:
				return -1;
		}
	}

	public static boolean isSpecialType(int type) {
		return (type == 2)
				|| (type == 3);
	}

	/**
	 * A second argument of 1 or 3 wins and gives 5. Otherwise the first argument maps 1–2 to 3 and
	 * 3–4 to 4, and everything else to -2. Callers pass (musicPac, remote), so musicPac 2 with
	 * remote 0 gives 3, and remote 1 gives 5.
	 */
	public static int getRankType(int badgetype, int musicPacOrMusicianUnion) {
		if ((musicPacOrMusicianUnion == 1)
				|| (musicPacOrMusicianUnion == 3)) {
			return 5;
		}

		switch (badgetype) {
		case 1:
		case 2:
			return 3;
		case 3:
		case 4:
			return 4;
		default:
			return -2;
		}
	}

	/**
	 * Mirrors the first test in getRankType: true exactly when that method would return 5.
	 */
	public static boolean isMusicPacType(int musicPacOrMusicianUnion) {
		return (musicPacOrMusicianUnion == 1)
				|| (musicPacOrMusicianUnion == 3);
	}

	/**
	 * 统一方式设置用户勋章
	 */
	public void applyBadge(int vip, int musicPac, ImageView userIdView,
			KGImageView avatarImageView, CommentUserNameTextView userIdLabelView,
			TextView txtName, TextView vipNameView, View vipInfo, View headerView,
			View vipLayout, boolean detail, int remote) {
		// Same as applyBadgeWithFlag with isHidden false, so a detail row gets the normal crown.
		applyBadgeWithFlag(vip, musicPac, userIdView, avatarImageView, userIdLabelView, txtName, vipNameView, vipInfo, headerView, vipLayout, detail, remote, false);
	}
	
	public void applyBadgeWithFlag(int vip, int musicPac, ImageView userIdView,
			KGImageView avatarImageView, CommentUserNameTextView userIdLabelView,
			TextView txtName, TextView vipNameView, View vipInfo, View headerView,
			View vipLayout, boolean detail, int remote, boolean isHidden) {
		// musicPac is read here as the raw count before the next line overwrites it with a rank
		// code, so these two lines must stay in this order.
		vip = getBadgeTypeWithCount(vip, musicPac, remote);
		musicPac = getRankType(musicPac, remote);
		// isHidden lands in applyBadgeFull's diffServiceUser slot, so true forces the crown path
		// and selects the alternate crown drawable.
		applyBadgeFull(vip, musicPac, userIdView, avatarImageView, userIdLabelView, txtName, vipNameView, vipInfo, headerView, vipLayout, detail,isHidden);
	}

	public void applyBadgeHidingView(int vip, int musicPac,
			ImageView userIdView, KGImageView avatarImageView, CommentUserNameTextView userIdLabelView,
			TextView txtName, TextView vipNameView, View vipInfo, View infoView,
			View vipLayout, View layoutView, boolean detail, boolean diffServiceUser, int remote) {
		// vipInfo is hidden here. Then infoView, vipLayout and layoutView move into applyBadge's
		// vipInfo, headerView and vipLayout slots, and diffServiceUser goes into the detail slot.
		if(vipInfo != null) {
			vipInfo.setVisibility(View.GONE);
		}
		applyBadge(vip, musicPac, userIdView, avatarImageView, userIdLabelView, txtName, vipNameView, infoView, vipLayout, layoutView, diffServiceUser, remote);
	}
	
	public void applyCompactBadge(int vip, int musicPac, ImageView userIdView,
			CommentUserNameTextView userIdLabelView, TextView txtName, View vipInfo,boolean detail,int remote,
			View badgeLayout, boolean hide_service) {
		// hide_service becomes applyVipBadge's different-service flag, so true shows the alternate
		// crown and skips the badge-code checks.
		applyVipBadge(hide_service,vip, musicPac, userIdView, userIdLabelView, txtName, vipInfo, detail, remote);
	}

	public void applyVipBadge(boolean is_diff_service_user, int vip, int musicPac,
							  ImageView userIdView, CommentUserNameTextView userIdLabelView,
							  TextView txtName, View vipInfo, boolean detail,
							  int remote) {
		// Same conversion order as applyBadgeWithFlag: the badge code is computed while musicPac
		// still holds the raw count.
		vip = getBadgeTypeWithCount(vip, musicPac, remote);
		musicPac = getRankType(musicPac, remote);
		userIdLabelView.setActivated(false);
		// The secondary text line is hidden whenever it is empty, so callers set its text before
		// calling.
		txtName.setVisibility(!TextUtils.isEmpty(txtName.getText()) ? View.VISIBLE
				: View.GONE);
		txtName.setTextColor(SkinColors.getPrimaryText65());

		if (vipInfo != null)
			vipInfo.setVisibility(View.GONE);
		userIdLabelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		// Either flag takes precedence over the badge codes. The crown replaces any badge and both
		// click listeners are cleared. vipInfo is dereferenced on this path, so it must be
		// non-null here.
		if (detail || is_diff_service_user) {
			userIdView.setVisibility(View.VISIBLE);
			userIdView.setImageDrawable(getCrownDrawable(is_diff_service_user));
			userIdView.setOnClickListener(null);
			vipInfo.setOnClickListener(null);
			if(userIdLabelView.isSkinEnabled())
				userIdLabelView.setTextColor(getVipNameColor());
			applyWeights(userIdLabelView, userIdView);
		} else {
			// No badge is shown unless the badge code is 1, 2 or 6, or the rank is 3, 4 or 5. E.g.
			// vip 0, musicPac 0, remote 0 gives -1 and -2, so no badge; musicPac 3 instead gives
			// rank 4 and the music-pack icon.
			if (vip != 2 && vip != 1 && musicPac != 4 && musicPac != 3
					&& vip != 6 && musicPac != 5) {
				userIdLabelView
						.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

				vipInfo.setOnClickListener(null);
				userIdView.setVisibility(View.GONE);
				if(userIdLabelView.isSkinEnabled())
					userIdLabelView.setTextColor(getNameColor());

			} else {
				userIdView.setVisibility(View.VISIBLE);
				// detail is false here, so pickIcon falls back to null rather than the vip-none
				// drawable when no earlier rule matches.
				userIdView.setImageDrawable(pickIcon(vip, musicPac, false));
				// Carries the converted badge code, so the click posts EmptyCommentResult only
				// when that code is not -1, for example for a rank-only badge.
				userIdView.setOnClickListener(new BadgeClickListener(
						null, 2029, vip));
				if(userIdLabelView.isSkinEnabled())
					userIdLabelView.setTextColor(getNameColor());
				userIdLabelView
						.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

				applyWeights(userIdLabelView, userIdView);
				// Runs only when a badge is actually shown; the flags and statValue inside decide
				// whether anything is sent.
				reportStatistics();
			}
		}
	}

	/**
	 * Uses getBadgeType, which ignores musicPac, so vip 1–4 stays 1 here even when the user has a
	 * music pack. isvip becomes pickIcon's fallback flag.
	 */
	public void applyIconBadge(int vip, int musicPac, ImageView userIdView,
			ImageView vipInfo, int remote, boolean isvip) {
		int badgetype = getBadgeType(vip, remote);
		int rankType =getRankType(musicPac, remote);
		showIcon(badgetype, rankType, userIdView, vipInfo, isvip);
	}

	public void showIcon(int badgetype, int rankType, ImageView userIdView,
			ImageView vipInfo, boolean isvip) {
		if (vipInfo != null)
			vipInfo.setVisibility(View.GONE);
		// The parent is made visible as well, because an icon inside a hidden container would stay
		// invisible.
		if (userIdView.getParent() instanceof ViewGroup)
			((ViewGroup) userIdView.getParent()).setVisibility(View.VISIBLE);
		userIdView.setVisibility(View.VISIBLE);
		// Badge code -1 means clicks from this icon open the info page but never post
		// EmptyCommentResult.
		userIdView.setOnClickListener(new BadgeClickListener(null,
				2029, -1));
		userIdView.setImageDrawable(pickIcon(badgetype, rankType, isvip));
	}

	/**
	 * Expects codes already converted by applyBadgeWithFlag. It makes the same crown, plain and
	 * badge decisions as applyVipBadge, and also toggles skin-driven label color and calls
	 * adjustLayout on every path.
	 */
	public void applyBadgeFull(int vip, int musicPac, ImageView userIdView,
							   KGImageView avatarImageView, CommentUserNameTextView userIdLabelView,
							   TextView txtName, TextView vipNameView, View vipInfo,
							   View headerView, View vipLayout, boolean detail, boolean diffServiceUser) {
		userIdLabelView.setActivated(false);
		boolean hasTxt = !TextUtils.isEmpty(txtName.getText());
		txtName.setVisibility(hasTxt ? View.VISIBLE : View.GONE);
		txtName.setTextColor(SkinColors.getPrimaryText65());
		userIdLabelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		if(vipInfo != null)
			vipInfo.setVisibility(View.GONE);
		if (detail || diffServiceUser) {
			userIdView.setVisibility(View.VISIBLE);
			userIdView.setImageDrawable(getCrownDrawable(diffServiceUser));
			userIdView.setOnClickListener(null);
			vipInfo.setOnClickListener(null);
			// Skin recoloring is turned off on the crown path so the fixed VIP color is kept. Both
			// other paths turn it back on, so a reused label does not stay locked.
			if(userIdLabelView instanceof CommentUserNameTextView)
				((CommentUserNameTextView)userIdLabelView).setChangeTextColorBySkin(false);
			if(userIdLabelView.isSkinEnabled())
				userIdLabelView.setTextColor(getVipNameColor());
			applyWeights(userIdLabelView, userIdView);
			adjustLayout(avatarImageView, headerView, vipLayout, vipNameView,hasTxt);

		} else {
			if (vip != 2 && vip != 1 && musicPac != 4 && musicPac != 3
					&& vip != 6 && musicPac != 5) {
				userIdLabelView
						.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				vipInfo.setOnClickListener(null);
				userIdView.setVisibility(View.GONE);
				if(userIdLabelView.isSkinEnabled())
					userIdLabelView.setTextColor(getNameColor());
				if(userIdLabelView instanceof CommentUserNameTextView)
					((CommentUserNameTextView)userIdLabelView).setChangeTextColorBySkin(true);
			} else {
				userIdView.setVisibility(View.VISIBLE);
				userIdView.setImageDrawable(pickIcon(vip, musicPac, false));
				userIdView.setOnClickListener(new BadgeClickListener(
						null, 2029, vip));
				if(userIdLabelView.isSkinEnabled())
					userIdLabelView.setTextColor(getNameColor());
				if(userIdLabelView instanceof CommentUserNameTextView)
					userIdLabelView.setChangeTextColorBySkin(true);
				userIdLabelView
						.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				applyWeights(userIdLabelView, userIdView);
				reportStatistics();

			}
			adjustLayout(avatarImageView, headerView, vipLayout, vipNameView,!TextUtils.isEmpty(txtName.getText()) );
		}
	}

	/**
	 * 根据用户显示效果调整头像位置及昵称显示状态
	 */
	private void adjustLayout(KGImageView avatarImageView, View headerView, View vipLayout, TextView txtName, boolean hasTxt) {
		// With secondary text, the layout pins to the top, and the header height becomes 36dp plus
		// 33sp, so larger system font scaling makes it taller. Without text, everything is
		// centered vertically on a fixed 60dp header.
		if(hasTxt) {
			vipLayout.setPadding(0, DisplayUtils.dipToPx(KGApplication.getContext(), 13.0f), 0, 0);
			// These casts require vipLayout and headerView to sit in a LinearLayout and the avatar
			// in a RelativeLayout; any other parent throws ClassCastException.
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) vipLayout.getLayoutParams();
			lp.height =LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.TOP;
			vipLayout.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)avatarImageView.getLayoutParams();
			// RelativeLayout treats -1 as TRUE, so this adds the align-top rule.
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			avatarImageView.setLayoutParams(rp);
			txtName.setPadding(0, 0, 0, 0);
			
			LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) headerView.getLayoutParams();
			lp1.height = DisplayUtils.dipToPx(KGApplication.getContext(), 36.0f) + DisplayUtils.sp2px(KGApplication.getContext(), 33);
			headerView.setLayoutParams(lp1);
			
		} else {
			vipLayout.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) vipLayout.getLayoutParams();
			lp.gravity = Gravity.CENTER_VERTICAL;
			vipLayout.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)avatarImageView.getLayoutParams();
			// Passing 0 removes the align-top rule left by the text branch, so switching between
			// the two states never leaves top and center rules together.
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			rp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			avatarImageView.setLayoutParams(rp);
			txtName.setPadding(0, DisplayUtils.dipToPx(KGApplication.getContext(), 2.0f), 0, 0);
			
			LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) headerView.getLayoutParams();
			lp1.height = DisplayUtils.dipToPx(KGApplication.getContext(), 60.0f);
			headerView.setLayoutParams(lp1);
		}
		
	}

	/**
	 * 文字权重1 图标权重0
	 */
	private void applyWeights(TextView confirmNameTextView,
			ImageView verificationIconImageView) {
		// The name gets weight 1 to take the remaining width, and the icon gets weight 0 to keep
		// its own size. Parameters that are not LinearLayout parameters are left unchanged.
		ViewGroup.LayoutParams layoutParams1 = confirmNameTextView.getLayoutParams();
		if ((layoutParams1 != null) && layoutParams1 instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) layoutParams1).weight = 1.0f;
		}
		ViewGroup.LayoutParams layoutParams = verificationIconImageView.getLayoutParams();
		if ((layoutParams != null) && layoutParams instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) layoutParams).weight = 0.0f;
		}
	}

	/**
	 * 根据类型选择勋章图标
	 */
	private Drawable pickIcon(int badgetype, int musicpac, boolean detail) {
		// Checks run in priority order: badge 6, rank 5, badge 2, rank 3 or 4, then the vip-none
		// drawable when the flag is set, else null. E.g. badge 2 with rank 5 shows the yearly
		// music-pack icon, not the VIP one.
		if (badgetype == 6) {
			return getYearVipDrawable();
		} else if (musicpac == 5) {
			return getYearMusicPacDrawable();
		} else if (badgetype == 2) {
			return getVipDrawable();
		} else if (musicpac == 3
				|| musicpac == 4) {
			return getMusicPacDrawable();
		} else if (detail) {
			return getVipNoneDrawable();
		} else {
			return null;
		}
	}

	/**
	 * 皇冠图标
	 */
	private Drawable getCrownDrawable(boolean tme) {
		// Each crown variant is cached separately, so switching the flag between calls loads each
		// drawable at most once.
		if (tme) {
			if (crownTmeDrawable == null)
				crownTmeDrawable = KGApplication.getContext().getResources()
						.getDrawable(R.drawable.auth_crown_icon_tme);
			return crownTmeDrawable;
		} else {
			if (crownDrawable == null)
				crownDrawable = KGApplication.getContext().getResources()
						.getDrawable(R.drawable.auth_crown_icon);
			return crownDrawable;
		}
	}

	/**
	 * vip图标
	 */
	private Drawable getVipDrawable() {
		if (vipDrawable == null)
			vipDrawable = KGApplication.getContext().getResources()
					.getDrawable(R.drawable.ic_sign_vip);
		return vipDrawable;
	}

	private Drawable getMusicPacDrawable() {
		if (musicPacDrawable == null)
			musicPacDrawable = KGApplication.getContext().getResources()
					.getDrawable(R.drawable.ic_sign_music_pac);
		return musicPacDrawable;
	}

	private Drawable getVipNoneDrawable() {
		if (vipNoneDrawable == null)
			vipNoneDrawable = KGApplication.getContext().getResources()
					.getDrawable(R.drawable.ic_sign_vip_none);
		return vipNoneDrawable;
	}

	private Drawable getYearVipDrawable() {
		if (yearVipDrawable == null)
			yearVipDrawable = KGApplication.getContext().getResources()
					.getDrawable(R.drawable.ic_sign_year_vip);
		return yearVipDrawable;
	}

	private Drawable getYearMusicPacDrawable() {
		if (yearMusicPacDrawable == null)
			yearMusicPacDrawable = KGApplication.getContext().getResources()
					.getDrawable(R.drawable.ic_sign_year_music_pac);
		return yearMusicPacDrawable;
	}

	private int getNameColor() {
		// Loaded from the skin on first use and then cached for this instance, so a skin change
		// made afterwards is not seen by this helper.
		if (nameColor < 0) {
			nameColor = SkinColors.getSkinColor("skin_comment_name",
					R.color.skin_comment_name);
		}
		return nameColor;
	}

	/**
	 * Returns the fixed field value and does not consult the skin, unlike getNameColor.
	 */
	public int getVipNameColor() {
		return vipNameColor;
	}

	/**
	 * The event is tagged with statValue, and reported is set only after trackTask returns, which
	 * limits each helper to one event.
	 */
	private void reportStatistics() {
		if (statValue == null) {
			return;
		}
		if (reported) {
			return;
		}
		BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication
				.getContext(), EasyTraceIds.VIP_BADGE_TRACE).put("svar1", statValue)
				.put("ft", "会员身份标识").put("fs", "成功"));
		reported = true;
	}
}
