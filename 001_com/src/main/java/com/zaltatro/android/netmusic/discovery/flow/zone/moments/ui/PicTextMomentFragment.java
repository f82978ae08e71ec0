/*
 * Shows the detail page of a picture-and-text moment: optional text, a picture grid, a count bar,
 * and an attached card for a single song (type 7), a playlist (type 3) or an article (type 5).
 * onActivityCreated binds the views, and initHandler fills them from zoneBean and decides which
 * card layout to show. All taps go through one shared listener that tells the views apart by id:
 * the card opens the article web page or the playlist detail, or plays the item the same way as
 * the play button. The play button pauses, resumes or queues the song, or asks a NetRequestor for
 * the playlist, whose songs come back through onPlaylistSongsLoaded and are played. Each of these
 * clicks sends a trace event.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.base.FlowMomentsBaseFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.sub.MomentCountFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.statistics.FlowClickTask;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.PictureLayout;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.userCenter.newest.event.FlowZoneHolder;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * Of the NetRequestor callbacks, only onPlaylistSongsLoaded does anything, because this fragment
 * only ever requests playlists.
 */
public class PicTextMomentFragment extends FlowMomentsBaseFragment implements NetRequestor.RequestCallback{

    private PictureLayout picLayout;
    private TextView contentText;

    private View specialLayout;
    private TextView specialTag;
    private ImageView specialImg;
    private TextView specialName, singerName;
    private ImageButton playButton;

