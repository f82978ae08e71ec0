package com.zaltatro.android.netmusic.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;
import com.zaltatro.framework.netmusic.radio.ChannelSongsFetcher;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One radio channel's songs (an ad's radio entry opens it): the channel's id and type as the ad
 * gives them, its name as the title. The songs come from ChannelSongsFetcher; a tap plays the list
 * from that song, through the page's fee delegate.
 */
public class RadioSongListFragment extends DelegateFragment {

    private static final int SONG_COUNT = 30;
    private static final String NO_SONG = "暂无歌曲";

    private final List<KGSong> songs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_recommend_special_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String name = args.getString("fm_name");
        getTitleDelegate().setTitle(name);
        final Channel channel = new Channel();
        channel.setFmId(args.getInt(""));
        channel.setFmType(args.getInt("fm_type"));
        channel.setFmName(name);
        channel.setName(name);
        channel.setImageUrl(args.getString("list_image_url"));
        findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        Observable.just(channel)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Channel, List<KGSong>>() {
                    @Override
                    public List<KGSong> call(Channel ch) {
                        ArrayList<Channel> channels = new ArrayList<>();
                        channels.add(ch);
                        ArrayList<ChannelSongList> lists = new ChannelSongsFetcher(getApplicationContext())
                                .fetchSongs(channels, SONG_COUNT, false);
                        List<KGSong> result = new ArrayList<>();
                        if (lists != null) {
                            for (ChannelSongList list : lists) {
                                if (list != null && list.getSongs() != null) {
                                    result.addAll(list.getSongs());
                                }
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGSong>>() {
                    @Override
                    public void call(List<KGSong> loaded) {
                        showSongs(loaded);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showSongs(null);
                    }
                });
    }

    private void showSongs(List<KGSong> loaded) {
        if (!isAlive()) {
            return;
        }
        findViewById(R.id.loading_bar).setVisibility(View.GONE);
        songs.clear();
        if (loaded != null) {
            songs.addAll(loaded);
        }
        if (songs.isEmpty()) {
            TextView emptyView = (TextView) findViewById(R.id.common_empty);
            emptyView.setText(NO_SONG);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        List<String> names = new ArrayList<>(songs.size());
        for (KGSong song : songs) {
            names.add(song.getDisplayName());
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PlaybackServiceUtil.playAll(getContext(), songs.toArray(new KGSong[songs.size()]), position, -1L,
                        getPagePath(), getContext().getMusicFeesDelegate());
            }
        });
    }
}
