/*
 * Player tab of the music-circle detail screen, using a ZoneFeedPresenter of type 0 and loading
 * once on the first resume like the collect tab. Before each zone-bean load, it searches the
 * bean's play list for the logged-in user. When that user is found, it hands the presenter a
 * record that takes name, picture and membership flags from the local account and settings, and
 * id, gender and add time from the play-list entry.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.musiccircle.control.ZoneFeedPresenter;
import com.zaltatro.android.musiccircle.control.ZonePresenter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

public class MusicZoneDetailPlayerFragment extends MusicZoneDetailBaseFragment {
    private ZonePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_music_zone_detail_sub_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after super.onViewCreated, so base-class setup never sees a presenter and
        // loadData does nothing before this line.
        presenter = new ZoneFeedPresenter(this, 0);
    }

    private boolean firstResume = true;

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the first resume triggers an automatic load. Later loads come from the base class's
        // refresh button and scroll handling.
        if (firstResume) {
            firstResume = false;
            loadData();
        }
    }

    @Override
    protected void loadData() {
        if (presenter != null && presenter.canLoad() && zoneBean != null && zoneBean.music != null) {
            // Reached only when zoneBean and its music are non-null, which initArguments depends
            // on when it reads zoneBean.stat.
            initArguments();
            presenter.load(zoneBean.userid, zoneBean.music.getHash(), zoneBean.dynamic_type);
        } else if (presenter != null && presenter.canLoad() && commentEntity != null) {
            // The comment-entity path loads with type 2 and does not add the current-user record.
            presenter.load(UserVipHelper.getUserId(), commentEntity.musicZoneBean.objHash, 2);
        }
    }

    // 播放者中有当前用户时，用当前登录用户的资料生成一条记录交给 presenter
    private void initArguments() {
        // A missing stat or an empty play list leaves the presenter untouched. Matching is by
        // numeric userid, and the return stops after the first match, so at most one record is
        // added per call.
        if (zoneBean.stat != null && !CollectionUtils.isEmpty(zoneBean.stat.play_list)) {
            for (MusicZoneUserBean user : zoneBean.stat.play_list) {
                if (user.userid == UserVipHelper.getUserId()) {
                    MusicZoneUserBean bean = new MusicZoneUserBean();
                    bean.setUserid(user.userid);
                    bean.setName(UserVipHelper.getUserName());
                    bean.setPic(UserVipHelper.getUserImage());
                    bean.setGender(user.gender);
                    // The star flag is 1 only when the stored business status equals 3, otherwise
                    // 0.
                    bean.setIsKugouStar(CommonSettingPrefs.getInstance().getUserBizStatus() == 3 ? 1 : 0);
                    bean.setVip_type(CommonSettingPrefs.getInstance().getLocalVipType());
                    bean.setY_type(CommonSettingPrefs.getInstance().getYearVomType());
                    bean.setM_type(CommonSettingPrefs.getInstance().getUserMusicType());
                    bean.setAddtime(user.getAddtime());
                    presenter.addUser(bean);
                    return;
                }
            }
        }
    }

    /**
     * Stays 0, matching the presenter type, and is what the scroll listener receives.
     */
    private int sourceType = 0;

    @Override
    protected int getSourceType() {
        return sourceType;
    }

    @Override
    public void onSkinAllChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        presenter.destroy();
        super.onDestroyView();
    }


    @Override
    protected String getEmptyTip() {
        return "还没有人播放";
    }
}
