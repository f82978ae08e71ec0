package com.zaltatro.android.netmusic.discovery.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.discovery.video.media.VideoTag;
import com.zaltatro.android.netmusic.discovery.video.media.VideoTagRequester;
import com.zaltatro.android.ugc.selectsinger.entity.SingerTag;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Tag editor of the video publish page: the video tags that VideoTagRequester serves (checked
 * ones are kept) and singers looked up by name. "完成" writes both choices into
 * ReleaseContentFragment's tag lists and posts CoverSelectedEvent(false), on which the publish page
 * rebuilds its tag ids and labels.
 */
public class EditTagFragment extends DelegateActivity {

    private ListView videoTagList;
    private EditText singerInput;
    private ListView singerResultList;
    private ListView singerTagList;

    private final List<VideoTag> videoTags = new ArrayList<>();
    private final List<SingerInfo> foundSingers = new ArrayList<>();
    private final List<SingerTag> chosenSingers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_edit_tag_layout);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("编辑标签");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setCustomTextVisible(true);
        getTitleDelegate().setCustomText("完成");
        getTitleDelegate().setCustomTextListener(new TitleBarDelegate.CustomTextListener() {
            @Override
            public void onCustomTextClick(View v) {
                saveTags();
            }
        });

        videoTagList = (ListView) findViewById(R.id.edit_tag_video_list);
        videoTagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        singerInput = (EditText) findViewById(R.id.edit_tag_singer_input);
        singerResultList = (ListView) findViewById(R.id.edit_tag_singer_result_list);
        singerTagList = (ListView) findViewById(R.id.edit_tag_singer_list);
        findViewById(R.id.edit_tag_singer_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSingers(singerInput.getText().toString().trim());
            }
        });
        // A found singer becomes a tag once; a chosen singer is dropped by tapping it.
        singerResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SingerInfo singer = foundSingers.get(position);
                for (SingerTag tag : chosenSingers) {
                    if (tag.getId() == singer.id) {
                        return;
                    }
                }
                chosenSingers.add(new SingerTag(singer.id, singer.name));
                showChosenSingers();
            }
        });
        singerTagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosenSingers.remove(position);
                showChosenSingers();
            }
        });

        if (ReleaseContentFragment.mSingerTags != null) {
            chosenSingers.addAll(ReleaseContentFragment.mSingerTags);
        }
        showChosenSingers();
        loadVideoTags();
    }

    private void loadVideoTags() {
        Observable.just(0).map(new Func1<Integer, VideoTagRequester.VideoTagResult>() {
            @Override
            public VideoTagRequester.VideoTagResult call(Integer unused) {
                return new VideoTagRequester().fetchTags();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoTagRequester.VideoTagResult>() {
                    @Override
                    public void call(VideoTagRequester.VideoTagResult result) {
                        if (result.status != 1) {
                            showToast("标签加载失败");
                            return;
                        }
                        showVideoTags(result.tags);
                    }
                });
    }

    /** Lists the tags and checks those the publish page already holds (matched by id). */
    private void showVideoTags(List<VideoTag> tags) {
        videoTags.clear();
        videoTags.addAll(tags);
        List<String> names = new ArrayList<>();
        for (VideoTag tag : videoTags) {
            names.add(tag.getName());
        }
        videoTagList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        if (ReleaseContentFragment.mVideoTags != null) {
            for (int i = 0; i < videoTags.size(); i++) {
                for (VideoTag chosen : ReleaseContentFragment.mVideoTags) {
                    if (TextUtils.equals(chosen.getId(), videoTags.get(i).getId())) {
                        videoTagList.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    private void searchSingers(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Observable.just(keyword).map(new Func1<String, SingerApi.NameResult>() {
            @Override
            public SingerApi.NameResult call(String name) {
                try {
                    return SingerApi.getSingerByName(name);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingerApi.NameResult>() {
                    @Override
                    public void call(SingerApi.NameResult result) {
                        foundSingers.clear();
                        List<String> names = new ArrayList<>();
                        if (result != null && result.status == 1 && result.data != null) {
                            for (SingerInfo singer : result.data) {
                                if (singer != null && !TextUtils.isEmpty(singer.name)) {
                                    foundSingers.add(singer);
                                    names.add(singer.name);
                                }
                            }
                        }
                        if (names.isEmpty()) {
                            showToast("没有找到歌手");
                        }
                        singerResultList.setAdapter(new ArrayAdapter<String>(EditTagFragment.this,
                                android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    private void showChosenSingers() {
        List<String> names = new ArrayList<>();
        for (SingerTag tag : chosenSingers) {
            names.add(tag.getName());
        }
        singerTagList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void saveTags() {
        ArrayList<VideoTag> checked = new ArrayList<>();
        for (int i = 0; i < videoTags.size(); i++) {
            if (videoTagList.isItemChecked(i)) {
                checked.add(videoTags.get(i));
            }
        }
        if (!videoTags.isEmpty()) {
            ReleaseContentFragment.mVideoTags = checked;
        }
        ReleaseContentFragment.mSingerTags = new ArrayList<>(chosenSingers);
        EventBus.getDefault().post(new CoverSelectedEvent(false));
        finish();
    }
}
