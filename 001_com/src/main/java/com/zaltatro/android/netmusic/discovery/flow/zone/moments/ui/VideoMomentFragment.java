/*
 * Shows one video moment: a player, the title, intro and play count, like and share controls, and
 * a list of related videos below. onActivityCreated builds the player and its presenter, then the
 * related list and its presenter, then binds the text views, and finally calls refreshContent.
 * Both presenters go into the base class's callbacks list. initHandler fills the page from
 * zoneBean, starts the player on its video and asks for related items. Clicking a related video or
 * receiving a new bundle clears the page and loads the new moment in the same fragment.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.VideoContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.action.VideoPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.presenter.MomentRecommendPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.progress.ProgressTracker;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.base.FlowMomentsBaseFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.sub.MomentVideoListView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.sub.VideoFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.CommentIconText;
import com.zaltatro.common.base.DataFlowDialog;
import com.zaltatro.common.base.WifiOnlyDialog;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.entity.PlaybackRecord;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.PlaybackTask;
import com.zaltatro.viper.R;

public class VideoMomentFragment extends FlowMomentsBaseFragment implements VideoContract.VideoClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView readCountView;
    private ImageButton shareButton;
    private CommentIconText likeIcon;
    private CommentIconText likeText;
    private View likeLayout;
    /**
     * Related-video list view. Its rows carry their FlowZoneBean as the plain view tag, which
     * itemClickListener reads back.
     */
    private MomentsContract.FlowListView relativeLayout;
    private VideoContract.VideoPlayerView videoPlayerView;
    private MomentsContract.FlowItemCallback relativePresenter;
    private VideoContract.VideoPresenter playPresenter;
    private WifiOnlyDialog optionDialog;
    /**
     * Both dialogs are created lazily on first use and then reused.
     */
    private DataFlowDialog continueDialog;
    private View playCountLine;

    @Override
    protected View createContentView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.kg_flow_video_moment_content, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player must exist before refreshContent, because initHandler calls
        // playPresenter.bindVideo.
        readArguments2();
        initViews4();
        initPresenter2();
        refreshContent();
    }

    private void initViews4() {
        // The list view is given itemClickListener, so its taps come back to this fragment.
        relativeLayout = new MomentVideoListView($(R.id.kg_flow_moment_video_relative_layout), itemClickListener);
        relativePresenter = new MomentRecommendPresenter(relativeLayout);
        callbacks.add(relativePresenter);
        addSkinUpdate(relativeLayout);
    }

    private void initPresenter2() {
        titleView = (TextView) $(R.id.kg_flow_moment_video_title);
        descView = (TextView) $(R.id.kg_flow_moment_video_desc);
        readCountView = (TextView) $(R.id.kg_flow_moment_detail_text_read_count);
        shareButton = (ImageButton) $(R.id.kg_flow_share_button);
        likeLayout = $(R.id.kg_flow_like_layout);
        likeIcon = (CommentIconText) $(R.id.kg_flow_like_icon);
        likeText = (CommentIconText) $(R.id.kg_flow_like_text);
        playCountLine = $(R.id.kg_flow_moment_detail_play_count_line);
        setClickListeners(this, shareButton, likeLayout);
    }

    private void readArguments2() {
        // Overlays the player on mainLayout, so mainLayout must already be a ViewGroup here.
        videoPlayerView = new VideoFrame(this, ((ViewGroup) mainLayout));
        playPresenter = new VideoPresenter(this, videoPlayerView);
        callbacks.add(playPresenter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no network, the tap is dropped and the current moment stays on screen.
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                return;
            }
            FlowZoneBean bean = (FlowZoneBean) view.getTag();
            // An item the related presenter reports through canDelete only scrolls the page to the
            // top and does not load anything.
            if (relativePresenter.canDelete(bean)) {
                listView.setSelectionFromTop(0, 0);
                return;
            }
            // Only video items (type 4 or 6) switch the page to the clicked moment
            if (bean == null || bean.id <= 0 || !(bean.type == 4 || bean.type == 6)) {
                return;
            }
            // Reset order: restart the player, clear the related list and the previous moment's
            // like and comment state, then drop childrenId and zoneBean. After that, load starts from
            // the new id and type alone.
            reportClick(bean);
            playPresenter.onRetry();
            relativeLayout.refresh();
            postZoneUpdate();
            childrenId = "";
            zoneBean = null;
            zoneId = bean.id;
            zoneType = bean.type;
            listView.setSelectionFromTop(0, 0);
            // zoneBean is null at this point, so only the new id and type describe the item.
            itemActions.updateItem(zoneBean, zoneId, zoneType);
            refreshContent();
        }
    };

    /**
     * Returns the one DataFlowDialog. Its key listener and button listeners are attached only
     * once, when the dialog is first built.
     */
    private DataFlowDialog updateCommentCount() {
        if (continueDialog == null) {
            continueDialog = new DataFlowDialog(getActivity(), "继续播放", false);
            continueDialog.setCanceledOnTouchOutside(false);
            continueDialog.setCheckboxChecked(false);
            continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Only the back key's down event dismisses the dialog and is consumed. The
                    // matching up event and all other keys return false, so the dialog handles
                    // them as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            continueDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button resumes playback and the confirm button pauses it. Each
                    // one also closes the dialog.
                    playPresenter.onStart();
                    continueDialog.dismiss();
                }
            });
            continueDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPresenter.onPause();
                    continueDialog.dismiss();
                }
            });
        }
        return continueDialog;
    }

    private void postZoneUpdate() {
        // Clears the previous moment's like and comment state in both like widgets and the comment
        // bar, so the counts from the old moment don't show while the new one loads.
        commentCount = 0;
        likeIcon.setLike(false);
        supportIconView.setLike(false);
        likeText.setText("");
        likeIconView.setText("");
        commentCountView.setText("");
        commentIconView.setDrawable(R.drawable.kg_flow_moment_icon_comment_off);
    }

    /**
     * Unlike updateCommentCount, the key listener and callback are set again on every call, so the
     * newest anonymous instances replace the old ones each time it is shown.
     */
    private WifiOnlyDialog getKeyboardView() {
        if (optionDialog == null) {
            optionDialog = new WifiOnlyDialog(getContext(), "继续播放");
            optionDialog.setCanceledOnTouchOutside(false);
            optionDialog.setCheckable(false);
        }
        optionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        optionDialog.setCallback(new WifiOnlyDialog.Callback2() {
            @Override
            public void onOptionClick(int option) {
                // Choosing any option pauses playback and closes the dialog. onCancelClick only
                // resumes playback, and onOKClick does nothing.
                playPresenter.onPause();
                optionDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                playPresenter.onStart();
            }

            @Override
            public void onOKClick() {
            }
        });
        return optionDialog;
    }

    @Override
    public void onPrevious() {
        // Both dialogs are shown through runOnUITread, so these callbacks may arrive from a non-UI
        // thread.
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                getKeyboardView().show();
            }
        });
    }

    @Override
    public void onNext() {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                updateCommentCount().show();
            }
        });
    }

    @Override
    public void onProgressChanged(ProgressTracker tracker) {
        // Builds one playback record from the current zoneBean and the tracker's total, then sends
        // it through TraceDispatcher as a PlaybackTask.
        PlaybackRecord playbackRecord = new PlaybackRecord();
        playbackRecord.setPrepared(true);
        playbackRecord.setFileHash("MV");
        playbackRecord.setSongName(zoneBean.video.title);
        playbackRecord.setEndTime(zoneBean.video.duration);
        // Both branches record the moment id as the media type. The album tag depends on whether
        // mvHash is empty. Only when mvHash is present is it also stored as the cover URL.
        if (TextUtils.isEmpty(zoneBean.video.mvHash)) {
            playbackRecord.setMediaType(zoneBean.id);
            playbackRecord.setAlbumTag("手机视频");
        } else {
            playbackRecord.setAlbumTag("PC视频");
            playbackRecord.setMediaType(zoneBean.id);
            playbackRecord.setCoverUrl(zoneBean.video.mvHash);
        }
        // The total is read before tracker.reset(), so each report covers only the time since the
        // previous report.
        playbackRecord.setSeekTime((long) tracker.total);
        tracker.reset();
        playbackRecord.setSource(getSourcePath());
        TraceDispatcher.runTask(new PlaybackTask(getContext(), playbackRecord));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kg_flow_like_layout) {
            onSupportClick(likeIcon);
        } else if (id == R.id.kg_flow_share_button) {
            onShareClick();
        }
    }

    @Override
    protected void initHandler() {
        // When the zone is missing, nothing is bound and super.initHandler is skipped as well.
        if (isZoneMissing()) {
            return;
        }
        super.initHandler();

        if (TextUtils.isEmpty(zoneBean.video.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(zoneBean.video.title);
            titleView.setVisibility(View.VISIBLE);
        }
        // The play-count line stays visible whenever there is an intro. Without an intro it shows
        // only when playCount is positive. For example, no intro with playCount 0 hides it, and no
        // intro with playCount 12 shows it.
        if (TextUtils.isEmpty(zoneBean.video.intro)) {
            descView.setVisibility(View.GONE);
            if (zoneBean.video.playCount <= 0) {
                playCountLine.setVisibility(View.GONE);
            } else {
                playCountLine.setVisibility(View.VISIBLE);
            }
        } else {
            descView.setText(zoneBean.video.intro);
            descView.setVisibility(View.VISIBLE);
            playCountLine.setVisibility(View.VISIBLE);
        }
        playPresenter.bindVideo(zoneBean.video);

        if (zoneBean.video.playCount > 0) {
            readCountView.setVisibility(View.VISIBLE);
            readCountView.setText(restoreCommentFromArguments());
        } else {
            readCountView.setVisibility(View.GONE);
        }
        relativeLayout.refresh();
        // The related list is refreshed, given the current bean, and then asked for items by id
        // and type as decimal strings. For example, id 123 and type 4 become "123" and "4".
        relativePresenter.onItemDeleted(zoneBean);
        relativePresenter.onItemAction(Integer.toString(zoneBean.id), Integer.toString(zoneBean.type));
    }

    @Override
    protected String restoreCommentFromArguments() {
        // For a positive playCount, returns the formatCount result with a fixed suffix. A count of
        // zero or less gives an empty string.
        return zoneBean.video.playCount > 0 ? String.format("%s次播放",
                NumberFormatUtils.formatCount((long) zoneBean.video.playCount)) : "";
    }

    @Override
    protected void showNewCommentTip(int count) {
        super.showNewCommentTip(count);
        String countStr = NumberFormatUtils.formatCount((long) count);
        // The like icon and text follow zoneBean.liked. The count text is left empty when count is
        // 0.
        likeText.setLike(zoneBean.liked);
        likeText.setText(count > 0 ? countStr : "");
        likeIcon.setLike(zoneBean.liked);
    }

    private void reportClick(FlowZoneBean bean) {
        if (bean == null) return;
        EasyTraceTask easyTraceTask = new EasyTraceTask(FlowTraceEvent.dogVideoDynamicRecommendClick);
        easyTraceTask.setSvar1(Integer.toString(bean.type));
        easyTraceTask.setSvar2(Integer.toString(bean.id));
        // The source is the page path plus "/" plus the clicked video's title.
        easyTraceTask.setSource(getSourcePath() + "/" + bean.video.title);
        TraceDispatcher.runTask(easyTraceTask);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player presenter sees each key first. The fragment's default handling runs only when
        // the presenter returns false.
        if (playPresenter != null && playPresenter.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playPresenter != null) {
            playPresenter.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playPresenter != null) {
            playPresenter.onStop();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (playPresenter != null) {
            playPresenter.onStop();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (playPresenter != null) {
            playPresenter.onDestroy();
        }
    }

    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
        if (DebugLog.isDebug) {
            DebugLog.e("VideoMomentFragment", "arguments:" + (arguments != null ? arguments.toString() : ""));
        }
        // Same reset as a related-item click, except that resetContent clears the moment fields
        // here, and postZoneUpdate and the click report are not called.
        playPresenter.onRetry();
        relativeLayout.refresh();
        resetContent();
        listView.setSelectionFromTop(0, 0);
        itemActions.updateItem(zoneBean, zoneId, zoneType);
        refreshContent();
    }
}
