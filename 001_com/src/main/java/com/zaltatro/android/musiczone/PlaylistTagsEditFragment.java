package com.zaltatro.android.musiczone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiczone.edit.TagExpandableAdapter;
import com.zaltatro.android.musiczone.playlist.RecommendTagsProtocol;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloud.PlaylistModifyTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A playlist's tags: the recommended tags by group, the playlist's own (argument "tags") marked.
 * Saving sends the chosen tags with the playlist's name and intro, as the input page saves a
 * name; the playlist keeps its tags comma-joined, as the edit page reads them.
 */
public class PlaylistTagsEditFragment extends DelegateFragment {
    private Playlist playlist;
    private ArrayList<String> initialTags;
    private TagAdapter adapter;
    private TextView selectedText;
    private View loadingBar;
    private Subscription subscription;

    private static class TagAdapter extends TagExpandableAdapter<String> {
        TagAdapter(DelegateFragment fragment) {
            super(fragment);
        }

        @Override
        protected String getItemText(String tag) {
            return tag;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_playlist_tags_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("歌单标签");
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        playlist = (Playlist) arguments.getSerializable("playlist");
        initialTags = arguments.getStringArrayList("tags");
        if (initialTags == null) {
            initialTags = new ArrayList<String>();
        }
        selectedText = (TextView) view.findViewById(R.id.kg_playlist_tags_selected);
        loadingBar = view.findViewById(R.id.loading_bar);
        final ExpandableListView tagList = (ExpandableListView) view.findViewById(R.id.kg_playlist_tags_list);
        adapter = new TagAdapter(this);
        tagList.setAdapter(adapter);
        tagList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                if (adapter.isItemSelected(group, child)) {
                    adapter.deselectItem(group, child);
                } else {
                    adapter.selectItem(group, child);
                }
                adapter.notifyDataSetChanged();
                updateSelectedText();
                return true;
            }
        });
        view.findViewById(R.id.kg_playlist_tags_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        updateSelectedText();
        loadTags(tagList);
    }

    private void loadTags(final ExpandableListView tagList) {
        loadingBar.setVisibility(View.VISIBLE);
        subscription = Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, LinkedHashMap<String, ArrayList<String>>>() {
                    @Override
                    public LinkedHashMap<String, ArrayList<String>> call(Integer ignored) {
                        return new RecommendTagsProtocol().getRecommendTags();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LinkedHashMap<String, ArrayList<String>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingBar.setVisibility(View.GONE);
                        showToast(R.string.no_network);
                    }

                    @Override
                    public void onNext(LinkedHashMap<String, ArrayList<String>> tagMap) {
                        loadingBar.setVisibility(View.GONE);
                        if (tagMap == null) {
                            showToast(R.string.no_network);
                            return;
                        }
                        showTags(tagList, tagMap);
                    }
                });
    }

    private void showTags(ExpandableListView tagList, LinkedHashMap<String, ArrayList<String>> tagMap) {
        ArrayList<String> groups = new ArrayList<String>(tagMap.keySet());
        adapter.setData(groups, new HashMap<String, ArrayList<String>>(tagMap));
        // The playlist's current tags start selected.
        for (int group = 0; group < groups.size(); group++) {
            ArrayList<String> tags = tagMap.get(groups.get(group));
            for (int child = 0; tags != null && child < tags.size(); child++) {
                if (initialTags.contains(tags.get(child)) && !adapter.isItemSelected(group, child)) {
                    adapter.selectItem(group, child);
                }
            }
            tagList.expandGroup(group);
        }
        adapter.notifyDataSetChanged();
        updateSelectedText();
    }

    private ArrayList<String> getSelectedTags() {
        ArrayList<String> tags = new ArrayList<String>();
        for (int[] position : adapter.getSelectedPositions()) {
            String tag = adapter.getChild(position[0], position[1]);
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    private void updateSelectedText() {
        ArrayList<String> tags = adapter.getGroupCount() == 0 ? initialTags : getSelectedTags();
        selectedText.setText(tags.isEmpty() ? "选择歌单标签" : TextUtils.join("，", tags));
    }

    private void save() {
        if (playlist == null) {
            finish();
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        final String joined = TextUtils.join(",", adapter.getGroupCount() == 0 ? initialTags : getSelectedTags());
        loadingBar.setVisibility(View.VISIBLE);
        Observable.just(joined)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String tags) {
                        return saveTags(tags);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingBar.setVisibility(View.GONE);
                        showToast(R.string.no_network);
                    }

                    @Override
                    public void onNext(String error) {
                        loadingBar.setVisibility(View.GONE);
                        if (error == null) {
                            finish();
                        } else if (!TextUtils.isEmpty(error)) {
                            showToast(error);
                        }
                    }
                });
    }

    /** Saves the tags; null when they are saved, else the service's message. */
    private String saveTags(String tags) {
        if (playlist.getListType() == 2) {
            int lovelistVer = CommonSettingPrefs.getInstance().getLovePlaylistVer();
            PlaylistModifyTask task = new PlaylistModifyTask(lovelistVer, playlist);
            PlaylistModifyTask.ModifyResult result = task.modify(playlist.getName(), tags, playlist.getBackgroundImage());
            if (result == null || !"1".equals(result.result)) {
                return result == null ? "" : result.text;
            }
            playlist.setShareType(result.count);
        }
        playlist.setCoverImage(tags);
        KGPlayListDao.updatePlaylist(playlist);
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.update_list_success_refresh"));
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
