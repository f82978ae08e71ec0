/*
 * Scans MediaStore for local videos, filters them by path and suffix, and shows them in a grid.
 * Tapping a long-enough video passes it on to the cover editor. initViews runs in onViewCreated
 * and builds the adapter. onActivityCreated, which the fragment lifecycle calls later, fills that
 * adapter after the query. The isEndStartFlowZone argument is forwarded unchanged to the next
 * screen.
 */
package com.zaltatro.android.netmusic.discovery.video;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.netmusic.discovery.video.media.CloseVideoPageEvent;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists local mp4/3gp videos from MediaStore. Picking one opens EditVideoCoverFragment. The page closes
 * when CloseVideoPageEvent arrives.
 */
public class SelectVideoFragment extends DelegateFragment {

    private View emptyLayout;
    protected KGGridListView videoListView;
    protected VideoListAdapter videoAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_select_video_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFixInputManagerLeakEnable(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusKeys.register(getActivity().getClassLoader(), SelectVideoFragment.class.getName(), this);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("选择视频");
        getTitleDelegate().setSearchVisible(false);
        // The query runs synchronously here. An empty result shows emptyLayout and hides the grid.
        List<VideoItem> videoList = queryLocalVideos();
        if (videoList.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            videoListView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            videoAdapter.setData(videoList);
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.select_video_empty_layout);
        videoListView = view.findViewById(R.id.video_list);
        videoListView.setItemVerticalSize(LinearLayout.LayoutParams.MATCH_PARENT);
        videoAdapter = new VideoListAdapter(getActivity());
        videoListView.setGridAdapter(videoAdapter, "GRID");
        videoListView.setOnGridItemClickListener(itemClickListener);
    }

    private KGGridListView.OnGridItemClickListener itemClickListener = new KGGridListView.OnGridItemClickListener() {
        @Override
        public void onGridItemClick(int position) {
            VideoItem item = videoAdapter.getItem(position);

            if (item == null){
                return;
            }
            // Duration is in milliseconds, so 2999 is rejected and 3000 is accepted.
            if (item.getDuration() < 3 * 1000){//时长小于3秒的视频不支持选择
                showToast("暂不支持小于3秒的视频");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", item);
            // getArguments() must be non-null here. The flag defaults to false when it is absent.
            bundle.putBoolean("isEndStartFlowZone", getArguments().getBoolean("isEndStartFlowZone", false));
            startFragment(EditVideoCoverFragment.class, bundle);
        }
    };

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * 获取本地视频
     */
    private List<VideoItem> queryLocalVideos() {
        List<VideoItem> list = new ArrayList<>();

        ContentResolver resolver = getContext().getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Every row is read, and rows whose path fails isValidVideoPath are skipped.
        Cursor cursor = ContactsMonitor.query(resolver, uri, null, null, null, null);
        if (cursor != null) {
            VideoItem item = null;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Duration is read as an int and widened to long, while size is read with getLong.
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                if (isValidVideoPath(path)) {
                    item = new VideoItem(id, title, album, artist, displayName, mimeType, path, size, duration);
                    list.add(item);
                }
            }
            // The cursor is closed after the loop. A null cursor just yields an empty list.
            cursor.close();
        }
        return list;
    }

    /**
     * Rejects empty paths and anything inside the app's own video save or cache directories or a
     * fixed dynamic-video folder. It then accepts only names ending in mp4 or 3gp. The suffix test
     * is case-sensitive and has no dot, so "/a/clip.mp4" passes but "/a/clip.MP4" does not.
     */
    private boolean isValidVideoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else if (path.contains(CommonConstants.VIDEO_SAVE_DIR)) {
            return false;
        } else if (path.contains(CommonConstants.VIDEO_CACHE_DIR)) {
            return false;
        } else if (path.contains("/storage/emulated/0/kugou/discovery/dynamic/video/")){
            return false;
        } else {
            return path.endsWith("mp4") || path.endsWith("3gp");
        }
    }

    /**
     * ReleaseContentFragment posts this event one second after it opens, which closes this picker
     * behind it.
     */
    public void onEventMainThread(CloseVideoPageEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
