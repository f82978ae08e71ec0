/*
 * Shows one tab's audio quality list in a RecyclerView, for either Wi-Fi or mobile data depending
 * on the stores passed in. The fragment serves as both PlayStateStore and PlaylistStore for its
 * adapter. Selections go to the qualityOperator store, and the list order comes from the
 * sortCallback store. Users without a valid VIP see a fixed list under a cover, and VIP users see
 * and drag their saved order. A local broadcast triggers a refresh, and on destroy the current
 * order is written back to sortCallback.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.hw.app.fragment.listenslide.adapter.DragSortCallback;
import com.zaltatro.hw.app.fragment.listenslide.adapter.MarginBottomDecoration;
import com.zaltatro.hw.app.fragment.listenslide.adapter.QualityItem;
import com.zaltatro.hw.app.fragment.listenslide.adapter.SongQualityAdapter;
import com.zaltatro.hw.app.fragment.listenslide.store.PlayStateStore;
import com.zaltatro.hw.app.fragment.listenslide.store.PlaylistStore;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放品质分类设置，wifi或流量，子fragment
 */
public class ViperQualitySubSettingFragment extends DelegateFragment implements PlayStateStore, PlaylistStore {

    /**
     * These fields are null until onViewCreated runs readArguments and initRecyclerView.
     * getPlaylist and saveSortedQualities therefore check adapter for null.
     */
    private RecyclerView recyclerView;
    // wifi或流量品质操作对象
    private PlayStateStore qualityOperator;
    // 品质列表顺序回调对象
    private PlaylistStore sortCallback;
    private SongQualityAdapter adapter;
    private DragSortCallback dragCallback;
    private View noVipCover;

    /**
     * The stores travel as Serializable arguments, so a fragment the system recreates gets the
     * same store types back.
     */
    public static ViperQualitySubSettingFragment newInstance(PlayStateStore operator, PlaylistStore callback) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_SELECT_SONG_QUALITY_OPERATOR", operator);
        args.putSerializable("KEY_SONG_QUALITY_SORT_CALLBACK", callback);
        ViperQualitySubSettingFragment fragment = new ViperQualitySubSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_setting_quality_sub_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readArguments();

        initRecyclerView(view);

        registerQualityReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterQualityReceiver();
        saveSortedQualities();
    }

    /**
     * Skips the save if the stores or the adapter were never set up. Otherwise ThreadUtil2.execute
     * later reads the adapter order and passes it to sortCallback.setPlaylist.
     */
    private void saveSortedQualities() {
        if (sortCallback == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                sortCallback.setPlaylist(getPlaylist());
            }
        });
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        sortCallback = (PlaylistStore) args.getSerializable("KEY_SONG_QUALITY_SORT_CALLBACK");
        qualityOperator = (PlayStateStore) args.getSerializable("KEY_SELECT_SONG_QUALITY_OPERATOR");
    }

    private void registerQualityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.online_listen_quality_set_sucess");
        BroadcastUtils.registerLocal(qualityReceiver, filter);
    }

    private void unregisterQualityReceiver() {
        BroadcastUtils.unregisterReceiver(qualityReceiver);
    }

    /**
     * A quality-set action rebuilds the list, the cover and the drag state through
     * refreshQualities.
     */
    private final BroadcastReceiver qualityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.action.online_listen_quality_set_sucess".equals(action)) {
                refreshQualities();
            }
        }
    };

    /**
     * Non-VIP users always get the same seven qualities in chart order, whatever is stored. VIP
     * users get sortCallback's stored order, one QualityItem per entry.
     */
    private List<QualityItem> buildQualityItems() {
        if (!UserVipHelper.isVipValid()) {
            List<QualityItem> qualities = new ArrayList<>();
            qualities.add(new QualityItem(AudioQuality.QUALITY_DSD));
            qualities.add(new QualityItem(AudioQuality.QUALITY_VIPER_MASTERTAPE));
            qualities.add(new QualityItem(AudioQuality.QUALITY_VIPER_CLEAR));
            qualities.add(new QualityItem(AudioQuality.QUALITY_HI_RES));
            qualities.add(new QualityItem(AudioQuality.QUALITY_SUPER));
            qualities.add(new QualityItem(AudioQuality.QUALITY_HIGHEST));
            qualities.add(new QualityItem(AudioQuality.QUALITY_HIGH));
            return qualities;
        } else {
            List<QualityItem> qualities = new ArrayList<>();
            for (AudioQuality quality : sortCallback.getPlaylist()) {
                qualities.add(new QualityItem(quality));
            }
            return qualities;
        }
    }

    /**
     * Mirrors the setup in initRecyclerView on an existing adapter. Dragging is allowed only for a
     * valid VIP whose mode is not PLAY_NEXT_SONG.
     */
    private void refreshQualities() {
        updateVipCover();
        List<QualityItem> qualities = buildQualityItems();
        adapter.setItems(qualities);
        dragCallback.setDragEnabled(UserVipHelper.isVipValid() && qualityOperator.getSongInfo() != PlayQuality.PLAY_NEXT_SONG);
    }

    private void initRecyclerView(View root) {

        recyclerView = root.findViewById(R.id.rv_song_quality);
        List<QualityItem> qualities = buildQualityItems();
        // The fragment is passed twice, as the adapter's PlayStateStore and its PlaylistStore.
        // Adapter selections therefore go through setSongInfo and getSongInfo here.
        adapter = new SongQualityAdapter(qualities, this, this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MarginBottomDecoration(DisplayUtils.dip2px(5.0F)));
        // DragSortCallback works on the adapter, and ItemTouchHelper feeds it the touch gestures
        // from the list.
        dragCallback = new DragSortCallback(adapter);
        dragCallback.setDragEnabled(UserVipHelper.isVipValid() && qualityOperator.getSongInfo() != PlayQuality.PLAY_NEXT_SONG);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        updateVipCover();
    }

    /**
     * 显示vip蒙层
     */
    private void updateVipCover() {
        // The cover is looked up again on every call. A layout without it makes the method do
        // nothing.
        noVipCover = findViewById(R.id.iv_no_vip_cover);
        if (noVipCover == null) {
            return;
        }
        if (!UserVipHelper.isVipValid()) {
            noVipCover.setVisibility(View.VISIBLE);
            // 设置渐变
            applyVipTipGradient(noVipCover.findViewById(R.id.tv_open_vip_tip));
            // 设置点击事件
            noVipCover.findViewById(R.id.tv_open_vip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未登录，去登录
                    if (!UserVipHelper.hasLoginUser()) {
                        KGSystemUtil.startLoginFragment(getContext(), false, "");
                        return;
                    }
                    NavigationUtils.startHiFiVipInfoDefault(getContext());
                }
            });
        } else {
            noVipCover.setVisibility(View.GONE);
        }
    }

    private void applyVipTipGradient(View tipTextView) {
        // The caller passes the view with this same id, and View.findViewById returns a view whose
        // own id matches, so textView is that same view.
        TextView textView = ((TextView) tipTextView.findViewById(R.id.tv_open_vip_tip));
        String text = textView.getText().toString();
        int[] colors = new int[] {
                getContext().getResources().getColor(R.color.hw_viper_hires_vip_message_color_end),
                getContext().getResources().getColor(R.color.hw_viper_hires_vip_message_color_start),
        };
        float[] pos = new float[] {
                0f,
                1f,
        };
        int width = textView.getWidth();
        // Before layout the width is still 0, so the measured text width sets where the gradient
        // ends. CLAMP keeps the edge colors beyond the gradient's ends.
        if (width == 0) {
            width = (int) textView.getPaint().measureText(text);
        }
        Shader gradient = new LinearGradient(0, 0f, width, textView.getHeight(), colors, pos, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(gradient);
        // Setting the text again redraws the TextView with the new shader.
        textView.setText(text);
    }

    @Override
    public PlayQuality getSongInfo() {
        if (qualityOperator != null) {
            return qualityOperator.getSongInfo();
        }
        // PLAY_LOW_QUALITY is the fallback when the arguments supplied no operator.
        return PlayQuality.PLAY_LOW_QUALITY;
    }

    @Override
    public void setSongInfo(AudioQuality selectedQuality, PlayQuality playQuality) {
        // Choosing PLAY_NEXT_SONG disables reordering, and any other mode enables it for VIP users.
        // The adapter is then redrawn to show the new selection.
        dragCallback.setDragEnabled(UserVipHelper.isVipValid() && playQuality != PlayQuality.PLAY_NEXT_SONG);
        // When no operator was passed, nothing is stored, but the drag state and the redraw still
        // happen.
        if (qualityOperator != null) {
            qualityOperator.setSongInfo(selectedQuality, playQuality);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public List<AudioQuality> getPlaylist() {
        List<AudioQuality> qualities = new ArrayList<>();
        if (adapter == null) {
            return qualities;
        }
        for (QualityItem qualityItem : adapter.getItems()) {
            qualities.add(qualityItem.getQuality());
        }
        return qualities;
    }

    @Override
    public void setPlaylist(List<AudioQuality> playlist) {

    }
}
