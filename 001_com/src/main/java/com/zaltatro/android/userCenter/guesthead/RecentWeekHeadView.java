/*
 * Shows a single entry for a user's last-week listening ranking, with its name and play count,
 * inside a guest profile header. The count comes either from the cache through loadCachedWeek or
 * from a RecentWeekHelper load through loadRecentWeek. The helper's callback also refreshes that
 * cache for the logged-in user. hasData and vipFlag are shared between the load callback,
 * updateDividers and the GuestFlagEvent handler, which only touches the dividers once live data
 * has arrived. release tears down the helper and the EventBus registration.
 */
package com.zaltatro.android.userCenter.guesthead;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.recentweek.RecentWeekCallback;
import com.zaltatro.android.recentweek.entity.RecentWeekData;
import com.zaltatro.android.recentweek.util.RecentWeekHelper;
import com.zaltatro.android.userCenter.event.GuestFlagEvent;
import com.zaltatro.android.userCenter.newest.event.LongValueHolder;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * 最近一周听歌排行的头部视图。
 */
public class RecentWeekHeadView extends GuestBaseHeader {

    public interface ItemClickListener {
        void onItemClick();
    }

    private boolean hasData;
    private boolean vipFlag;

    private RecentWeekHelper recentHelper;
    /**
     * Created lazily on first use and cleared by release, so a load after release builds a new
     * helper.
     */
    private RecentWeekHelper getRecentHelper() {
        if (recentHelper == null) {
            recentHelper = new RecentWeekHelper(context, new RecentWeekCallback() {
                @Override
                public void onLoaded(RecentWeekData recentDays) {
                    // The entry shows when the user played at least one song, and always on the
                    // logged-in user's own profile. Another user with zero songs leaves the view
                    // untouched and hasData false.
                    if (recentDays.getCount() > 0 || userId == UserVipHelper.getLoginUserId()) {
                        // Set before updateDividers so that later GuestFlagEvent events are
                        // allowed to adjust the dividers.
                        hasData = true;
                        updateDividers();
                        numberText.setText(
                                String.format("最近一周听歌%s首", StringUtils.formatCount(recentDays.getCount())));

                        if (!TextUtils.isEmpty(recentDays.getImageUrl())
                                && UserVipHelper.getLoginUserId() == userId) {
                            // The image URL's {size} placeholder becomes 100 before caching; for
                            // example, a URL containing /{size}/ is stored with /100/.
                            saveCache("UserCenterRecentListen", UserVipHelper.getLoginUserId() + "-image",
                                    recentDays.getImageUrl().replace("{size}", "100") + "");
                        }
                        if (UserVipHelper.getLoginUserId() == userId) {
                            // The count is cached as the int's decimal text under the user id plus
                            // -count, which loadCachedWeek reads back with parseInt.
                            saveCache("UserCenterRecentListen", UserVipHelper.getLoginUserId() + "-count",
                                    recentDays.getCount() + "");
                        }

                        BackgroundServiceUtil.trackTask(
                                new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.WL));
                    }
                }
            });
        }
        return recentHelper;
    }

    private ImageView picImage;
    private TextView listNameText;
    private TextView numberText;
    private View itemView;
    private View divider;
    private View extraDivider;
    private View secondDivider;

    private ItemClickListener clickListener;

    public RecentWeekHeadView(Context context, String userName, long userId) {
        super(context, R.layout.kg_userinfo_guest_ting_cloud_recent_week_headview, userId);

        picImage = (ImageView) ViewHolderUtils.findViewCached(rootView, R.id.playlist_pix_image);
        listNameText = (TextView) ViewHolderUtils.findViewCached(rootView, R.id.playlist_listname);
        listNameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        numberText = (TextView) ViewHolderUtils.findViewCached(rootView, R.id.playlist_number);

        // The owner's own profile is labeled with the Chinese word for "me"; otherwise the given
        // userName is used.
        String loginName = UserVipHelper.getLoginUserId() == userId ? "我" : userName;
        listNameText.setText(loginName + "的听歌排行");

        itemView = rootView.findViewById(R.id.playlist_item);
        // Adds 2dp of bottom padding to the item.
        itemView.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 2.0F));
        divider = rootView.findViewById(R.id.divider);
        extraDivider = rootView.findViewById(R.id.extra_divider);
        secondDivider = rootView.findViewById(R.id.divider2);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick();
                }
            }
        });

        // Registration goes through EventBusKeys with this class's loader and name, while release
        // unregisters from the default EventBus.
        EventBusKeys.register(this.getClass().getClassLoader(),
                RecentWeekHeadView.class.getName(), this);
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    private void updateDividers() {
        // Makes the item visible; with either vipFlag value, the divider and extraDivider end up
        // gone and secondDivider shown.
        itemView.setVisibility(View.VISIBLE);
        if (vipFlag) {
            divider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.VISIBLE);
            extraDivider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.VISIBLE);
            extraDivider.setVisibility(View.GONE);
        }
    }

    /** 更新列表名称 */
    public void setListName(String listName, boolean isCircle) {
        // When isCircle is false, the given listName is ignored and the owner label is used.
        if (isCircle) {
            listNameText.setText(listName + "的听歌排行");
        } else {
            listNameText.setText("我的听歌排行");
        }
    }

    /** 显示缓存的最近一周听歌数 */
    public void loadCachedWeek(long loginUserId) {
        // Reads both cached entries but uses only the count; an empty count means nothing was
        // cached, and the view stays as it is.
        String cacheCount = readCache("UserCenterRecentListen", loginUserId + "-count");
        readCache("UserCenterRecentListen", loginUserId + "-image");
        if (TextUtils.isEmpty(cacheCount)) {
            return;
        }
        // This path does not set hasData, so GuestFlagEvent events still return early until a live
        // load succeeds.
        updateDividers();
        numberText.setText(String.format("最近一周听歌%s首",
                StringUtils.formatCount(Integer.parseInt(cacheCount))));
        // After showing the cached count, posts the login user id on the default EventBus.
        EventBus.getDefault().post(new LongValueHolder(loginUserId));
    }

    /** 异步拉取最近一周听歌数据 */
    public void loadRecentWeek(long loginUserId) {
        // The result arrives later through the helper's onLoaded callback.
        getRecentHelper().load(loginUserId);
    }

    /**
     * greenrobot EventBus delivers events to a method named onEventMainThread on the main thread.
     */
    public void onEventMainThread(GuestFlagEvent event) {
        if (event.getUserId() != userId) return;
        // The flag is stored even before data arrives, so a later updateDividers call sees it.
        this.vipFlag = event.isFlag();

        if (!hasData) {
            return;
        }

        if (event.isFlag()) {
            divider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void release() {
        // The base release runs first, then the helper is released and dropped.
        super.release();
        if (recentHelper != null) {
            recentHelper.release();
            recentHelper = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
