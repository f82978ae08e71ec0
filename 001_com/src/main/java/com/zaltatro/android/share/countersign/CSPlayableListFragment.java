/*
 * Shows the songs passed in the fragment arguments and, when the user adds them to favorites,
 * saves them as a new cloud playlist named after the sharing user. loadSongsFromCache reads the
 * "musics_data" argument into a field, and onAddToFavorites relies on that field. The fragment
 * subscribes to the default EventBus once its activity is created and unsubscribes on destroy. In
 * between, onEventMainThread receives the playlist-creation result and updates the collected
 * state, shows a toast and, on failure, notifies the countersign manager.
 */
package com.zaltatro.android.share.countersign;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CreatePlaylistEvent;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CSPlayableListFragment extends CSMyCloudMusicListFragment {

    /**
     * Holds the songs read from the arguments. It stays null when the argument is absent, which
     * makes onAddToFavorites stop with a toast.
     */
    private ArrayList<KGMusic> musicList = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribes this fragment so CreatePlaylistEvent results reach onEventMainThread.
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        needsUserInfo();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean loadSongsFromCache(List<KGMusicForUI> listData) {
        // Reassigns the field on every call and appends each song to the given list. It returns
        // true even when the argument is missing and nothing is added.
        musicList = (ArrayList<KGMusic>) getArguments().getSerializable("musics_data");
        if(musicList!=null)
            for(KGMusic m : musicList) listData.add(new KGMusicForUI(m));
        return true;
    }

    @Override
    protected void onAddToFavorites() {
        // With a missing or empty list, a toast is shown and no playlist is requested.
        if (musicList == null || musicList.size() < 1) {
            ToastUtils.show(getContext(), R.string.ku_no_music_found);
            return;
        }
        if (CloudFavoriteTool.isPlaylistFull(getContext(), musicList.size())) {
            showToast(getString(R.string.fav_error_songsisfull));
            return;
        }
        // The collected state and success signal are set before the playlist request is sent, not
        // after its result. A failure event resets them later.
        setCollected(true);
        sendCollectSuccess();
        String name = getArguments().getString("list_user_name");
        // Falls back to a guest label when no sharer name was passed.
        if(name==null)
            name = getString(R.string.ku_user_name_guest);
        String plName;
        // isRunMode picks which name template is used, and getUniqueName is applied to the
        // resulting text.
        if(isRunMode)
            plName = KGPlayListDao.getUniqueName(getString(R.string.ku_run_mode_playable_queue).replace("", name));
        else
            plName = KGPlayListDao.getUniqueName(getString(R.string.ku_sbs_playable_queue).replace("", name));
        String imageUrl = TextHelper.replaceSizePlaceholder(getArguments().getString("img_url"));
        CloudMusicModel cloudMusicModel = new CloudMusicModel();
        // Marks the action as covering the whole selection.
        cloudMusicModel.setSelectionMode(MusicActionTask.SelectionMode.ALl);
        CloudPlaylistManager.getInstance().createPlaylistWithSource(
            getActivity(), musicList, plName, null, cloudMusicModel, imageUrl, null);
    }

    public void onEventMainThread(CreatePlaylistEvent event) {
        // On success, the argument songs are appended to the event's data list and the collected
        // state is set again. On failure, the collected and like states are cleared and the data
        // goes to onCollectFailed.
        if (event.isSuccess()) {
            loadSongsFromCache(event.getData());
            setCollected(true);
            sendCollectSuccess();
            showToast(getString(R.string.kg_collect_guest_playlist_success));
        } else {
            setCollected(false);
            setLikeState(false);
            showToast(KGCommonApplication.getContext().getString(R.string.fav_error));
            CounterSignManager.getInstance().onCollectFailed(event.getData());
        }
    }

    private void loadUserInfo() {
        // The isRegistered check keeps the fragment from being subscribed twice.
        if(!EventBus.getDefault().isRegistered(CSPlayableListFragment.this))
            EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), CSPlayableListFragment.this);
    }

    private void needsUserInfo() {
        // Unsubscribes only when subscribed, so a second call does nothing.
        if(EventBus.getDefault().isRegistered(CSPlayableListFragment.this))
            EventBus.getDefault().unregister(CSPlayableListFragment.this);
    }

    @Override
    public void ensureCollectState() {
        // The empty body makes this call have no effect in this fragment.
        return;
    }

    @Override
    public boolean confirmDeletePlaylist() {
        // Always answers false.
        return false;
    }
}
