package com.zaltatro.android.app.msgchat.sharesong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * The screen that picks a song to share: it hosts the song tabs (the local songs) and closes once
 * a song has been handed on to the screen that opened it.
 */
public class SelectShareSongMainFragment extends DelegateFragment {

    public static final int LOCAL_TAB_INDEX = 0;

    private static final String TAG_LOCAL = "local";

    private View loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_select_share_song_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.kg_select_song_text);
        loadingBar = findViewById(R.id.loading_bar);
        Fragment local = getChildFragmentManager().findFragmentByTag(TAG_LOCAL);
        if (local == null) {
            local = new SelectShareLocalMusicFragment();
            local.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, local, TAG_LOCAL).commit();
        }
        EventBus.getDefault().register(this);
    }

    void setLoadingVisible(boolean visible) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A song was handed on: the pick is done. */
    public void onEventMainThread(ShareSongEvent event) {
        if (event.kgSong != null || event.localMusic != null || event.songItem != null) {
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
