/*
 * Renders the sing-works section of a guest profile: a title count and up to one tile per child of
 * the item container, each with name, listen count, an optional score icon and a type flag.
 * loadSingInfo shows the logged-in user's cached raw data. refreshSingInfo requests fresh data on
 * an IO thread, always passes it to showSingInfo, and caches status-1 results for the logged-in
 * user. The header registers on the event bus in its constructor and unregisters in release; in
 * between, each GuestSingEvent re-renders the last shown info. Score icons come from a plugin
 * class reached by reflection, and clicks go to SingHeaderListener.
 */
package com.zaltatro.android.userCenter.guesthead;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.userCenter.event.GuestSingEvent;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.reflect.util.ClassLoaderHelper;
import com.zaltatro.common.userCenter.SingInfo;
import com.zaltatro.common.userCenter.UserSummary;
import com.zaltatro.common.userCenter.protocol.SingInfoProtocol;
import com.zaltatro.common.userCenter.wid.SkinGuestHeadTextView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestSingHeader extends GuestBaseHeader {
    private View headerView;
    private View titleLayout;
    private SkinGuestHeadTextView titleNum;
    private TextView detailText;
    private TextView judgeText;
    private TextView forwardText;
    private ViewGroup itemContainer;
    private ArrayList<SingItemHolder> items;
    private SingHeaderListener listener;
    /**
     * Set only when showSingInfo renders content, so a later empty or failed result keeps the
     * previous value for onEventMainThread.
     */
    private SingInfo singInfo;
    private View moreButton;

    public GuestSingHeader(Context context, long uid) {
        super(context, R.layout.kg_user_info_guest_main_fragment_header_chang, uid);
        headerView = rootView.getChildAt(0);
        itemContainer = (ViewGroup) rootView.findViewById(R.id.kg_user_info_guest_main_fragment_header_chang_child);
        items = new ArrayList<>();
        for (int i = 0, length = itemContainer.getChildCount(); i < length; i++) {
            SingItemHolder item = new SingItemHolder(itemContainer.getChildAt(i));
            items.add(item);
        }
        titleLayout = rootView.findViewById(R.id.head_chang_title_layout);
        moreButton = rootView.findViewById(R.id.head_chang_title_more);
        titleNum = (SkinGuestHeadTextView) rootView.findViewById(R.id.head_chang_title_num);
        detailText = (TextView) rootView.findViewById(R.id.head_chang_detail);
        judgeText = (TextView) rootView.findViewById(R.id.head_chang_judge);
        forwardText = (TextView) rootView.findViewById(R.id.head_chang_forward);

        // The more button and the title layout report to two separate callbacks, onMoreClick and
        // onHeaderClick.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick();
                }
            }
        });
        // Registered under this class's loader and name so that onEventMainThread receives
        // GuestSingEvent. release unregisters it, so a header that is never released stays
        // registered on the default bus.
        EventBusKeys.register(getClass().getClassLoader(), GuestSingHeader.class.getName(), this);
    }

    @Override
    public void release() {
        // The base class is released first, and then the header unregisters from the default bus.
        super.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ignores the event's fields and redraws with the stored info, so each row's score icon is
     * looked up again. Before the first successful show it does nothing.
     */
    public void onEventMainThread(GuestSingEvent event) {
        if (singInfo != null) {
            showSingInfo(singInfo);
        }
    }

    public void setListener(SingHeaderListener listener) {
        this.listener = listener;
    }

    public void showSingInfo(SingInfo singInfo) {
        // All three conditions must hold. Otherwise, null included, the header is hidden and
        // onLoadingChanged(true) fires, while the stored info keeps its older value.
        if (singInfo != null && singInfo.getStatus() == 1 && singInfo.hasContent()) {
            this.singInfo = singInfo;
            headerView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onLoadingChanged(false);
            }

            titleNum.setNum(singInfo.getCount());
            int length = singInfo.getList().size();
            for (int i = 0, size = items.size(); i < size; i++) {
                SingItemHolder item = items.get(i);
                if (i >= length) {
                    // INVISIBLE keeps the empty tile's layout space, so the visible tiles stay in
                    // their grid positions.
                    item.itemRoot.setVisibility(View.INVISIBLE);
                    continue;
                }
                item.itemRoot.setVisibility(View.VISIBLE);
                // The final copy is captured by this tile's click listener, which replaces any
                // listener from an earlier render.
                final UserSummary summary = (UserSummary) singInfo.getList().get(i);
                item.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(summary);
                        }
                    }
                });
                UserSummary summaryr = (UserSummary) singInfo.getList().get(i);
                item.nameText.setText(summaryr.getName());
                item.listenText.setText(StringUtils.formatCount(summaryr.getListenCount()));
                // An empty score hides the icon without the plugin lookup. A non-empty score whose
                // level resolves to 0 hides the icon as well.
                if (TextUtils.isEmpty(summaryr.getScore())) {
                    item.scoreImage.setVisibility(View.GONE);
                } else {
                    item.scoreImage.setVisibility(View.VISIBLE);
                    int scoreLevel = getScoreLevel(summaryr.getScore());
                    if (scoreLevel > 0) {
                        // A positive level is used directly as a drawable resource id.
                        item.scoreImage.setImageResource(scoreLevel);
                    } else {
                        item.scoreImage.setVisibility(View.GONE);
                    }

                }
                // Types 8, 3, 5, 10 and 6 each map to their own flag drawable; any other type
                // hides the flag.
                if (summaryr.getType() == 8) {
                    item.tagImage.setVisibility(View.VISIBLE);
                    item.tagImage.setImageResource(R.drawable.ktv_main_opus_type_activity_right_flag);
                } else if (summaryr.getType() == 3) {
                    item.tagImage.setVisibility(View.VISIBLE);
                    item.tagImage.setImageResource(R.drawable.ktv_main_opus_type_chorus_right_flag);
                } else if (summaryr.getType() == 5) {
                    item.tagImage.setVisibility(View.VISIBLE);
                    item.tagImage.setImageResource(R.drawable.ktv_main_opus_type_invite_right_flag);
                } else if (summaryr.getType() == 10) {
                    item.tagImage.setVisibility(View.VISIBLE);
                    item.tagImage.setImageResource(R.drawable.ktv_main_opus_type_match_right_flag);
                } else if (summaryr.getType() == 6) {
                    item.tagImage.setVisibility(View.VISIBLE);
                    item.tagImage.setImageResource(R.drawable.ktv_main_opus_type_part_right_flag);
                } else {
                    item.tagImage.setVisibility(View.GONE);
                }

                // Three square tiles share the screen width minus 4 dp. At 1080 px and density 3,
                // (1080 - 12) / 3 = 356 px per side.
                int side = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 4.0F)) / 3;
                item.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(side, side));
                // The cover URL is requested at size 240 through StringUtils.getSizedImageUrl. A
                // failed load shows the default CD drawable.
                String coverUrl = StringUtils.getSizedImageUrl(summaryr.getImageUrl(), 240);
                com.bumptech.glide.Glide.with(context).load(coverUrl).error(R.drawable.ktv_userspace_default_cd).fitCenter()
                        .into(item.coverImage);
            }
            // Tracked once per successful render, after all tiles are bound.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.WO));
        } else {
            headerView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onLoadingChanged(true);
            }
        }
    }

    // Resolves the score icon through the KTV plugin's SongScoreHelper; without the plugin the listener is told.
    private int getScoreLevel(String sourceScore) {
        // A one-element array passed to decryptAverageScore as an out slot; its first element then
        // goes into the second call alongside the score.
        String[] version = {null};
        // This check runs for every row with a non-empty score, so onEmpty can fire several times
        // in one render while the level stays 0.
        boolean exist = net.jaltador.small.util.BundleStore.getInstance(context).isInstalled(net.jaltador.small.AppBundle.ANDROIDKTV);
        int iconLevel = 0;
        if (!exist) {
            if (listener != null) {
                listener.onEmpty();
            }
        } else {
            try {
                Class<?> clazz = ClassLoaderHelper.loadClass("com.zaltatro.ktv.android.record.helper.SongScoreHelper");
                // If the class cannot be loaded, the level stays 0 and the icon is hidden.
                if (clazz != null) {
                    Method method = clazz.getDeclaredMethod("decryptAverageScore", String.class, String[].class);
                    // Both methods are static, so invoke takes null as the receiver. Only the
                    // first element of the returned float array is used.
                    float[] scores = (float[]) method.invoke(null, sourceScore, version);
                    method = clazz.getDeclaredMethod("getLevelForSmallIconRest", float.class, String.class);

                    iconLevel = (int) method.invoke(null, scores[0], version[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconLevel;
    }

    // Shows the cached data of the logged-in user.
    public void loadSingInfo(final long uid) {
        Subscription subscription = Observable.just(uid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, SingInfo>() {
                    @Override
                    public SingInfo call(Long aLong) {
                        SingInfo singInfo = new SingInfo();
                        // Any other uid yields a fresh unparsed SingInfo that still goes to
                        // showSingInfo. An empty cache returns null, which showResult skips.
                        if (UserVipHelper.getLoginUserId() == aLong) {
                            String data = readCache("UserCenterKTVProduction", aLong + "");
                            if (TextUtils.isEmpty(data)) {
                                return null;
                            }
                            SingInfoProtocol.parse(singInfo, data);
                        }
                        return singInfo;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingInfo>() {
                    @Override
                    public void call(SingInfo singInfo) {
                        showResult(singInfo);
                    }

                    private void showResult(SingInfo singInfo) {
                        if (singInfo != null) {
                            showSingInfo(singInfo);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void refreshSingInfo(final long uid) {
        // The logged-in user also gets the cached copy. The two subscriptions complete
        // independently, so the later one decides what is shown.
        if (uid == UserVipHelper.getLoginUserId()) {
            loadSingInfo(uid);
        }

        Subscription subscription = Observable.just(uid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, SingInfo>() {
                    @Override
                    public SingInfo call(Long aLong) {
                        return SingInfoProtocol.request(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingInfo>() {
                    @Override
                    public void call(SingInfo singInfo) {
                        showResult(singInfo);
                    }

                    private void showResult(SingInfo singInfo) {
                        // Unlike refreshFxInfo, the result reaches showSingInfo unfiltered, so a
                        // null or non-status-1 response hides the header even if the cache had
                        // been shown.
                        showSingInfo(singInfo);
                        if (singInfo != null) {
                            // Saved under the login id, the key loadSingInfo reads. Every status-1
                            // response is saved, with or without content.
                            if (singInfo.getStatus() == 1 && UserVipHelper.getLoginUserId() == userId) {
                                saveCache("UserCenterKTVProduction", UserVipHelper.getLoginUserId() + "", singInfo.rawData);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * onEmpty comes from the score lookup when the plugin is not installed. onLoadingChanged
     * receives true on hide and false on show.
     */
    public interface SingHeaderListener {
        void onLoadingChanged(boolean loading);
        void onItemClick(UserSummary summary);
        void onMoreClick();
        void onHeaderClick();
        void onEmpty();
    }

    /**
     * Binds one tile's six views once, so showSingInfo can refill them by index on every render.
     */
    private static class SingItemHolder {
        private View itemRoot;
        private ImageView coverImage;
        private ImageView tagImage;
        private TextView nameText;
        private ImageView scoreImage;
        private TextView listenText;

        public SingItemHolder(View root) {
            itemRoot = root;
            coverImage = (ImageView) root.findViewById(R.id.head_chang_img);
            tagImage = (ImageView) root.findViewById(R.id.head_chang_tag);
            nameText = (TextView) root.findViewById(R.id.head_chang_name);
            scoreImage = (ImageView) root.findViewById(R.id.head_chang_score);
            listenText = (TextView) root.findViewById(R.id.head_chang_listennum);
        }
    }
}
