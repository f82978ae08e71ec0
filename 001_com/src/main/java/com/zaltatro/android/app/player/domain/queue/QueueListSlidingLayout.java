package com.zaltatro.android.app.player.domain.queue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.additionalui.queue.PlayQueueBar;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.player.view.GuidePlayerQueueSpotter;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinCommonAndBasicBtn;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

/**
 * The play queue panel of the playing bar, the root of player_queue_list_2: a dim backdrop and the
 * list layout that slides up from the bottom. It lists the play queue (PlayQueueAdapter, which can
 * be reordered by drag) or, for FM, the programme list with its loading, no-network and empty
 * states. PlayerQueueView hands it its views.
 */
public class QueueListSlidingLayout extends FrameLayout {

    private static final long SLIDE_DURATION = 250L;

    public ImageView dimBg;
    public GuidePlayerQueueSpotter spotter;
    public RelativeLayout listLayout;
    public ImageView emptyImage;
    public RelativeLayout fmProgramListEmpty;
    public ImageView fmProgramIcon;
    public ImageView noNetImage;
    public RelativeLayout fmRefreshLayout;
    public ImageView fmRefreshImage;
    public RelativeLayout programLoadLayout;
    public ImageButton cleanButton;
    public ImageButton collectButton;
    public TextView finishView;
    public TextView titleView;
    public TextView titleCountView;
    public TextView channelNameView;
    public View lineView;
    public DragSortListView listView;
    public SkinCommonAndBasicBtn modeButton;
    public RelativeLayout titleModeLayout;
    public SkinBasicTransBtn addToListButton;
    public LinearLayout addToListLayout;
    public View shareView;
    public TextView playbackFmView;
    public View musicPkgLayout;
    public TextView musicPkgText;
    public TextView musicPkgButton;

    /** The title shown when no list has named the queue. */
    public String titleText;
    /** True while the panel slides in or out. */
    public boolean isAnimating;
    /** The play queue's adapter; the list shows it unless the FM programme list is shown. */
    public PlayQueueAdapter listAdapter;

