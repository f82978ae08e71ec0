package com.zaltatro.android.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.viper.R;

/**
 * The accompaniment tab of the download manager (伴奏tab). DownloadManagerMainFragment keeps it
 * beside the MV tab and passes skin changes on to it; DownloadedAccompanyListAdapter asks it to
 * reload after a delete. The app keeps no record of downloaded accompaniments (no table or DAO holds
 * them), so the list shows no rows.
 */
public class DownloadedAccompayFragment extends DownloadManagerBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_download_manager_list_main, container, false);
    }

    /** Reloads the list after DownloadedAccompanyListAdapter deleted an item. */
    public void refreshData() {
        refreshContent();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
