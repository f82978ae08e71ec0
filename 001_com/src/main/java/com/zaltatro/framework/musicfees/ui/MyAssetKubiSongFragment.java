/*
 * Purchased-songs tab of the asset page. It gives its MyAssetSongFragment base the purchased-music
 * query and the empty-state texts. It registers itself as the state callback before the base view
 * setup runs, and it leaves bindSongs and refresh empty.
 */
package com.zaltatro.framework.musicfees.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.framework.musicfees.ListUtils;

import java.util.List;

public class MyAssetKubiSongFragment extends MyAssetSongFragment implements MusicFeeView {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        setStateCallback(this);
		super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public MusicFeesResponse getFeeEntity(int group, int source) {
        // A new ListUtils is made per query; group and source are passed through unchanged.
        return new ListUtils().queryPurchasedMusic(group,source);
    }
	
    @Override
    public String getTitle() {
        // Returns a fixed tag string rather than display text.
        return "from_myasset_kubi_tab";
    }

    @Override
    public void bindSongs(List<KGSong> songList, View btn) {

    }

    @Override
    public void bindButtons(TextView tipsView, Button emptyButton) {
        tipsView.setText("暂无购买记录");
        emptyButton.setText("去单曲畅销榜");
        // The listener is attached, but the button is hidden just below, so only the tip text
        // shows unless something else makes the button visible.
        emptyButton.setOnClickListener(rankClickListener);
        tipsView.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.GONE);
    }

	View.OnClickListener rankClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			KGSystemUtil.jumpToBasestSellerRankFragment();
		}
	};

    @Override
    public void refresh() {

    }
}
