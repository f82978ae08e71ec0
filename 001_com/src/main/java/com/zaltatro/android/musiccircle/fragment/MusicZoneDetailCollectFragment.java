/*
 * Collect tab of the music-circle detail screen. It lists users who collected the item through a
 * ZoneFeedPresenter created with type 1, loading once on the first resume and afterwards on the
 * base class's refresh and scroll triggers.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.musiccircle.control.ZoneFeedPresenter;
import com.zaltatro.android.musiccircle.control.ZonePresenter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.viper.R;

public class MusicZoneDetailCollectFragment extends MusicZoneDetailBaseFragment {
    private ZonePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_music_zone_detail_sub_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created after super.onViewCreated, so any loadData call before this
        // point sees it null and does nothing.
        presenter = new ZoneFeedPresenter(this, 1);
    }

    private boolean firstResume = true;

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the first resume loads automatically. Later loads come from the refresh button or
        // scrolling.
        if (firstResume) {
            firstResume = false;
            loadData();
        }
    }

    @Override
    protected void loadData() {
        // A zone bean with music loads by its owner id, song hash and dynamic type. Otherwise a
        // comment entity loads by the logged-in user's id, the entity's object hash and type 2.
        // With neither, or while canLoad is false, nothing is requested.
        if (presenter != null && presenter.canLoad() && zoneBean != null && zoneBean.music != null) {
            presenter.load(zoneBean.userid, zoneBean.music.getHash(), zoneBean.dynamic_type);
        } else if (presenter != null && presenter.canLoad() && commentEntity != null) {
            presenter.load(UserVipHelper.getUserId(), commentEntity.musicZoneBean.objHash, 2);
        }
    }


    @Override
    public void onSkinAllChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Relies on presenter having been set in onViewCreated.
        presenter.destroy();
        super.onDestroyView();
    }

    @Override
    protected String getEmptyTip() {
        return "还没有人收藏";
    }

    @Override
    protected int getSourceType() {
        // Matches the type passed to ZoneFeedPresenter and is passed with every scroll event to
        // the scroll listener.
        return 1;
    }
}
