/*
 * Builds and fills the profile header shown on a user's page: avatar, nickname with badge spans,
 * honor line, bio, the location, age and constellation chips, and the follow, fan, visitor and
 * friend counters. initView finds the header's views and wires click handling, and bindUserInfo
 * then fills them from a GuestUserInfoEntity, choosing nickname and avatar fields by the source
 * value set earlier through setSource. Comparing userId with the logged-in user decides between
 * own-page and guest behavior, such as showing the edit entry or opening the follow lists through
 * FollowManager. onHeadZoom and resetHeadZoom stretch and restore the top picture by resizing its
 * container and shifting the details block, sharing zoomOffset between calls. User actions go out
 * through GuestHeadListener.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ScaleXSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.friend.FollowManager;
import com.zaltatro.android.mymusic.widget.PaddedImageSpan;
import com.zaltatro.android.mymusic.widget.RoundRectTextSpan;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.userCenter.guestpage.GuestFansListFragment;
import com.zaltatro.android.userCenter.guestpage.GuestFollowListFragment;
import com.zaltatro.android.userCenter.guestpage.GuestFriendFragment;
import com.zaltatro.android.userCenter.visitors.VisitorsFragment;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.UserBirthdayUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.weakref.StaticOnClickListener;
import com.zaltatro.viper.R;

import java.util.List;

public class GuestHeadDelegate extends GuestBaseHeader {

    private GuestHeadListener listener;
    private TextView nameText;
    private TextView descText;
    private TextView locationText, ageText, constellationText;
    private View locationLayout;
    private View topPicContainer;
    private View detailsContainer;
    /**
     * Last applied zoom step with its sign flipped; onHeadZoom adds it to the next scroll delta,
     * and resetHeadZoom clears it to 0.
     */
    private int zoomOffset;
    /**
     * Selects which entity fields supply the nickname and avatar in bindUserInfo (1, 2 or anything
     * else), makes 0 the only source for the default-avatar prompt, and is passed on to the follow
     * and friend lists; set it through setSource before bindUserInfo.
     */
    private int source;
    /**
     * Entity from the latest bindUserInfo or setNickname call; counter clicks are ignored while it
     * is null or not logged in, and the edit screen receives it as an extra.
     */
    private GuestUserInfoEntity userInfo;
    private View guestCountContainer;
    private TextView followCountText, fansCountText, visitorCountText, friendsCountText;

    private View visitorLayout;
    private DelegateFragment fragment;
    private KGCircularImageViewWithLabel avatarView;
    private ImageView topBgImage;
    private TextView updateAvatarText;

    private ImageView honoraryArrow;
    private LinearLayout honoraryLayout;
    /**
     * True only when the last bind had a positive user status and non-empty honor text; otherwise
     * the honor text's click handler returns early.
     */
    private boolean hasHonorary;
    private TextView honoraryText;
    private TextView honoraryAuthText;

    /**
     * Static, so shared by every instance in the process: only the first bindUserInfo after class
     * load sends the header-show trace event.
     */
    private static boolean sFirstBind = true;

    /**
     * Shared handler for the counter areas; each area wraps it in its own StaticOnClickListener.
     */
    private StaticOnClickListener.ClickCallback clickListener;
    private LinearLayout editLayout;
    private TextView remarkText;

    /**
     * Passes the header layout and the viewed user's id to the base header; the fragment is kept
     * for starting fragments and activities and for the top-picture Glide request.
     */
    public GuestHeadDelegate(DelegateFragment fragment, long userId) {
        super(fragment.getContext(), R.layout.kg_user_info_guest_main_fragment_header_first, userId);
        this.fragment = fragment;
    }

    @Override
    protected void initView() {
        // One callback dispatches on the clicked view's id, so any area registered with it must
        // have an id handled here; unknown ids fall to default and do nothing.
        clickListener = new StaticOnClickListener.ClickCallback() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.kg_user_info_guest_main_header_edit_layout:
                        // Editing is refused with a service-unavailable notice when the service
                        // flag is off.
                        if (!UserVipHelper.isServiceFlag()) {
                            DisplayUtils.showServiceUnavailable(context);
                            return;
                        }
                        // 编辑用户信息
                        Intent intent = new Intent();
                        intent.setClass(context, ModifyUserInfoActivity.class);
                        context.startActivity(intent);
                        break;
                    case R.id.user_fans_num:
                    case R.id.user_fans_num_layout: {
                        // A logged-out entity shows placeholder counts, so no list opens until a
                        // logged-in entity is bound.
                        if (userInfo == null || !userInfo.isLoggedIn()) {
                            return;
                        }
                        // On one's own page FollowManager opens the list (2 here, 1 for follows, 0
                        // for friends); for another user a guest list fragment receives that
                        // user's id under user_id.
                        if (userId == UserVipHelper.getLoginInfo().userId) {
                            FollowManager.getInstance().openList(2);
                        } else {
                            Bundle data = new Bundle();
                            data.putLong("user_id", userId);
                            startFragmentSafely(GuestFansListFragment.class, data);
                        }
                        // The trace event's first variable is one of two labels chosen by
                        // isGuestMode, marking whether the page belongs to someone else.
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_FANS).setSvar1
                                (isGuestMode() ? "客态" : "主态"));
                        break;
                    }
                    case R.id.user_follow_num:
                    case R.id.user_follow_num_layout: {
                        if (userInfo == null || !userInfo.isLoggedIn()) {
                            return;
                        }
                        if (userId == UserVipHelper.getLoginInfo().userId) {
                            FollowManager.getInstance().openList(1);
                        } else {
                            Bundle data = new Bundle();
                            data.putLong("user_id", userId);
                            // The follow list also receives the source and a fixed type of 0.
                            data.putInt("source", source);
                            data.putInt("type", 0);
                            startFragmentSafely(GuestFollowListFragment.class, data);
                        }
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_FOLLOW).setSvar1
                                (isGuestMode() ? "客态" : "主态"));
                        break;
                    }
                    case R.id.user_vistor_num_layout: {
                        if (userInfo == null || !userInfo.isLoggedIn()) {
                            return;
                        }
                        Bundle data = new Bundle();
                        // The visitors screen reads the id under guest_id rather than user_id, and
                        // it opens on own and guest pages alike, through the fragment directly.
                        data.putLong("guest_id", userId);
                        fragment.startFragment(VisitorsFragment.class, data);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_VISITORS).setSvar1
                                (isGuestMode() ? "客态" : "主态"));
                        break;
                    }
                    case R.id.user_friends_num:
                    case R.id.user_friends_num_layout: {
                        if (userInfo == null || !userInfo.isLoggedIn()) {
                            return;
                        }
                        if (userId == UserVipHelper.getLoginInfo().userId) {
                            FollowManager.getInstance().openList(0);
                        } else {
                            Bundle data = new Bundle();
                            data.putLong("user_id", userId);
                            data.putInt("source", source);
                            startFragmentSafely(GuestFriendFragment.class, data);
                        }
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_FRIENDS).setSvar1
                                (isGuestMode() ? "客态" : "主态"));
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        avatarView = ((KGCircularImageViewWithLabel) this.headerView.findViewById(R.id.user_avatar));
        updateAvatarText = (TextView) headerView.findViewById(R.id.update_user_avatar_tv);
        nameText = ((TextView) this.headerView.findViewById(R.id.username_text));
        // LinkMovementMethod lets the TagClickSpan objects that buildNicknameSpan places in the
        // nickname receive taps.
        nameText.setMovementMethod(LinkMovementMethod.getInstance());
        honoraryText = (TextView) this.headerView.findViewById(R.id.username_honorary_text);
        honoraryArrow = (ImageView) this.headerView.findViewById(R.id.username_honorary_arrow);
        honoraryLayout = (LinearLayout) this.headerView.findViewById(R.id.username_honorary_layout);
        honoraryAuthText = (TextView) headerView.findViewById(R.id.username_honorary_auth);
        remarkText = (TextView) this.headerView.findViewById(R.id.kg_user_remark_text);
        descText = ((TextView) this.headerView.findViewById(R.id.user_desc_text));
        locationLayout = this.headerView.findViewById(R.id.user_location_layout);
        locationText = (TextView) this.headerView.findViewById(R.id.user_location_text);
        constellationText = (TextView) this.headerView.findViewById(R.id.user_constellation_text);
        ageText = (TextView) this.headerView.findViewById(R.id.user_age_text);
        topBgImage = ((ImageView) this.headerView.findViewById(R.id.kg_newest_userinfo_top_bg));
        topPicContainer = this.headerView.findViewById(R.id.kg_userinfo_toppic_container);
        detailsContainer = this.headerView.findViewById(R.id.kg_userinfo_details_container);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps are traced only when a listener is set, because the trace sits
                // inside the null check.
                if (listener != null) {
                    listener.onAvatarClick(v);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_AVATAR).setSvar1
                            (isGuestMode() ? "客态" : "主态"));
                }
            }
        });
        topBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopBgClick();
                }
            }
        });
        honoraryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Honor text that bindUserInfo did not mark as clickable swallows the tap.
                if (!hasHonorary) {
                    return;
                }
                if (listener != null) {
                    listener.onHonoraryClick();
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_HONORARY));
                }
            }
        });
        this.followCountText = ((TextView) this.headerView.findViewById(R.id.user_follow_num));
        this.fansCountText = ((TextView) this.headerView.findViewById(R.id.user_fans_num));
        this.visitorCountText = ((TextView) this.headerView.findViewById(R.id.user_vistor_num));
        this.friendsCountText = ((TextView) this.headerView.findViewById(R.id.user_friends_num));
        guestCountContainer = this.headerView.findViewById(R.id.kg_userinfo_header_guestcount_container);
        // 用户信息编辑
        editLayout = (LinearLayout) this.headerView.findViewById(R.id.kg_ucenter_head_edit_layout);
        visitorLayout = this.headerView.findViewById(R.id.user_vistor_num_layout);
        // Each counter area gets its own StaticOnClickListener around the same callback.
        visitorLayout.setOnClickListener(new StaticOnClickListener(clickListener));
        this.headerView.findViewById(R.id.user_follow_num_layout).setOnClickListener(new StaticOnClickListener(clickListener));
        this.headerView.findViewById(R.id.user_fans_num_layout).setOnClickListener(new StaticOnClickListener(clickListener));
        this.headerView.findViewById(R.id.user_friends_num_layout).setOnClickListener(new StaticOnClickListener(clickListener));
        // The edit area that the shared callback handles by id is hidden here; editing goes
        // through editLayout, which is shown only when the viewed user is the logged-in user.
        headerView.findViewById(R.id.kg_user_info_guest_main_header_edit_layout).setVisibility(View.GONE);
        if (userId == UserVipHelper.getLoginUserId()) {
            editLayout.setVisibility(View.VISIBLE);
        }
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile editor with the bound entity and a source code from
                // getSourceParam.
                Intent intent = new Intent(fragment.getActivity(), ModifyUserInfoActivity.class);
                intent.putExtra("user_info", userInfo);
                intent.putExtra("extra_source", getSourceParam());
                fragment.startActivity(intent);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_EDIT_INFO));
            }
        });
    }

    /**
     * Maps the header source to the editor's extra_source value: source 2 gives 3, and any other
     * source gives 0.
     */
    private int getSourceParam() {
        if (DebugLog.ENABLED) {
            DebugLog.d("alice-log", "mSource:" + source);
        }
        if (source == 2) {
            return 3;
        }
        return 0;
    }

    /**
     * Starts the fragment only when a host fragment is present; otherwise the click does nothing.
     */
    private void startFragmentSafely(Class fClass, Bundle data) {
        if (fragment != null) {
            fragment.startFragment(fClass, data);
        }
    }

    /**
     * Turns a scroll delta into a bounded stretch of the top picture. The delta plus zoomOffset is
     * negated, results from -1 to 1 are ignored, and the rest are clamped to at most 10 in size
     * either way. Example: zoomOffset 0 and dy -5 give 5, so container height and details top
     * margin each grow by 5 and zoomOffset becomes -5.
     */
    public void onHeadZoom(int dy) {
        dy = -(dy + zoomOffset);
        if (dy > -2 && dy < 2) {
            return;
        }
        if (dy < 0) {
            if (dy > -1) {
                dy = -1;
            }
            if (dy < -10) {
                dy = -10;
            }
        } else {
            if (dy <= 1) {
                dy = 1;
            }
            if (dy > 10) {
                dy = 10;
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.d("carollog GuestHeadDelegate", "dy :" + dy);
        }
        // The step is dropped when it would push the picture above three quarters of its width
        // (810 for a width of 1080, integer division) or below the base picture height dimension;
        // both checks read measured sizes, so they need a laid-out view.
        if (topBgImage.getHeight() + dy > topBgImage.getWidth() * 3 / 4
                || topBgImage.getHeight() + dy < KGCommonApplication.getContext().getResources().getDimension(R.dimen.kg_userinfo_pic_height)) {
            return;
        }
        // Stored negated so the next call folds the previous step back into its delta.
        zoomOffset = -dy;
        ViewGroup.LayoutParams layoutParams = topPicContainer.getLayoutParams();
        // Container height and details top margin move by the same amount, keeping the details
        // block aligned under the picture.
        layoutParams.height += dy;
        topPicContainer.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) detailsContainer.getLayoutParams();
        layoutParams2.topMargin += dy;
        detailsContainer.setLayoutParams(layoutParams2);
    }

    /**
     * Animates the stretched picture back: container height from its current value to the base
     * dimension, and details top margin to 0, both together over time milliseconds with
     * ease-in-out. zoomOffset is cleared at once, so an onHeadZoom during the animation starts
     * from the raw delta.
     */
    public void resetHeadZoom(int time) {
        zoomOffset = 0;
        int curHeight = topPicContainer.getLayoutParams().height;
        int endHeight = ((int) KGCommonApplication.getContext().getResources().getDimension(R.dimen.kg_userinfo_pic_height));
        if (DebugLog.isEnabled()) {
            DebugLog.d("carollog GuestHeadDelegate", "endZoomHeadPic :" +
                    "\ncurHeight:" + curHeight +
                    "\nendHeight:" + endHeight);
        }
        // Each animation frame writes the layout params directly, so the container height follows
        // the animated value.
        ValueAnimator animatorHead = ValueAnimator.ofInt(curHeight, endHeight);
        animatorHead.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int animatorValue = (Integer) animator.getAnimatedValue();
                if (DebugLog.isEnabled()) {
                    DebugLog.v("carollog GuestHeadDelegate", "onAnimationUpdate --- animatorValue:" + animatorValue);
                }
                ViewGroup.LayoutParams layoutParams = topPicContainer.getLayoutParams();
                layoutParams.height = animatorValue;
                topPicContainer.setLayoutParams(layoutParams);
            }
        });
        ValueAnimator animatorDetails = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) detailsContainer.getLayoutParams()).topMargin, 0);
        animatorDetails.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int animatorValue2 = (Integer) animator.getAnimatedValue();
                if (DebugLog.isEnabled()) {
                    DebugLog.v("carollog GuestHeadDelegate", "onAnimationUpdate --- animatorValue2:" + animatorValue2);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailsContainer.getLayoutParams();
                layoutParams.topMargin = animatorValue2;
                detailsContainer.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(time);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animatorHead, animatorDetails);
        animatorSet.start();
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Fills the header's fields from entity and stores it as userInfo. Call setSource first, since
     * source picks the nickname and avatar fields and affects the default-avatar prompt; counters,
     * honor row, bio and info chips are set in every branch, so rebinding replaces earlier
     * content.
     */
    public void bindUserInfo(final GuestUserInfoEntity entity) {
        userInfo = entity;

        // A logged-out entity shows a dash in all four counters; otherwise each counter shows a
        // formatted value from the entity field read below.
        if (!entity.isLoggedIn()) {
            followCountText.setText("-");
            fansCountText.setText("-");
            visitorCountText.setText("-");
            friendsCountText.setText("-");
        } else {
            followCountText.setText(StringUtils.formatCount(entity.getVipScore()));
            fansCountText.setText(StringUtils.formatCount(entity.getCoverCount()));
            visitorCountText.setText(StringUtils.formatCount(entity.getDynamicCount()));
            friendsCountText.setText(StringUtils.formatCount(entity.getExperience()));
        }

        // The trace's fo value is 1 when the entity has no tag and 0 otherwise.
        boolean isEmptyTag = TextUtils.isEmpty(entity.getTag());
        //统计
        if (sFirstBind) {
            sFirstBind = false;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.SHOW_GUEST_HEAD)
                    .setFo(String.valueOf(isEmptyTag ? 1 : 0)));
        }

        switch (source) {
            case 1:
                setNickname(entity.getBackgroundUrl(), entity);
                // Source 1 swaps the small image suffix for the larger one, e.g. a_45x45.jpg
                // becomes a_100x100.jpg; URLs without that suffix pass through unchanged.
                String oldAvatarUrl = entity.getSignatureText().replace("_45x45.jpg", "_100x100.jpg");
                loadAvatar(oldAvatarUrl);
                break;
            case 2:
                setNickname(entity.getHomepageUrl(), entity);
                String avatarUrl = entity.getAvatar();
                loadAvatar(avatarUrl);
                break;
            default:
                setNickname(entity.getName(), entity);
                avatarUrl = entity.getHeadImage();
                loadAvatar(avatarUrl);
                break;
        }

        // Remark visibility follows the extra info text; see setRemark.
        setRemark(entity.getExtraInfo());
        // Honor state is reset first, so a previous bind cannot leave the arrow visible or the
        // text clickable.
        hasHonorary = false;
        honoraryArrow.setVisibility(View.GONE);
        // A positive user status makes non-empty honor text clickable, with a skin-tinted arrow;
        // with status 0 or less the text is still shown but has no arrow and is not clickable, and
        // empty text hides the whole honor row in both cases.
        if (entity.getUserStatus() > 0) {
            if (TextUtils.isEmpty(entity.getSourceFlagText())) {
                // 没有荣誉文案
                honoraryLayout.setVisibility(View.GONE);
            } else {
                hasHonorary = true;
                honoraryLayout.setVisibility(View.VISIBLE);
                honoraryAuthText.setVisibility(View.VISIBLE);
                honoraryText.setText(entity.getSourceFlagText());
                honoraryText.setMaxLines(1);
                honoraryArrow.setVisibility(View.VISIBLE);

                honoraryArrow.setColorFilter(SkinEngine.createTintFilter(
                        SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
            }
        } else {
            if (!TextUtils.isEmpty(entity.getSourceFlagText())) {
                honoraryLayout.setVisibility(View.VISIBLE);
                honoraryAuthText.setVisibility(View.VISIBLE);
                honoraryText.setText(entity.getSourceFlagText());
                honoraryArrow.setVisibility(View.GONE);
            } else {
                honoraryLayout.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(entity.getNameText())) {
            descText.setText(entity.getNameText());
        } else {
            // An empty bio falls back to a fixed placeholder sentence.
            descText.setText("这个人很懒，什么也没留下");
        }

        // The info row starts hidden and is shown again by whichever of constellation, location or
        // age is non-empty; if all three are empty it stays hidden.
        locationLayout.setVisibility(View.GONE);

        // UserBirthdayUtils derives the constellation from the entity's speed value with an empty
        // fallback, and an empty result hides that chip.
        String constellation = UserBirthdayUtils.getConstellationName(entity.getSpeed(), "");
        if (TextUtils.isEmpty(constellation)) {
            constellationText.setVisibility(View.GONE);
        } else {
            constellationText.setVisibility(View.VISIBLE);
            constellationText.setText(constellation);
            locationLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(entity.getCoverImageUrl())) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.VISIBLE);

            // The location pin is tinted with the skin's basic widget color and given bounds at
            // its minimum size, which setCompoundDrawables needs set beforehand.
            ColorFilter colorFilterMain = SkinEngine.createTintFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET));

            Drawable drawable = context.getResources().getDrawable(R.drawable.kg_ucenter_location);
            drawable.setColorFilter(colorFilterMain);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            locationText.setCompoundDrawables(drawable, null, null, null);
            locationText.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 3.0f));
            locationText.setText(entity.getCoverImageUrl());
        }

        // The age chip shows whatever DateFormatUtils produces from the intro text and is hidden
        // when that is empty.
        String age = DateFormatUtils.format(entity.getIntroText());
        if (TextUtils.isEmpty(age)) {
            ageText.setVisibility(View.GONE);
        } else {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(age);
            locationLayout.setVisibility(View.VISIBLE);
        }
        int heightChange = 0;
        if (DebugLog.ENABLED) {
            DebugLog.v("carollog GuestHeadDelegate", "initHeadPage --- heightChange:" + heightChange);
        }
        if (listener != null) {
            headerView.getHeight();
        }

        // The avatar label appears only when the comment count equals 3, moved 2dp toward the
        // center.
        avatarView.setIsShowLabel(userInfo.getCommentCount() == 3);
        avatarView.setLabelToCenterALittle(DisplayUtils.dpToPx(context, 2.0f));
    }

    public Space getTopSpace() {
        return (Space) headerView.findViewById(R.id.kg_user_info_main_top_space);
    }

    private boolean shouldShowDefaultAvatar(String avatarUrl) {
        // The update-avatar prompt shows only on one's own page, with source 0, when
        // GlobalUserManager reports a default avatar URL.
        return !isGuestMode() && isSourceDefault() && GlobalUserManager.isDefaultAvatar(avatarUrl);
    }

    private boolean isSourceDefault() {
        return source == 0;
    }

    /**
     * Shows the update-avatar prompt with a built-in image when shouldShowDefaultAvatar holds;
     * otherwise hides the prompt and loads url as an ARGB_8888 bitmap through Glide, falling back
     * to the default head image when loading fails.
     */
    public void loadAvatar(String url) {
        if (shouldShowDefaultAvatar(url)) {
            avatarView.setImageResource(R.drawable.kg_encourage_update_vavtar_default);
            updateAvatarText.setVisibility(View.VISIBLE);
        } else {
            updateAvatarText.setVisibility(View.GONE);
            Glide.with(context)
                    .load(url).asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            avatarView.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            avatarView.setImageResource(R.drawable.kg_ucenter_head_default);
                        }
                    });
        }
    }

    public void setRemark(String remark) {
        if (!TextUtils.isEmpty(remark)) {
            remarkText.setVisibility(View.VISIBLE);
            remarkText.setText(remark);
        } else {
            remarkText.setVisibility(View.GONE);
        }
    }

    /**
     * Ellipsizes the nickname to fit the screen, then sets plain text when entity is null, or
     * badge-decorated text (also storing entity as userInfo) otherwise. The height read before
     * setText is compared after the posted layout pass: with 60 before and 120 after, the listener
     * is told the header is now its current height plus 60. Nothing is reported if the earlier
     * height was 0, as before first layout, or if the text did not grow.
     */
    public void setNickname(String nickname, GuestUserInfoEntity entity) {
        nickname = ellipsizeNickname(nickname);
        if (entity == null) {
            nameText.setText(nickname);
        } else {
            userInfo = entity;
            SpannableString ss = buildNicknameSpan(nickname, entity);
            nameText.setText(ss);
        }

        final int dt = nameText.getHeight();
        // 昵称换行后通知新的头部高度
        nameText.post(new Runnable() {
            @Override
            public void run() {
                if (dt != 0) {
                    int i = nameText.getHeight();
                    if (listener != null && i - dt > 0) {
                        listener.onNicknameHeightChanged(headerView.getHeight() + i - dt);
                    }
                }
            }
        });
    }

    /**
     * Cuts the name with a trailing ellipsis to the screen width minus 60dp, measured at a 16dp
     * text size. Example at density 3 on a 1080px screen: 48px text and 180px reserved, so the
     * name must fit in 900px. Empty or null names are returned as given.
     */
    private String ellipsizeNickname(final String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }

        TextPaint paint = new TextPaint();
        paint.setTextSize(DisplayUtils.dpToPx(context, 16.0f));
        int reserved = DisplayUtils.dpToPx(context, 30.0f) + DisplayUtils.dpToPx(context, 30.0f);
        int actual = DisplayUtils.getScreenWidth(context) - reserved;
        return TextUtils.ellipsize(name, paint, actual, TextUtils.TruncateAt.END).toString();
    }

    /**
     * 给名称添加徽章
     */
    private SpannableString buildNicknameSpan(String nickname, GuestUserInfoEntity entity) {
        // Builds the nickname, a no-break space, and one run per badge: the badge text for text
        // badges, or a single K placeholder for icon badges. Example: Ann with an icon badge of
        // type 3 and a text badge VIP; the space at index 3 is squeezed to 30% width, index 4
        // becomes the clickable icon, and indexes 5 to 7 get the orange rounded box.
        if (nickname == null)
            nickname = "";

        StringBuilder builder = new StringBuilder(nickname + "\u00A0");
        List<GuestTag> badges = GuestBadgeBuilder.buildBadges(context, entity);
        for (int i = 0; i < badges.size(); i++) {
            GuestTag tag = badges.get(i);
            if (TextUtils.isEmpty(tag.getText())) {
                builder.append("K");
            } else {
                builder.append(tag.getText());
            }
        }
        SpannableString ss = new SpannableString(builder.toString());
        int offset = nickname.length();
        ScaleXSpan scaleSpan = new ScaleXSpan(0.3f);
        ss.setSpan(scaleSpan, offset, offset + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset++;
        // This pass must advance offset by the same lengths the append pass used (the text length,
        // or 1 for the placeholder); otherwise the spans land on the wrong characters.
        for (int i = 0; i < badges.size(); i++) {
            GuestTag tag = badges.get(i);
            if (tag != null) {
                if (!TextUtils.isEmpty(tag.getText())) {
                    RoundRectTextSpan rSpan = new RoundRectTextSpan(context, Color.parseColor("#ff9600")
                            , DisplayUtils.dpToPx(context, 2.0f));
                    ss.setSpan(rSpan, offset, offset + badges.get(i).getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    offset += tag.getText().length();
                } else {
                    int paddingLeft = DisplayUtils.dpToPx(context, 2.0f);
                    int height = DisplayUtils.dpToPx(context, 15.0f);
                    PaddedImageSpan span = new PaddedImageSpan(context, badges.get(i).getIcon(), paddingLeft, height);
                    ss.setSpan(span, offset, offset + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Only icon badges of types 3, 1 and 5 get a TagClickSpan; other icon badges
                    // are display-only, and text badges never get one.
                    if (tag.getType() == 3) {
                        ss.setSpan(new TagClickSpan(tag), offset, offset + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (tag.getType() == 1) {
                        ss.setSpan(new TagClickSpan(tag), offset, offset + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (tag.getType() == 5) {
                        ss.setSpan(new TagClickSpan(tag), offset, offset + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    offset += 1;
                }
            }
        }

        return ss;
    }

    /**
     * The listener receives avatar, top picture, honor, tag and nickname-height callbacks; while
     * none is set, those events are dropped.
     */
    public void setListener(GuestHeadListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Loads the top picture at the image view's measured size. Before layout the view has no size,
     * so the load is retried once in a run posted to the view; if the view is still unsized then,
     * nothing is loaded.
     */
    public void loadTopPic(final String url) {
        if (isTopPicSized()) {
            showTopPic(url);
        } else {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (isTopPicSized()) {
                        showTopPic(url);
                    }
                }
            });
        }
    }

    private boolean isTopPicSized() {
        return topBgImage.getWidth() > 0 && topBgImage.getHeight() > 0;
    }

    /**
     * An empty url shows a default drawable; otherwise Glide decodes to the view's width and
     * height, and a failed load only logs and keeps the current image.
     */
    private void showTopPic(String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(fragment.getActivity())
                    .load(url)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new SimpleTarget<Bitmap>(topBgImage.getWidth(), topBgImage.getHeight()) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            topBgImage.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            DebugLog.e("bob", "e:" + (e != null ? e.getMessage() : null));
                        }
                    });
        } else {
            topBgImage.setImageResource(R.drawable.playlist_default_icon);
        }
    }

    /**
     * The page counts as a guest page whenever the viewed user id differs from the logged-in user
     * id.
     */
    public boolean isGuestMode() {
        return userId != UserVipHelper.getLoginUserId();
    }

    /**
     * Callbacks through which the header hands user actions and nickname-driven height changes to
     * its host.
     */
    public interface GuestHeadListener {

        void onTopBgClick();

        void onNicknameHeightChanged(int height);

        void onAvatarClick(View v);

        void onTagClick(GuestTag tag);

        void onHonoraryClick();

    }

    /**
     * Clickable region over an icon badge in the nickname; a tap passes the badge to onTagClick on
     * the listener set at tap time, if there is one.
     */
    public class TagClickSpan extends ClickableSpan {

        private GuestTag tag;

        public TagClickSpan(GuestTag tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onTagClick(tag);
            }
        }
    }
}
