/*
 * Music-pack songs tab of the asset page. It gives its MyAssetSongFragment base the pack-song
 * query and, depending on pack membership, either empty-state prompts or a renewal header above
 * the list. The header is inflated lazily by showRefreshBar, inserted above the song list by
 * attachHeaderTips, and removed by showLoading. initViews reads songData, tipsView and emptyButton
 * from the base class. Membership is checked again at each bind, refresh and click, rather than
 * cached.
 */
package com.zaltatro.framework.musicfees.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.viper.R;

import java.util.List;

public class MyAssetPckSongFragment extends MyAssetSongFragment implements MusicFeeView {

    /**
     * headerView is null whenever no header is attached; buyButton and tipsText belong to the
     * current header.
     */
    View headerView;
    Button buyButton;
    TextView tipsText;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        setStateCallback(this);
		super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public MusicFeesResponse getFeeEntity(int group, int source) {
        return new ListUtils().queryPackSongs(group,source);
    }
	
    @Override
    public String getTitle() {
        return "from_myasset_pck_tab";
    }

    @Override
    public void bindSongs(List<KGSong> songList, View btn) {
        // Only a non-pack user with songs gets the renewal header; in every other case showLoading
        // just removes any header.
        if(songList.size() > 0 && !UserVipHelper.isMusicPackUser()){
            attachHeaderTips(btn);
            initViews();
        }else {
            showLoading();
        }
    }

    @Override
    public void bindButtons(TextView tipsView, Button emptyButton) {
        // Both branches share buyClickListener, which checks membership again when clicked, not
        // when bound. The non-pack branch sends a funnel stat on each bind.
        if(UserVipHelper.isMusicPackUser()){
            tipsView.setText("暂无下载记录\n去单曲畅销榜看看吧");
            emptyButton.setText("去单曲畅销榜");
            emptyButton.setOnClickListener(buyClickListener);
        }else{
            tipsView.setText("当前未开通音乐包\n开通后可畅享百万付费歌曲");
            emptyButton.setText("开通音乐包");
            emptyButton.setOnClickListener(buyClickListener);
            CsccStatisticsSender.sendOrderStat(new FunnelStatTask(2025, 3028, null, -1));
        }
        tipsView.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        // Reruns the same membership-dependent setup as bindSongs without attaching a header.
        initViews();
    }

    View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (UserVipHelper.isMusicPackUser()) {
                KGSystemUtil.jumpToBasestSellerRankFragment();
            } else {
                VipInfoLauncher.startVipInfoWithHashAndSource(getContext(), -1, null, 2025);
                CsccStatisticsSender.sendOrderStat(new FunnelStatTask(2025, 3028, null, 4000));
            }
        }
    };

    private void attachHeaderTips(View songsList) {
        // The header is built at most once per attachment. If the root view is not a
        // RelativeLayout, nothing is attached, headerView stays null and initViews stops early.
        if (headerView == null) {
            if (!(getView() instanceof RelativeLayout)) return;

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // showRefreshBar returns the same lazily created view on both calls, so the id is set
            // on the view that is added.
            showRefreshBar().setId(R.id.my_asset_header_tips_container);

            ((RelativeLayout) getView()).addView(showRefreshBar(), rlp);

            // The song list's layout params must be RelativeLayout params for this cast; the list
            // is then placed below the header's id.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songsList.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.my_asset_header_tips_container);
            songsList.setLayoutParams(layoutParams);
        }
    }

    private void initViews() {
        // With no songs, pack users get the empty prompt, while for non-pack users the views are
        // left as they were; the method returns in both cases.
        if (songData.songs.size() == 0) {
            if (UserVipHelper.isMusicPackUser()) {
                tipsView.setText("暂无下载记录\n去单曲畅销榜看看吧");
                emptyButton.setText("去单曲畅销榜");
                emptyButton.setOnClickListener(buyClickListener);
                tipsView.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (headerView == null) {
            return;
        }

        // A pack user with a header has it removed. A non-pack user gets the renewal text and
        // button, a funnel stat, and a fresh click listener each time.
        if (UserVipHelper.isMusicPackUser()) {
            showLoading();
        } else {
            tipsText.setText("音乐包已过期，续费即可再次下载");
            tipsText.setGravity(Gravity.CENTER_VERTICAL);
            buyButton.setText("续费");
            buyButton.setVisibility(View.VISIBLE);
            CsccStatisticsSender.sendOrderStat(new FunnelStatTask(2025, 3028, null, -1));
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MY_ASSET_PACK_RENEW_CLICK).setSvar1("已购音乐/音乐包"));
                    VipInfoLauncher.startVipInfoWithHashAndSource(getContext(), -1, null, 2025);
                    CsccStatisticsSender.sendOrderStat(new FunnelStatTask(2025, 3028, null, 4000));
                }
            });
        }
    }


    private void showLoading(){
        // Clearing the reference lets the next attachHeaderTips build and insert a new header. The
        // cast holds because a header is only created after the RelativeLayout check.
        if(headerView != null){
            ((RelativeLayout) getView()).removeView(headerView);
            headerView = null;
        }
    }
    private View showRefreshBar() {
        if (headerView == null) {
            // Inflated without a parent; its layout params are supplied when attachHeaderTips adds
            // it.
            headerView = getContext().getLayoutInflater().inflate(R.layout.kg_mypack_songs_header_tips, null);
            buyButton = (Button) headerView.findViewById(R.id.mypack_songs_buy_btn);
            tipsText = (TextView) headerView.findViewById(R.id.mypack_songs_tips);
        }
        return headerView;
    }
}
