package com.zaltatro.android.app.player.domain.rec;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.viper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's "more" page of the other albums that hold the playing song ("key_album_list",
 * "key_hash"). A tap opens the album's page, with the arguments the recommend panel's album tap
 * gives it.
 */
public class PlayerRecommendAlbumFragment extends DelegateFragment {

    private static final String NO_ALBUM = "暂无其他专辑";

    private final List<SingerAlbum> albums = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_recommend_special_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("包含歌曲的其他专辑");
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Serializable list = args.getSerializable("key_album_list");
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                if (item instanceof SingerAlbum && !TextUtils.isEmpty(((SingerAlbum) item).getAlbumName())) {
                    albums.add((SingerAlbum) item);
                }
            }
        }
        findViewById(R.id.loading_bar).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.list);
        if (albums.isEmpty()) {
            TextView emptyView = (TextView) findViewById(R.id.common_empty);
            emptyView.setText(NO_ALBUM);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        List<String> names = new ArrayList<>(albums.size());
        for (SingerAlbum album : albums) {
            names.add(album.getAlbumName());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openAlbum(albums.get(position));
            }
        });
    }

    private void openAlbum(SingerAlbum album) {
        Bundle args = new Bundle();
        args.putString("apm_from_page_source", "player");
        args.putInt("albumid", (int) album.getAlbumId());
        args.putString("time", album.getPublishTime());
        args.putString("singer", album.getSingerName());
        args.putString("mTitle", album.getAlbumName());
        args.putString("mTitleClass", album.getAlbumName());
        args.putInt("singerid", album.getSingerId());
        args.putBoolean("flag_new_instance", true);
        startFragment(com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment.class, args);
    }
}