    /**
     * Gets the read-count text through onTextEntered, and the like text and its show/hide state
     * through onTextChanged and onToggle.
     */
    protected MomentsContract.InputListener countBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound before the content refresh, so the refresh writes into fields that are
        // already set.
        initViews4();
        refreshContent();
    }

    private void initViews4() {
        // The count frame gets the same clickListener as the card and the play button; onClick
        // separates them by view id.
        countBar = new MomentCountFrame($(R.id.kg_flow_moment_detail_count_layout), clickListener);

        contentText = $(R.id.kg_flow_moment_detail_text_content);
        picLayout = $(R.id.kg_flow_moment_detail_pic_layout);

        specialLayout = $(R.id.specialLayout);
        specialTag = $(R.id.specialTag);
        specialImg = $(R.id.specialImg);
        specialName = $(R.id.specialName);
        singerName = $(R.id.singerName);
        playButton = $(R.id.btnPlay);

        setClickListeners(clickListener, specialLayout, playButton);

        picLayout.setSimpleMatch(true);
    }

    @Override
    protected void initHandler() {
        // Returns before super.initHandler when there is no zone, because everything below
        // dereferences zoneBean without checking it.
        if (isZoneMissing()) {
            return;
        }
        super.initHandler();
        // A null or empty content string hides the text view entirely.
        if (TextUtils.isEmpty(zoneBean.content)) {
            contentText.setVisibility(View.GONE);
        } else {
            //加载数据
            contentText.setText(zoneBean.content);
            contentText.setVisibility(View.VISIBLE);
        }

        // images must be non-null; an empty list hides the picture grid instead of leaving an
        // empty frame.
        if (zoneBean.images.size() > 0) {
            picLayout.setPictures(zoneBean.images, Glide.with(this), false);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        // A type 7 moment shows the song card only when the song has a hash; with an empty hash it
        // falls through to the final else and the card is hidden.
        if (zoneBean.type == 7 && !TextUtils.isEmpty(zoneBean.song.getHash())) {//单曲
            specialLayout.setVisibility(View.VISIBLE);
            singerName.setVisibility(View.VISIBLE);
            // Songs hide the tag, while the playlist branch shows it.
            PlayerUtils.hideViews(specialTag);
            specialName.setMaxLines(1);

            // The cover URL is a template: for example ".../{size}/a.jpg" becomes ".../150/a.jpg".
            // The default album drawable is shown if the load fails.
            Glide.with(this).load(zoneBean.song.getImageUrl().replace("{size}", "150")).error(R.drawable.kg_new_album_default)
                    .into(specialImg);
            specialName.setText(zoneBean.song.getName());
            singerName.setText(zoneBean.song.getSingerName());

            specialLayout.setTag(zoneBean);
            playButton.setTag(zoneBean);

        } else if (zoneBean.type == 3) {//歌单
            specialLayout.setVisibility(View.VISIBLE);
            singerName.setVisibility(View.VISIBLE);
            specialTag.setVisibility(View.VISIBLE);
            specialName.setMaxLines(1);

            Glide.with(this).load(zoneBean.coverUrl).error(R.drawable.kg_new_album_default)
                    .into(specialImg);

            specialName.setText(zoneBean.title);
            // The second line shows the song count with a suffix, for example songCount 12 becomes
            // "12首歌".
            singerName.setText(zoneBean.songCount + "首歌");

            specialLayout.setTag(zoneBean);
            playButton.setTag(zoneBean);

        } else if (zoneBean.type == 5) {//文章
            specialLayout.setVisibility(View.VISIBLE);
            singerName.setVisibility(View.GONE);
            specialTag.setVisibility(View.GONE);
            // Articles have nothing to play, so the play button and the second text line are
            // hidden, and the title gets two lines.
            playButton.setVisibility(View.GONE);
            specialName.setMaxLines(2);

            Glide.with(this).load(zoneBean.coverUrl).error(R.drawable.kg_new_album_default)
                    .into(specialImg);

            specialName.setText(zoneBean.title);

        } else {
            specialLayout.setVisibility(View.GONE);
        }

        // The count bar first shows the read-count text built by restoreCommentFromArguments.
        countBar.onTextEntered(restoreCommentFromArguments());
        // Tints the card with BASIC_WIDGET at 6% alpha; onSkinAllChanged repeats this so the tint
        // follows skin changes.
        specialLayout.setBackgroundColor(SkinColors.getAlphaColor(SkinColorType.BASIC_WIDGET, 0.06f));
    }

    @Override
    protected void showNewCommentTip(int count) {
        super.showNewCommentTip(count);
        // A positive count shows, for example, formatCount(5) followed by "赞" and turns the bar
        // on; zero or a negative count turns it off.
        if (count > 0) {
            String numStr = NumberFormatUtils.formatCount((long) count);
            countBar.onTextChanged(String.format("%s赞", numStr));
            countBar.onToggle(true);
        } else {
            countBar.onToggle(false);
        }
    }

    @Override
    protected View createContentView(ViewGroup root) {
        return LayoutInflater.from(getContext()).inflate(R.layout.kg_flow_pic_text_moment_content,
                root, false);
    }

    @Override
    protected String restoreCommentFromArguments() {
        // Adds one to readCount before formatting: a readCount of 41 is shown as formatCount(42)
        // followed by "阅读".
        return String.format("%s阅读", NumberFormatUtils.formatCount((long) (zoneBean.readCount + 1)));
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        specialLayout.setBackgroundColor(SkinColors.getAlphaColor(SkinColorType.BASIC_WIDGET, 0.06f));
    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] songs, long id, int index) {
        // A null or empty result is ignored. Otherwise the whole list is played, with the playlist
        // id and start index passed back by the requestor.
        if (songs != null && songs.length > 0) {
            PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3L, getPagePath(),
                    getContext().getMusicFeesDelegate(), id, index);
        }
    }

    /**
     * No-op, because this fragment never requests plain songs.
     */
    @Override
    public void onSongsLoaded(KGSong[] songs) {
    }

    /**
     * No-op, because this fragment never requests radio songs.
     */
    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int stationId, int radioId, Channel channel) {
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.kg_flow_moment_detail_count_layout) {
                // Without a network connection the tap on the count area is silently ignored.
                if (!DisplayUtils.isNetworkConnected(getContext())) {
                    return;
                }
                // Opens the list of who liked it; the code names the likes' comment channel.
                itemActions.setTitle("kugouaccountlike");
                dogClickTrackLike();
            } else if (id == R.id.specialLayout) {
                // On the card, type 5 opens the article page and type 3 opens the playlist detail.
                // Every other type, 7 included, goes to onPlayClick, which acts only on types 7
                // and 3.
                if (zoneBean == null) {
                    return;
                }
                if (zoneBean.type == 5) {
                    initPresenter2();
                    trackClick("文章");
                } else if (zoneBean.type == 3) {
                    openPlaylist(zoneBean);
                    trackClick("歌单");
                }
                else {
                    onPlayClick(v);
                }
            } else if (id == R.id.btnPlay) {//播放按钮
                onPlayClick(v);
            }
        }

    };



    /**
     * Opens SpecialDetailFragment for the given bean. The title is used as both title_key and
     * playlist_name, and the playlist is identified by the owner userId and specialId.
     */
    public void openPlaylist(FlowZoneBean zoneBean) {
        Bundle case_one_bundle = new Bundle();
        case_one_bundle.putString("title_key", zoneBean.title);
        case_one_bundle.putString("playlist_name", zoneBean.title);
        case_one_bundle.putInt("source_type", 3);
        case_one_bundle.putInt("list_type", 2);
        case_one_bundle.putLong("list_user_id", zoneBean.userId);
        case_one_bundle.putInt("specialid", zoneBean.specialId);
        case_one_bundle.putBoolean("from_discovery", true);
        startFragment(SpecialDetailFragment.class, case_one_bundle);
    }

    // 显示专题内容网页页面
    private void initPresenter2() {
        Bundle bundle = new Bundle();
        // The article page is opened with the bean's webUrl; nothing here checks whether it is
        // empty.
        bundle.putString("web_url", zoneBean.webUrl);
        startFragment(FlowSpecialWebFragment.class, bundle);
    }

    /**
     * Sends a detail-click trace. For example, source path "P" and title "T" give the source
     * "P/T"; svar1 is the card kind label and svar2 is specialId as text.
     */
    private void trackClick(String svar1) {
        EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogDynamicDetailClick);
        task.setSource(getSourcePath() + "/" + zoneBean.title);
        task.setSvar1(svar1);
        task.setSvar2(Integer.toString(zoneBean.specialId));
        TraceDispatcher.runTask(task);
    }


    private void dogClickTrackLike() {
        // The like-entry trace uses the source path with "/赞" appended.
        EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogDynamicDetailEntryClick);
        task.setSource(getSourcePath() + "/赞");
        TraceDispatcher.runTask(task);
    }

    /**
     * Created lazily on the first playlist play and reused after that, so repeated taps share one
     * requestor.
     */
    private NetRequestor menuHelper;
    private void onPlayClick(final View view) {
        // Captures the current bean in a final local, so the animation callback queues the song
        // that was tapped even if zoneBean changes before the animation ends.
        final FlowZoneBean data = zoneBean;
        if (data.type == 7) {
            // If this song is already the current one, the tap only toggles pause and play, then
            // posts FlowZoneHolder so listeners can refresh, without queuing the song again.
            if (PlaybackServiceUtil.isCurrentSong(data.song)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }

                EventBus.getDefault().post(new FlowZoneHolder());

                return;
            }

            // When the checkMusicZone(false) check fails, playback still goes ahead if the song
            // has a local copy. Otherwise checkMusicZone is called again with true and the tap
            // stops there.
            if (!MusicZoneUtils.checkMusicZone(getContext(), false)) {
                if (!ScanUtil.hasLocalCopy(data.song == null ? null : data.song.getKGMusic())) {
                    MusicZoneUtils.checkMusicZone(getContext(), true);
                    return;
                }
            }
            FlyAnimationUtil.flyFromCenterX(getContext(), view,
                    new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            // The song is queued only after the fly animation finishes. On
                            // CommonException the trace is printed and no FlowZoneHolder event is
                            // posted.
                            try {
                                PlaybackServiceUtil.addSong(getContext(), data.song == null ? null : data.song.toKGMusic(), true, getSourcePath(),
                                        getContext().getMusicFeesDelegate());

                                EventBus.getDefault().post(new FlowZoneHolder());
                            } catch (CommonException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else if (data.type == 3) {
            // A playlist play needs the network; when ensureNetworkAvailable returns false,
            // nothing is requested or traced.
            if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                return;
            }

            if (menuHelper == null) {
                menuHelper = new NetRequestor(getCurrentFragment(), this, getSourcePath());
            }
            // The same "sourcePath/title" string labels the pending playlist request and the click
            // trace below, so the two stay consistent.
            String pendingTitle = getSourcePath() + "/" + data.title;
            menuHelper.setPendingTitle(pendingTitle);
            // The requestor loads the playlist and later calls back into onPlaylistSongsLoaded.
            // specialId is cast to int here, while the trace sends it as text.
            menuHelper.clickPlaylistWithSource(view, data.userId, (int) data.specialId, "");

            BackgroundServiceUtil.trackTask(new FlowClickTask(getContext(), FlowTraceEvent.dogPlaylistPlayClick).setFlowId("" + data.specialId).setSource(pendingTitle));
        }
    }
}
