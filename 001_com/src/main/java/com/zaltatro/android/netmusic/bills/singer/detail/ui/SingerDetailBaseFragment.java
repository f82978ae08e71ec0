/*
 * Base for the singer detail screens. parseArguments reads the opening Bundle into singer info,
 * fan count, guest user id and tab and auto-play flags, and schedules an optional web page to open
 * one second later. The getters give subclasses and child pages, such as the album list, the
 * singer id, name and image and the pending-load flag. An ApmDataTracker is created and started in
 * onCreate. startTracking marks it reported, and reportPageShow, reportSongsLoaded, pauseTracking
 * and stopTracking act only once it is marked reported.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.BundleUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手详情页面基类
 */
public class SingerDetailBaseFragment extends DelegateFragment {
    private boolean pendingLoad;
    protected boolean showMvTab;
    protected long singerFans;
    protected long guestUserId;
    private boolean trackerStarted;
    protected boolean autoPlay = false;

    protected SingerInfo singerInfo;
    
    protected GuestUserInfoEntity guestUserInfo;

    protected ArrayList<SingerSongEntity> singerSongs;

    public GuestUserInfoEntity getGuestUserInfo() {
		return guestUserInfo;
	}

    public boolean isCurrentGuest(){
        // True only when a user is logged in and that user's id equals the guest_user_id argument.
        return UserVipHelper.hasLoginUser() && (UserVipHelper.getUserId() == guestUserId);
    }
    /**
     * 歌手详情统计
     */
    private ApmDataTracker statisticsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**歌手详情统计*/
        statisticsTracker = new ApmDataTracker(ApmDataEnum.APM_TING_SINGER_SONGLIST);
        statisticsTracker.startReport();
    }

    public void startTracking() {
        trackerStarted = true;
        // trackerStarted makes the next reportPageShow take its first branch.
        if (statisticsTracker != null) {
            statisticsTracker.setReported(true);
        }
    }

	public void reportPageShow() {
		if (statisticsTracker != null && statisticsTracker.isReported()) {
		    // The first reportPageShow after startTracking clears trackerStarted and sets state1
		    // to 5; later calls set state2 to 3 instead.
		    if(trackerStarted){
                trackerStarted = false;
                statisticsTracker.startReport();
                statisticsTracker.failReport();
                statisticsTracker.abortReport();
                statisticsTracker.setState1(5);
            }else {
                statisticsTracker.failReport();
                statisticsTracker.abortReport();
                statisticsTracker.setState2(3);
            }
		}
	}

    public void reportSongsLoaded(List list) {
        if (statisticsTracker != null && statisticsTracker.isReported()) {
            // The second flag tells whether the loaded list has any songs.
            statisticsTracker.reportFeeState(true, !CollectionUtils.isEmpty(list));
            statisticsTracker.finishReport();
        }
    }

    public void pauseTracking() {
        if (statisticsTracker != null && statisticsTracker.isReported()) {
            statisticsTracker.reportNetFee();
            statisticsTracker.reportFeeState(false, false);
            statisticsTracker.finishReport();
        }
    }

	public void stopTracking() {
        if (statisticsTracker != null && statisticsTracker.isReported()) {
            statisticsTracker.reportNetFee();
            statisticsTracker.stopFeeReport();
        }
	}

    protected void parseArguments() {
        autoPlay = (getArguments() != null && getArguments().getBoolean("kugou_scheme_page_auto_paly", false));
        // Defaults to -1 when the argument is absent.
        singerFans = getArguments().getLong("singer_fans", -1L);
        guestUserId = getArguments().getLong("guest_user_id");
        singerInfo = getArguments().getParcelable("singer_info");
        // A missing singer_info parcel gives an empty SingerInfo, so the field writes below and
        // the getters have an object to use.
        if (singerInfo == null) {
            singerInfo = new SingerInfo();
        }
        String singerSearch = getArguments().getString("singer_search");
        // A non-empty singer_search value replaces the name from the parcel.
        if (!StringUtils.isEmpty(singerSearch)) {
            singerInfo.name = singerSearch;
        }
        // A positive id from the parcel is kept; otherwise singer_id_search wins over singer_id,
        // each read as long or int. With parcel id 0 and both keys present, singer_id_search is
        // used.
        if (singerInfo.id <= 0L) {
            if (getArguments().containsKey("singer_id_search")) {
                singerInfo.id = BundleUtils.getLongOrInt(getArguments(), "singer_id_search");
            } else {
                if (getArguments().containsKey("singer_id")) {
                    singerInfo.id = BundleUtils.getLongOrInt(getArguments(), "singer_id");
                }
            }
        }
        showMvTab = getArguments().getBoolean("singer_show_mv_tab", false);
        // When opened from the play bar, key_identifier is written back as a non-null string, and
        // a missing value becomes empty.
        if (getArguments().getBoolean("from_play_bar")) {
            String identifier = getArguments().getString("key_identifier");
            if (TextUtils.isEmpty(identifier)) {
                identifier = "";
            }
            getArguments().putString("key_identifier", identifier + "");
        }
        readPendingLoadArg();
        // 延迟打开歌手网页
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                launchSingerWebPage();
            }
        }, 1000L);
    }

    private void launchSingerWebPage(){
        String singerWebUrl = getArguments().getString("singer_web_url");
        // The URL is cleared in the arguments before the page opens, so a later run of this method
        // does not open it a second time.
        if (!StringUtils.isEmpty(singerWebUrl)) {
            getArguments().putString("singer_web_url", "");
            Bundle bundle = new Bundle();
            bundle.putString("web_url", singerWebUrl);
            bundle.putString("web_title", "");
            bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW",true);
            // Passes this page's source path on to the web page.
            bundle.putString("key_identifier", getSourcePath());
            startFragmentWithContinuous(KGFelxoWebFragment.class, bundle);
        }
    }

    public void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    public boolean isPendingLoad() {
        return pendingLoad;
    }

    private void readPendingLoadArg() {
        if (getArguments() != null) {
            setPendingLoad(getArguments().getBoolean("", false));
        }
    }


    public SingerInfo getSingerInfo() {
        return singerInfo;
    }

    public ArrayList<SingerSongEntity> getSingerSongs(){
        return singerSongs;
    }

    /**
     * Each of these getters falls back when singerInfo is null: 0 for the id and an empty string
     * for the name and image.
     */
    public long getSingerId() {
        return singerInfo != null ? singerInfo.id : 0;
    }

    public String getSingerName() {
        return singerInfo != null ? singerInfo.name : "";
    }

    public String getSingerImage() {
        return singerInfo != null ? singerInfo.imgUrl : "";
    }

    public long getGuestUserId() {
        return guestUserId;
    }
}
