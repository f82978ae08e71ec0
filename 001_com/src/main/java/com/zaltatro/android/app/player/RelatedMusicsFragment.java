package com.zaltatro.android.app.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailLoader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.common.ui.util.ToastUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The player's "more" page of a song's other versions: the song comes as "hash" and "mix_id",
 * "type" picks the list (0 other singers' versions, 1 other languages) and "title" names the page.
 * A tap plays the version.
 */
public class RelatedMusicsFragment extends DelegateFragment {

    /** The recommend panel's tab types. */
    public static final int TYPE_OTHER_SINGERS = 0;
    public static final int TYPE_OTHER_LANGUAGES = 1;
    private static final String NO_SONG = "暂无其他版本";

    private ListView listView;
    private View loadingBar;
    private TextView emptyView;
    private final List<KGMusic> songs = new ArrayList<>();
    private Subscription subscription;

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
        getTitleDelegate().setTitle(args.getString("title"));
        listView = (ListView) findViewById(R.id.list);
        loadingBar = findViewById(R.id.loading_bar);
        emptyView = (TextView) findViewById(R.id.common_empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                play(songs.get(position));
            }
        });
        load(args.getString("hash"), args.getLong("mix_id"), args.getInt("type", TYPE_OTHER_SINGERS));
    }

    private void load(final String hash, final long mixId, final int type) {
        if (TextUtils.isEmpty(hash)) {
            showEmpty(getString(R.string.no_playing_song));
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showEmpty(getString(R.string.no_network));
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        subscription = Observable.just(hash)
                .observeOn(Schedulers.io())
                .map(new Func1<String, PlayerRecommendDetailEntity>() {
                    @Override
                    public PlayerRecommendDetailEntity call(String h) {
                        return new PlayerRecommendDetailLoader("/播放页/测滑").loadDetail(h, null, mixId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayerRecommendDetailEntity>() {
                    @Override
                    public void call(PlayerRecommendDetailEntity entity) {
                        loadingBar.setVisibility(View.GONE);
                        List<KGMusic> list = entity == null || entity.status != 1 ? null
                                : type == TYPE_OTHER_LANGUAGES ? entity.otherLanguageList : entity.otherSingerList;
                        if (list == null || list.isEmpty()) {
                            showEmpty(entity == null ? getString(R.string.no_network) : NO_SONG);
                            return;
                        }
                        songs.clear();
                        songs.addAll(list);
                        List<String> names = new ArrayList<>(songs.size());
                        for (KGMusic music : songs) {
                            names.add(music.getDisplayName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showEmpty(getString(R.string.no_network));
                    }
                });
    }

    private void play(KGMusic music) {
        try {
            PlaybackServiceUtil.addSong(getContext(), music, true, "播放页其他歌手版本",
                    getContext().getMusicFeesDelegate());
        } catch (CommonException e) {
            ToastUtil.show(getContext(), R.string.player_failed_to_play_this_song, 1);
        }
    }

    private void showEmpty(String text) {
        loadingBar.setVisibility(View.GONE);
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
