/*
 * Builds the live-streaming section of a guest profile page. The constructor wraps each child of
 * the item container in an FxItemHolder, and showFxInfo fills the title count, a live or last-live
 * line, and as many cover tiles as the data has. Data arrives through loadFxInfo, which parses the
 * cached raw response for the logged-in user, or through refreshFxInfo, which requests it on an IO
 * thread and, for the logged-in user, also loads the cache first and saves the new raw data. Both
 * paths post a GuestFxEvent when the user is live and then render on the main thread. The last
 * status-1 info is kept for the more button, and each show or hide is reported through
 * onLoadingChanged.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.userCenter.event.GuestFxEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FanUser;
import com.zaltatro.common.userCenter.FollowedUser;
import com.zaltatro.common.userCenter.protocol.FxInfoProtocol;
import com.zaltatro.common.userCenter.wid.SkinGuestHeadTextView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestFxHeader extends GuestBaseHeader {
    private View headerView;
    private View titleLayout;
    private TextView detailText;
    private TextView roomText;
    private View divider;
    private SkinGuestHeadTextView titleNum;
    /**
     * One holder per child of the item container, in layout order. showFxInfo fills them by index,
     * so the child count caps how many tiles can appear.
     */
    private ArrayList<FxItemHolder> items;
    private FxHeaderListener listener;
    /**
     * The last info passed to showFxInfo with status 1, even one without content. The more button
     * hands it to the listener; it is null until such a call.
     */
    private FanUser fxInfo;
    private View moreButton;

    public GuestFxHeader(Context context, long uid) {
        super(context, R.layout.kg_user_info_guest_main_fragment_header_fx, uid);
        headerView = rootView.getChildAt(0);
        registerSection(3, headerView);
        ViewGroup children = (ViewGroup) rootView.findViewById(R.id.kg_user_info_guest_main_fragment_header_fx_child);
        items = new ArrayList<>();
        // The holders are built once here and reused by every showFxInfo call, which rebinds their
        // views and click listeners.
        for (int i = 0, length = children.getChildCount(); i < length; i++) {
            FxItemHolder item = new FxItemHolder(children.getChildAt(i));
            items.add(item);
        }
        titleLayout = rootView.findViewById(R.id.head_fx_title_layout);
        titleNum = (SkinGuestHeadTextView) rootView.findViewById(R.id.head_fx_title_num);
        detailText = (TextView) rootView.findViewById(R.id.head_fx_detail);
        roomText = (TextView) rootView.findViewById(R.id.head_fx_detail_room_id);
        divider = rootView.findViewById(R.id.head_fx_detail_divider);
        moreButton = rootView.findViewById(R.id.head_fx_title_more);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This passes null if no status-1 info has been shown yet.
                if (listener != null) {
                    listener.onInfoLoaded(fxInfo);
                }
            }
        });
    }

    public void setListener(FxHeaderListener listener) {
        this.listener = listener;
    }

    public void showFxInfo(FanUser fxInfo) {
        // Only status 1 is rendered. Anything else, null included, hides the header and reports
        // loading as true.
        if (fxInfo != null && fxInfo.getStatus() == 1) {
            this.fxInfo = fxInfo;
            // fxInfo is stored before this content check, so the more button still receives this
            // info even though the header is about to be hidden.
            if (!fxInfo.hasContent()) {
                headerView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
                return;
            }
            if (listener != null) {
                listener.onLoadingChanged(false);
            }
            // Tracking runs only on the path that actually shows content.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.WP));
            headerView.setVisibility(View.VISIBLE);

            titleNum.setNum(fxInfo.getCount());
            // The more button appears only when the count exceeds 2: a count of 3 shows it and a
            // count of 2 hides it.
            if (fxInfo.getCount() > 2) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }

            // A live user gets the fixed live text and no room line. Otherwise the last-live text,
            // the divider and the room id are shown.
            if (fxInfo.isLiving()) {
                detailText.setText("正在直播");
                roomText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                detailText.setText(formatLastLive(fxInfo.getLastLiveTime()));
                divider.setVisibility(View.VISIBLE);
                roomText.setVisibility(View.VISIBLE);
                roomText.setText("房号:" + fxInfo.getRoomId());
            }
            // Tiles past the list length are made INVISIBLE rather than GONE, so they keep their
            // layout space. With one entry and two holders, the second tile is blank but still
            // takes its place.
            int length = fxInfo.getList().size();
            for (int i = 0, size = items.size(); i < size; i++) {
                FxItemHolder item = items.get(i);
                if (i >= length) {
                    item.itemRoot.setVisibility(View.INVISIBLE);
                    continue;
                }
                item.itemRoot.setVisibility(View.VISIBLE);
                // Entries are cast to FollowedUser. The final copy is captured by this tile's
                // click listener, which replaces any listener set by an earlier render.
                final FollowedUser followed = (FollowedUser) fxInfo.getList().get(i);
                item.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(followed);
                        }
                    }
                });
                item.tagText.setText("MV");

                // Two tiles share the screen width minus a 2 dp gap, at 16:9. On a 1080 px screen
                // at density 3, (1080 - 6) / 2 = 537 px wide and 537 * 9 / 16 = 302 px high.
                int width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 2.0F)) / 2;
                int height = width * 9 / 16;
                item.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                // Glide loads the cover scaled with fitCenter and falls back to the default
                // background drawable if the load fails.
                com.bumptech.glide.Glide.with(context).load(followed.getImageUrl()).error(R.drawable.kg_ting_user_center_fx_item_default_bg).fitCenter()
                        .into(item.coverImage);
                item.titleText.setText(followed.getTitle());
            }
        } else {
            headerView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onLoadingChanged(true);
            }
        }
    }

    /**
     * Buckets the time elapsed since an epoch-millisecond time into the largest whole unit, using
     * integer division. For example, 90 s gives 1 minute, 7200 s gives 2 hours and 259200 s gives
     * 3 days. Up to 60 s, including a negative gap, uses a fixed text, and 30 days or more uses
     * another fixed text.
     */
    private String formatLastLive(long time) {
        String format;
        long currentTime = System.currentTimeMillis();
        long gapSeconds = (currentTime - time) / 1000;
        if (gapSeconds <= 60) {
            format = "上次直播:刚刚";
        } else if (gapSeconds < 3600) {
            format = String.format("上次直播:%d分钟", gapSeconds / 60);

        } else if (gapSeconds < 24 * 3600) {
            format = String.format("上次直播:%d小时", gapSeconds / 3600);
        } else if (gapSeconds < 30 * 24 * 3600) {
            format = String.format("上次直播:%d天", gapSeconds / (24 * 3600));
        } else {
            format = "上次直播:1个月前";
        }
        return format;
    }

    // Shows the cached data of the logged-in user.
    public void loadFxInfo(final long uid) {
        // For any uid other than the logged-in one, and for an empty cache, the map returns a
        // fresh unparsed FanUser, which still goes through showResult to showFxInfo.
        Subscription subscription = Observable.just(uid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, FanUser>() {
                    @Override
                    public FanUser call(Long aLong) {
                        FanUser fanUser = new FanUser();
                        if (UserVipHelper.getLoginUserId() == aLong) {
                            String data = readCache("UserCenterFXProduction", aLong + "");
                            if (TextUtils.isEmpty(data)) {
                                return fanUser;
                            }
                            FxInfoProtocol.parse(fanUser, data);
                        }
                        return fanUser;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FanUser>() {
                    @Override
                    public void call(FanUser fanUser) {
                        showResult(fanUser);
                    }

                    private void showResult(FanUser fanUser) {
                        // When the user is live, the room id and live extra are posted on the
                        // default bus before rendering.
                        if (fanUser.isLiving()) {
                            GuestFxEvent event = new GuestFxEvent(true, uid);
                            event.setRoomId(fanUser.getRoomId());
                            event.setLiveExtra(fanUser.getLiveExtra());
                            EventBus.getDefault().post(event);
                        }
                        showFxInfo(fanUser);
                    }
                });
        subscriptions.add(subscription);
    }

    public void refreshFxInfo(final long uid) {
        // For the logged-in user the cached copy is loaded as well. Cache and network run as
        // separate subscriptions, so whichever delivers last decides what stays on screen.
        if (uid == UserVipHelper.getLoginUserId()) {
            loadFxInfo(uid);
        }

        Subscription subscription = Observable.just(uid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, FanUser>() {
                    @Override
                    public FanUser call(Long aLong) {
                        return FxInfoProtocol.request(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FanUser>() {
                    @Override
                    public void call(FanUser fanUser) {
                        showResult(fanUser);
                    }

                    private void showResult(FanUser fanUser) {
                        if (fanUser.isLiving()) {
                            GuestFxEvent event = new GuestFxEvent(true, uid);
                            event.setRoomId(fanUser.getRoomId());
                            event.setLiveExtra(fanUser.getLiveExtra());
                            EventBus.getDefault().post(event);
                        }
                        // Only status 1 is shown and cached, so a result with any other status
                        // leaves whatever the cache load displayed.
                        if (fanUser.getStatus() == 1) {
                            showFxInfo(fanUser);
                            if (UserVipHelper.getLoginUserId() == uid) {
                                // The raw response is stored under the uid, the key loadFxInfo
                                // reads back and parses with FxInfoProtocol.parse.
                                saveCache("UserCenterFXProduction", uid + "", fanUser.rawData);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * onInfoLoaded fires from the more button with the stored info, and onItemClick fires from a
     * tile. onLoadingChanged receives true when the header is hidden and false when it is shown.
     */
    public interface FxHeaderListener {
        void onInfoLoaded(FanUser fanUser);
        void onItemClick(FollowedUser user);
        void onLoadingChanged(boolean loading);
    }

    private static class FxItemHolder {
        private View itemRoot;
        private ImageView coverImage;
        private TextView tagText;
        private TextView titleText;

        public FxItemHolder(View root) {
            itemRoot = root;
            coverImage = (ImageView) root.findViewById(R.id.head_fx_img);
            tagText = (TextView) root.findViewById(R.id.head_fx_tag);
            titleText = (TextView) root.findViewById(R.id.head_fx_song_name);
        }
    }
}