    private FmQueueAdapter fmAdapter;
    private boolean fmBarShowing;
    private boolean kuqun;
    private boolean closing;
    private View.OnClickListener finishClickListener;
    /** While the queue shows, its mode button follows the service's mode changes. */
    private final BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateModeButton(false, null, PlaybackServiceUtil.getPlayMode());
        }
    };

    public QueueListSlidingLayout(Context context) {
        super(context);
    }

    public QueueListSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The states that a new panel starts in. */
    public void initViews() {
        fmProgramIcon = (ImageView) findViewById(R.id.player_queue_fm_program_icon);
        titleView.setText(titleText);
        finishView.setVisibility(View.GONE);
        channelNameView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        fmProgramListEmpty.setVisibility(View.GONE);
        fmRefreshLayout.setVisibility(View.GONE);
        programLoadLayout.setVisibility(View.GONE);
        musicPkgLayout.setVisibility(View.GONE);
        showQueueControls();
    }

    /** Touches on the list layout stay in it; the finish button also leaves drag mode. */
    public void initListeners() {
        listLayout.setClickable(true);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDragMode();
                if (finishClickListener != null) {
                    finishClickListener.onClick(v);
                }
            }
        });
    }

    public void setQueueAdapter(PlayQueueAdapter adapter) {
        listAdapter = adapter;
        adapter.bindListView(listView);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        fmProgramListEmpty.setVisibility(View.GONE);
        fmRefreshLayout.setVisibility(View.GONE);
        programLoadLayout.setVisibility(View.GONE);
        showQueueControls();
    }

    public void setFmQueueAdapter(FmQueueAdapter adapter) {
        fmAdapter = adapter;
        listView.setAdapter(adapter);
    }

    /** Shows the FM programme list under its title and channel, scrolled to the programme on air. */
    public void showFmQueue(String title, RadioEntry channel, int index) {
        setTitle(title);
        titleCountView.setText("");
        if (channel != null) {
            channelNameView.setText(channel.getName());
            channelNameView.setVisibility(View.VISIBLE);
        }
        showFmControls();
        programLoadLayout.setVisibility(View.GONE);
        fmRefreshLayout.setVisibility(View.GONE);
        boolean empty = fmAdapter == null || fmAdapter.getCount() == 0;
        fmProgramListEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty && index >= 0) {
            listView.setSelection(index);
        }
    }

    /** Rebinds the queue rows and shows how many songs the queue holds. */
    public void refreshList() {
        if (listAdapter == null) {
            return;
        }
        listAdapter.notifyDataSetChanged();
        titleCountView.setText(listAdapter.getCount() > 0 ? "(" + listAdapter.getCount() + ")" : "");
    }

    public void setTitle(String title) {
        titleText = title;
        titleView.setText(title);
    }

    /** The colour of the playing row. */
    public void setHighlight(int color) {
        if (listAdapter != null) {
            listAdapter.setAccentColor(color);
        }
    }

    public void selectPosition(int position) {
        if (position >= 0) {
            listView.setSelection(position);
        }
    }

    /** While the queue is dragged the finish button must not end the drag. */
    public void setBtnFinishClickable(boolean clickable) {
        finishView.setClickable(clickable);
        finishView.setEnabled(clickable);
    }

    /** Rows can be dragged; the finish button replaces the queue's other controls. */
    public void enterDragMode() {
        listView.setDragEnabled(true);
        finishView.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.GONE);
        modeButton.setVisibility(View.GONE);
        addToListButton.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
    }

    private void exitDragMode() {
        finishView.setVisibility(View.GONE);
        showQueueControls();
    }

    /** Whether the panel is the FM bar's (programme list) rather than the song queue's. */
    public void setIsFMBarShowing(boolean showing) {
        fmBarShowing = showing;
        if (showing) {
            showFmControls();
        } else {
            showQueueControls();
        }
    }

    /** The queue of a group listening room cannot be edited, saved or cleared from here. */
    public void setIsKuqun(boolean isKuqun) {
        kuqun = isKuqun;
        showQueueControls();
    }

    private void showQueueControls() {
        if (fmBarShowing) {
            return;
        }
        int editable = kuqun ? View.GONE : View.VISIBLE;
        collectButton.setVisibility(View.GONE);
        cleanButton.setVisibility(editable);
        modeButton.setVisibility(editable);
        addToListButton.setVisibility(editable);
        shareView.setVisibility(editable);
        channelNameView.setVisibility(View.GONE);
    }

    private void showFmControls() {
        collectButton.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.GONE);
        modeButton.setVisibility(View.GONE);
        addToListButton.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
        finishView.setVisibility(View.GONE);
    }

    /**
     * A radio's queue has no play mode: the button goes and the channel's name shows; otherwise
     * the button shows the mode's icon.
     */
    public void updateModeButton(boolean radioMode, Channel channel, PlayMode playMode) {
        if (radioMode) {
            modeButton.setVisibility(View.GONE);
            if (channel != null) {
                channelNameView.setText(channel.getChannelName());
                channelNameView.setVisibility(View.VISIBLE);
            }
            return;
        }
        channelNameView.setVisibility(View.GONE);
        modeButton.setVisibility(kuqun || fmBarShowing ? View.GONE : View.VISIBLE);
        int icon = R.drawable.viper_playerpage_mode_single;
        if (playMode == PlayMode.REPEAT_ALL) {
            icon = R.drawable.viper_playerpage_mode_all;
        } else if (playMode == PlayMode.RANDOM) {
            icon = R.drawable.viper_playerpage_mode_random;
        }
        modeButton.setImageResource(icon);
    }

    /** The FM programme list is loading. */
    public void showEmptyView() {
        listView.setVisibility(View.GONE);
        fmProgramListEmpty.setVisibility(View.GONE);
        fmRefreshLayout.setVisibility(View.GONE);
        programLoadLayout.setVisibility(View.VISIBLE);
    }

    /** The FM programme list could not be loaded: the refresh button shows. */
    public void refreshEmptyView() {
        listView.setVisibility(View.GONE);
        fmProgramListEmpty.setVisibility(View.GONE);
        programLoadLayout.setVisibility(View.GONE);
        fmRefreshLayout.setVisibility(View.VISIBLE);
    }

    /** The FM programme list has loaded: its rows, or the no-programme notice when it has none. */
    public void hideEmptyView() {
        programLoadLayout.setVisibility(View.GONE);
        fmRefreshLayout.setVisibility(View.GONE);
        boolean empty = fmAdapter == null || fmAdapter.getCount() == 0;
        fmProgramListEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** The notice of an empty group-listening queue. */
    public void setHeaderVisible(boolean visible) {
        emptyImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isQueueShown() {
        return getVisibility() == View.VISIBLE && !closing;
    }

    /** Lays the panel out again; callers on other threads are served on the main thread. */
    public void refreshLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                refreshList();
                requestLayout();
            }
        });
    }

    /**
     * Slides the list up over the dimmed backdrop, lists the queue anew and shows the play mode,
     * which follows the service's mode changes until the queue closes; the bar's dots follow the
     * shown queue.
     */
    public void open(final PlayQueueBar bar) {
        closing = false;
        isAnimating = true;
        setVisibility(View.VISIBLE);
        bar.resetProgress();
        updateModeButton(false, null, PlaybackServiceUtil.getPlayMode());
        BroadcastUtils.registerLocal(modeReceiver, new IntentFilter("com.zaltatro.android.music.playmodechanged"));
        if (listAdapter != null) {
            selectPosition(listAdapter.consumeScrollPosition());
        }
        dimBg.setAlpha(0f);
        dimBg.animate().alpha(1f).setDuration(SLIDE_DURATION).start();
        listLayout.setTranslationY(getHeight() > 0 ? getHeight() : listLayout.getHeight());
        listLayout.animate().translationY(0f).setDuration(SLIDE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                bar.startSpotterIf(true);
            }
        }).start();
    }

    /** Slides the list down and hides the panel; the bar's dots stop. */
    public void close(final PlayQueueBar bar) {
        closing = true;
        isAnimating = true;
        BroadcastUtils.unregisterReceiver(modeReceiver);
        exitDragMode();
        dimBg.animate().alpha(0f).setDuration(SLIDE_DURATION).start();
        listLayout.animate().translationY(listLayout.getHeight()).setDuration(SLIDE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                closing = false;
                setVisibility(View.GONE);
                bar.stopSpotter();
            }
        }).start();
    }

    /** Tints the panel's text and line in the skin's colours. */
    public void applySkin() {
        SkinEngine skin = SkinEngine.getInstance();
        titleView.setTextColor(skin.getColorByType(SkinColorType.PRIMARY_TEXT));
        titleCountView.setTextColor(skin.getColorByType(SkinColorType.SECONDARY_TEXT));
        channelNameView.setTextColor(skin.getColorByType(SkinColorType.SECONDARY_TEXT));
        lineView.setBackgroundColor(skin.getColorByType(SkinColorType.LINE));
        modeButton.applySkin();
        addToListButton.applySkin();
    }

    public void release() {
        if (isQueueShown()) {
            BroadcastUtils.unregisterReceiver(modeReceiver);
        }
        dimBg.animate().cancel();
        listLayout.animate().cancel();
        listView.setAdapter(null);
        listAdapter = null;
        fmAdapter = null;
    }

    public void setModeClickListener(View.OnClickListener listener) {
        modeButton.setOnClickListener(listener);
    }

    public void setCleanClickListener(View.OnClickListener listener) {
        cleanButton.setOnClickListener(listener);
    }

    public void setCollectClickListener(View.OnClickListener listener) {
        collectButton.setOnClickListener(listener);
    }

    public void setFmRefreshClickListener(View.OnClickListener listener) {
        fmRefreshLayout.setOnClickListener(listener);
    }

    public void setFinishClickListener(View.OnClickListener listener) {
        finishClickListener = listener;
    }

    public void setOpenMusicClickListener(View.OnClickListener listener) {
        musicPkgButton.setOnClickListener(listener);
    }

    public void setAddToListClickListener(View.OnClickListener listener) {
        addToListButton.setOnClickListener(listener);
    }

    public void setShareClickListener(View.OnClickListener listener) {
        shareView.setOnClickListener(listener);
    }

    public void setQueueItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setQueueItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }
}
