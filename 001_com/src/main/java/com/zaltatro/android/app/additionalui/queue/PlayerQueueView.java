/*
 * Wraps the queue panel layout supplied by BootContentView behind the QueueViews interface. The
 * constructor detaches that layout from any parent it still has, then looks up its child views by
 * id. Each view is stored here and also written into the layout's own fields, so the layout works
 * with the same view objects. setupViews then applies the starting settings, and the getters hand
 * out the bound views.
 */
package com.zaltatro.android.app.additionalui.queue;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.boot.a.BootContentView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.player.domain.queue.QueueListSlidingLayout;
import com.zaltatro.android.app.player.view.GuidePlayerQueueSpotter;
import com.zaltatro.android.app.player.view.PlayerQueueSpotter;
import com.zaltatro.android.app.player.view.PlayerQueueSwitcher;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinCommonAndBasicBtn;
import com.zaltatro.viper.R;

/**
 * Each interface getter returns a view bound in bindViews and does not look it up again.
 */
public class PlayerQueueView implements QueueViews {
    private final int layoutId = R.layout.player_queue_list_2;
    private Resources resources;
    private QueueListSlidingLayout queueLayout;

    private ImageView dimBg;
    private GuidePlayerQueueSpotter spotter;
    private RelativeLayout fmRefreshLayout;
    private RelativeLayout listLayout;
    private RelativeLayout fmProgramListEmpty;
    private ImageView emptyImage;
    private ImageView fmRefreshImage;
    private TextView titleView;
    private TextView titleCountView;
    private ImageButton cleanButton;
    private TextView finishView;
    private ImageView noNetImage;
    private DragSortListView listView;
    private SkinCommonAndBasicBtn modeButton;
    private View lineView;

    private LinearLayout addToListLayout;
    private View shareView;
    private TextView playbackFmView;
    private RelativeLayout titleModeLayout;
    private TextView channelNameView;
    private RelativeLayout programLoadLayout;
    private ImageButton collectButton;
    private SkinBasicTransBtn addToListButton;

    private View musicPkgLayout;
    private TextView musicPkgText;
    private TextView musicPkgButton;

    private PlayerQueueSwitcher queueSwitcher;
    private PlayerQueueSpotter queueSpotter;

    public PlayerQueueView(Context context) {
        resources = context.getResources();
        // The cast requires BootContentView to supply a QueueListSlidingLayout.
        queueLayout = (QueueListSlidingLayout) BootContentView.getInstance().getQueueView(context);

        // An Android View may have only one parent, and adding one that is still attached
        // elsewhere throws IllegalStateException, so the layout is detached first.
        ViewParent P = queueLayout.getParent();
        if (P != null && P instanceof ViewGroup) {
            ViewGroup parentVg = (ViewGroup) P;
            parentVg.removeView(queueLayout);
        }

        // bindViews must come first, because setupViews uses listView and playbackFmView.
        bindViews(queueLayout);
        setupViews();
    }

