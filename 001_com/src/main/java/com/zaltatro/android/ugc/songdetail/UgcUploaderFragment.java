package com.zaltatro.android.ugc.songdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.ugc.protocol.UgcUploaderProtocol;
import com.zaltatro.viper.R;
import java.util.ArrayList;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Who uploaded the songs (UGC): one song by its hash (type 1, the song info dialog) or the songs
 * of an album (type 2, "albumSongs", the album info dialog). Each song's uploader is asked with
 * UgcUploaderProtocol; the songs that have one are listed, and a tap opens the uploader's page.
 */
public class UgcUploaderFragment extends DelegateFragment {

    /** The argument holding the hash of the one song (type 1). */
    public static final String KEY_HASH = "hash";

    private ListView listView;
    private TextView emptyView;
    private Subscription subscription;
    private final ArrayList<Long> uploaderIds = new ArrayList<Long>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the common title bar (which the title delegate binds) above the list
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(inflater.inflate(R.layout.common_title_bar, page, false));
        FrameLayout root = new FrameLayout(inflater.getContext());
        page.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String albumName = args.getString("albumName");
        getTitleDelegate().setTitle(TextUtils.isEmpty(albumName) ? "上传者" : albumName);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < uploaderIds.size()) {
                    NavigationUtils.startUserCenter(UgcUploaderFragment.this, uploaderIds.get(position), 0);
                }
            }
        });
        final ArrayList<KGSong> songs = new ArrayList<KGSong>();
        if (args.getInt("type") == 2) {
            ArrayList<KGSong> albumSongs = args.getParcelableArrayList("albumSongs");
            if (albumSongs != null) {
                songs.addAll(albumSongs);
            }
        } else if (!TextUtils.isEmpty(args.getString(KEY_HASH))) {
            songs.add(new KGSong(args.getString(KEY_HASH)));
        }
        loadUploaders(songs);
    }

    /** Asks the uploader of every song off the main thread; songs without one are left out. */
    private void loadUploaders(ArrayList<KGSong> songs) {
        subscription = Observable.just(songs)
                .observeOn(Schedulers.io())
                .map(new Func1<ArrayList<KGSong>, ArrayList<Object[]>>() {
                    @Override
                    public ArrayList<Object[]> call(ArrayList<KGSong> list) {
                        ArrayList<Object[]> rows = new ArrayList<Object[]>();
                        for (KGSong song : list) {
                            if (song == null || TextUtils.isEmpty(song.getHashValue())) {
                                continue;
                            }
                            UgcUploaderProtocol.UploaderResult result = new UgcUploaderProtocol(song.getHashValue()).request(song.getMixId());
                            if (result.status == 1 && result.uploaderId > 0) {
                                String name = TextUtils.isEmpty(song.getDisplayName()) ? song.getHashValue() : song.getDisplayName();
                                rows.add(new Object[]{name, result.uploaderId});
                            }
                        }
                        return rows;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Object[]>>() {
                    @Override
                    public void call(ArrayList<Object[]> rows) {
                        if (!isAlive()) {
                            return;
                        }
                        ArrayList<String> texts = new ArrayList<String>();
                        uploaderIds.clear();
                        for (Object[] row : rows) {
                            texts.add(row[0] + "  上传者 " + row[1]);
                            uploaderIds.add((Long) row[1]);
                        }
                        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, texts));
                        emptyView.setText("没有找到上传者");
                        emptyView.setVisibility(texts.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
