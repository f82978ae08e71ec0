/*
 * Shows a single bought-music row on a guest profile, with song and album counts. loadGoodInfo
 * requests GoodInfo on an IO thread and, on the main thread, clamps negative counts. It then
 * either shows the row, posts GuestFlagEvent and LongValueHolder and caches the counts for the
 * logged-in user, or, when both counts are zero, clears that cache and hides the whole root view.
 * showCounts fills the row from the cached counts without a request, and setTitle picks the named
 * or own-user title. Clicking the row calls onMoreClick.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.userCenter.event.GuestFlagEvent;
import com.zaltatro.android.userCenter.newest.event.LongValueHolder;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.GoodInfo;
import com.zaltatro.common.userCenter.protocol.GoodInfoProtocol;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Single row for bought music. Views are bound in initView, not in the constructor.
 */
public class GuestGoodHeader extends GuestBaseHeader {
    private View headerView;
    private ImageView image;
    private TextView titleText;
    private TextView numberText;
    private View itemView;
    private GoodHeaderListener listener;
    private View divider;
    private View extraDivider;

    public GuestGoodHeader(Context context, long uid) {
        super(context, R.layout.kg_userinfo_guest_good_layout, uid);
    }

    public void setListener(GoodHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView() {
        itemView = rootView.getChildAt(0);
        divider = rootView.findViewById(R.id.divider);
        extraDivider = rootView.findViewById(R.id.extra_divider);
        titleText = (TextView) rootView.findViewById(R.id.playlist_listname);
        numberText = (TextView) rootView.findViewById(R.id.playlist_number);
        image = (ImageView) rootView.findViewById(R.id.playlist_pix_image);
        headerView = rootView.findViewById(R.id.playlist_item);
        headerView.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 2.0F));

        // The whole first child of the root acts as the click target, not just the title or the
        // image.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });
        divider.setVisibility(View.VISIBLE);
    }

    public void setTitle(String name, boolean showName) {
        // When showName is false the name argument is ignored and a fixed own-user title is used.
        if (showName) {
            titleText.setText(name + "的已购音乐");
        } else {
            titleText.setText("我的已购音乐");
        }
    }

    // Shows the cached counts, if any.
    public void showCounts(long uid) {
        // Counts are cached as decimal strings keyed by uid plus a suffix, the form loadGoodInfo
        // writes. The row is left untouched only when both are empty.
        String songCount = readCache("UserCenterMyGood", uid + "-songcount");
        String albumCount = readCache("UserCenterMyGood", uid + "-albumcount");
        readCache("UserCenterMyGood", uid + "-image");
        if (TextUtils.isEmpty(songCount) && TextUtils.isEmpty(albumCount)) {
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // The zero-count branch of loadGoodInfo empties both keys together, and the other branch
        // writes both, so values written by this class are both numeric or both empty.
        numberText.setText(formatCountText(Integer.parseInt(songCount), Integer.parseInt(albumCount)));
        EventBus.getDefault().post(new LongValueHolder(uid));
    }

    public void loadGoodInfo(final long uid) {
        Subscription subscription = Observable.just(uid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, GoodInfo>() {
                    @Override
                    public GoodInfo call(Long aLong) {
                        return GoodInfoProtocol.request(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GoodInfo>() {
                    @Override
                    public void call(GoodInfo goodInfo) {
                        showResult(goodInfo);
                    }

                    private void showResult(GoodInfo goodInfo) {
                        // Negative counts are clamped to 0, but only for status 1. For example, -1
                        // songs and 3 albums become 0 and 3, and the row is still shown.
                        if (goodInfo.getStatus() == 1) {
                            if (goodInfo.getSongCount() < 0) {
                                goodInfo.setSongCount(0);
                            }
                            if (goodInfo.getAlbumCount() < 0) {
                                goodInfo.setAlbumCount(0);
                            }
                        }
                        // The row is shown only when the clamped sum is positive. For status 1 the
                        // >= 0 checks always hold after clamping.
                        if (goodInfo.getStatus() == 1 && goodInfo.getSongCount() >= 0 && goodInfo.getAlbumCount() >= 0
                                && goodInfo.getSongCount() + goodInfo.getAlbumCount() > 0) {
                            itemView.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            numberText.setText(formatCountText(goodInfo.getSongCount(), goodInfo.getAlbumCount()));
                            EventBus.getDefault().post(new GuestFlagEvent(true, uid));
                            EventBus.getDefault().post(new LongValueHolder(uid));
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.WK));
                            // The cache is written only for the viewer's own profile, keyed by the
                            // login id, which equals uid inside this branch.
                            if (UserVipHelper.getLoginUserId() == uid) {
                                saveCache("UserCenterMyGood", UserVipHelper.getLoginUserId() + "-songcount", goodInfo.getSongCount()
                                        + "");
                                saveCache("UserCenterMyGood", UserVipHelper.getLoginUserId() + "-albumcount", goodInfo.getAlbumCount()
                                        + "");
                                saveCache("UserCenterMyGood",
                                        UserVipHelper.getLoginUserId() + "-image",
                                        goodInfo.getImageUrl().replace("{size}", "100") + "");

                            }
                        } else if (goodInfo.getStatus() == 1 && goodInfo.getSongCount() == 0 && goodInfo.getAlbumCount() == 0) {
                            if (UserVipHelper.getLoginUserId() == uid) {
                                saveCache("UserCenterMyGood", UserVipHelper.getLoginUserId() + "-songcount", "");
                                saveCache("UserCenterMyGood", UserVipHelper.getLoginUserId() + "-albumcount", "");
                                saveCache("UserCenterMyGood", UserVipHelper.getLoginUserId() + "-image", "");
                            }
                            rootView.setVisibility(View.GONE);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * pageCount is the song count and countCount the album count, as both callers pass them. Each
     * is formatted by StringUtils.formatCount into a fixed two-part template.
     */
    private String formatCountText(int pageCount, int countCount) {
        String format = String.format("单曲%s首  |  专辑%s张", StringUtils.formatCount(pageCount),
                StringUtils.formatCount(countCount));
        return format;
    }

    public interface GoodHeaderListener {
        void onMoreClick();
    }
}