    /**
     * A missing id leaves the field null, and a view of another type makes the cast throw
     * ClassCastException.
     */
    private void bindViews(View view) {
        dimBg = (ImageView) view.findViewById(R.id.queue_panel_dim_bg);
        // spotter and queueSpotter (below) both read id v_spotter, so they are one view cast to
        // two types.
        spotter = (GuidePlayerQueueSpotter) view.findViewById(R.id.v_spotter);
        listLayout = (RelativeLayout) view.findViewById(R.id.player_queue_list_layout_2);
        emptyImage = (ImageView) view.findViewById(R.id.player_queue_empty_2);
        fmProgramListEmpty = (RelativeLayout) view.findViewById(R.id.player_queue_fm_program_list_empty);
        noNetImage = (ImageView) view.findViewById(R.id.player_queue_fm_no_net_img);
        fmRefreshLayout = (RelativeLayout) view.findViewById(R.id.player_queue_fm_refresh);
        fmRefreshImage = (ImageView) view.findViewById(R.id.player_queue_fm_refresh_img);
        programLoadLayout = (RelativeLayout) view.findViewById(R.id.player_queue_program_load_layout);
        cleanButton = (ImageButton) view.findViewById(R.id.player_queue_clean_2);
        collectButton = (ImageButton) view.findViewById(R.id.player_queue_fm_collect);
        finishView = (TextView) view.findViewById(R.id.player_queue_finish);
        titleView = (TextView) view.findViewById(R.id.player_queue_title_2);
        titleCountView = (TextView) view.findViewById(R.id.player_queue_title_2_count);
        channelNameView = (TextView) view.findViewById(R.id.player_queue_channel_name);
        lineView = view.findViewById(R.id.player_queue_line_2);
        listView = (DragSortListView) view.findViewById(android.R.id.list);
        modeButton = (SkinCommonAndBasicBtn) view.findViewById(R.id.player_queue_mode_2);
        titleModeLayout = (RelativeLayout) view.findViewById(R.id.player_queue_title_mode_layout);
        addToListLayout = (LinearLayout) view.findViewById(R.id.player_add_to_list_layout);
        addToListButton = (SkinBasicTransBtn) view.findViewById(R.id.player_add_to_list);
        shareView = view.findViewById(R.id.player_share);
        playbackFmView = (TextView) view.findViewById(R.id.player_playback_fm_2);
        queueSwitcher = (PlayerQueueSwitcher) view.findViewById(R.id.v_pqs);
        queueSpotter = (PlayerQueueSpotter) view.findViewById(R.id.v_spotter);
        // These three are looked up inside listLayout rather than the whole panel, so listLayout
        // must have been found first.
        musicPkgLayout = listLayout.findViewById(R.id.player_queue_music_pkg_layout);
        musicPkgText = listLayout.findViewById(R.id.player_queue_music_pkg_text);
        musicPkgButton = listLayout.findViewById(R.id.player_queue_music_pkg_btn);

        // The layout's fields are filled with the same references so that its own code drives
        // these views.
        queueLayout.dimBg = dimBg;
        queueLayout.spotter = spotter;
        queueLayout.listLayout = listLayout;
        queueLayout.emptyImage = emptyImage;
        queueLayout.fmProgramListEmpty = fmProgramListEmpty;
        queueLayout.noNetImage = noNetImage;
        queueLayout.fmRefreshLayout = fmRefreshLayout;
        queueLayout.fmRefreshImage = fmRefreshImage;
        queueLayout.programLoadLayout = programLoadLayout;
        queueLayout.cleanButton = cleanButton;
        queueLayout.collectButton = collectButton;
        queueLayout.finishView = finishView;
        queueLayout.titleView = titleView;
        queueLayout.titleCountView = titleCountView;
        queueLayout.channelNameView = channelNameView;
        queueLayout.lineView = lineView;
        queueLayout.listView = listView;
        queueLayout.modeButton = modeButton;
        queueLayout.titleModeLayout = titleModeLayout;
        queueLayout.addToListButton = addToListButton;
        queueLayout.addToListLayout = addToListLayout;
        queueLayout.shareView = shareView;
        queueLayout.playbackFmView = playbackFmView;
        queueLayout.musicPkgLayout = musicPkgLayout;
        queueLayout.musicPkgText = musicPkgText;
        queueLayout.musicPkgButton = musicPkgButton;
    }

    private void setupViews() {
        // The queue title string goes into the layout's titleText field.
        queueLayout.titleText = resources.getString(R.string.title_queue_list_v8);
        listView.setFastScrollEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // The FM playback view starts unselected.
        playbackFmView.setSelected(false);
    }

    @Override
    public QueueListSlidingLayout getSlidingLayout() {
        return queueLayout;
    }

    @Override
    public DragSortListView getListView() {
        return listView;
    }

    @Override
    public ImageButton getButton() {
        // The generic name stands for the FM collect button.
        return collectButton;
    }

    @Override
    public ImageView getImageView() {
        // Returns the dim background behind the panel.
        return dimBg;
    }

    @Override
    public GuidePlayerQueueSpotter getGuideSpotter() {
        // The same object getSpotter returns, typed as GuidePlayerQueueSpotter.
        return spotter;
    }

    @Override
    public PlayerQueueSwitcher getSwitcher() {
        return queueSwitcher;
    }

    @Override
    public PlayerQueueSpotter getSpotter() {
        return queueSpotter;
    }
}
