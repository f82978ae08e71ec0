package com.zaltatro.android.app.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.zaltatro.android.app.player.domain.config.PlayerDomainConfig;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.domain.func.view.FuncViewEvent;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.domain.menu.PlayModeMenu;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.helper.LyricLoader;
import com.zaltatro.android.app.player.helper.LyricReporter;
import com.zaltatro.android.app.player.helper.PlayerViewUtil;
import com.zaltatro.android.app.player.helper.ViewModeHelper;
import com.zaltatro.android.app.player.helper.ViewModeHelper.PlayerViewMode;
import com.zaltatro.android.app.player.musicpkg.MusicPackageContract;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.runmode.runresult.RunResultEvent;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.kuqun.KuqunHelper;
import com.zaltatro.android.lyric.widget.KGNewLyricView;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.sharelyric.SelectLyricActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.MediaStoreEvent;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.common.utils.ScreenUtil;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.analytics.report.StatisticsReporter;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.avatar.manager.AvatarManager;
import com.zaltatro.framework.avatar.util.AvatarUtil;
import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.entiy.LyricListBean;
import com.zaltatro.framework.lyric.model.language.LyricLanguage;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.netmusic.core.NetMusicHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.framework.statistics.builder.StatisticsBuilder;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTaskHelper;
import com.zaltatro.hw.app.util.ViperUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback, PlayerStateListener,
        MusicPackageContract.Callback,
        ResultCallback<LyricLoader.LyricLoadRequest, Void>, BaseListener, NetMusicHelper.NetMusicListener {
    public static boolean isPlayerShown;
    public boolean isActive = false;
    public View rootView;

    private PlayerSwitchCard switchCard;
    private DoubleClickView doubleClickView;
    private PlayerPanelHost lyricPanel;

    private View bottomContainerView;

    private long lastEventTime;
    private View.OnClickListener clickListener, clickListener2;
    private LyricFailLayout.Listener lyricFailListener;
    private ImageButton actionButton;
    private LyricHeaderMessage lyricManager;
    private FragmentHandler mainHandler;
    private QueueHandler lyricHandler;
    private PlayerController playerController;
    private ArrayList<AuthorBaseInfo> authorInfoList;
    private KGNewLyricView lyricView;
    private String avatarPath = null;
    private LyricSelectView lyricSelectView;
    private boolean isPaused2 = false;
    private boolean isLyricShown = false;
    private boolean isLyricEnabled = true;

    private boolean canShowPrevToast = true;
    private boolean isActivityVisible = true;

    Intent launchIntent;
    com.zaltatro.android.app.player.PlayerEventListener playerController2;

    private boolean isCommentOpened = false;
    private boolean hasLyricHeader = false;
    private boolean hasShownShare = false;

    private boolean isOriginLanguage = true;
    private String currentHash = null;
    private String extraInfo = "";
    /**
     * Language the lyric selector is kept on. It starts at Origin and decides the
     * "curLanguageIsOrigin" extra.
     */
    private LyricLanguage lyricType = LyricLanguage.Origin;

    /**
     * Combined name string that startSelectLyricActivity splits into singer and song name. When it
     * is empty, both are sent as empty strings.
     */
    private String currentHash2 = "";

    private View accompanimentRedDotLayout;
    public ImageView rightImage;

    private String currentFragmentPath = null;

    private void refreshLyricHeader() {
        String hash = PlaybackServiceUtil.getCurrentSongHash();
        // Without a current song hash there is nothing to look up, and the header is left as it
        // was.
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        LyricListBean bean = LyricDao.queryByHash(hash);
        // A bean with at least one author is required, so get(0) on the single-author path always
        // has an element. A missing or author-less record removes the header.
        if (!isLyricEmpty(bean)) {
            int slidingViewHeight = lyricPanel.getLyricContainer().getSlideLyricViewHeight();
            if (lyricManager == null) {
                lyricManager = createLyricHeader(slidingViewHeight, bean);
            } else {
                int authorCount = bean.getAuthors().size();
                boolean isGroup = authorCount > 1;
                String lyricByAuthor;
                if (isGroup) {
                    // With more than one author only the count is shown, e.g. three authors give "
                    // (3人)".
                    lyricByAuthor = " (" + authorCount + "人)";
                } else {
                    String onlyName = ((LyricAuthorBean) bean.getAuthors().get(0)).getName();
                    lyricByAuthor = ellipsizeSongTitle(lyricManager.getPaint(), onlyName);
                }
                // The header sits above the centre of the sliding lyric view. slidingViewHeight /
                // 2 is integer division and the float result is truncated. Example: height 1000,
                // line height 40 and 35dp = 105px give 500 - 80 - 105 = 315, applied as -315.
                int offsetY = (int) (slidingViewHeight / 2 - lyricManager.getLineHeight() * 2.0F
                        - DensityUtil.dip2px(getContext(), 35.0F));

                lyricManager.setOffsetY(-offsetY);
                lyricManager.setGroup(isGroup);
                lyricManager.setText(lyricByAuthor);
            }
            lyricPanel.getLyricContainer().setLyricHeadererMessage(lyricManager);
            lyricPanel.getLyricContainer().setLyricHeaderClickListener(new EventLyricView.OnHeaderClickListener() {
                @Override
                public void onClick() {
                }
            });
        } else {
            lyricPanel.getLyricContainer().setLyricHeadererMessage(null);
        }
    }

    // Fits the author name into the screen width left beside the "歌词制作" label.
    private String ellipsizeSongTitle(TextPaint paint, String author) {
        String btnText = "歌词制作";
        int imgWidth = ScreenUtil.dip2px(getApplicationContext(), 7.0F);
        float spaceWidth = Layout.getDesiredWidth(btnText, paint);
        // Width left for the name is the screen width minus 40dp on each side, the label's text
        // width and 7dp. Example: at 1080px and density 3 with a 120px label, 1080 - 240 - 120 -
        // 21 = 699px.
        float authorWidth = ScreenUtil.getScreenWidth(getApplicationContext())
                - ScreenUtil.dip2px(getApplicationContext(), 40.0F) * 2 - spaceWidth - imgWidth;
        return TextUtils.ellipsize(author, paint, authorWidth, TextUtils.TruncateAt.END).toString();
    }

    private LyricHeaderMessage createLyricHeader(int height, LyricListBean bean) {
        TextPaint artistPageTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        artistPageTextPaint.setColor(Color.WHITE);
        artistPageTextPaint.setTextSize(DensityUtil.dip2px(getContext(), 12.0F));

        int spaceWidth = DensityUtil.dip2px(getContext(), 3.0F);
        int imgWidth = DensityUtil.dip2px(getContext(), 1.0F);
        int leftMargin = DensityUtil.dip2px(getContext(), 5.0F);
        int topMargin = DensityUtil.dip2px(getContext(), 7.0F);

        int authorCount = bean.getAuthors().size();
        boolean isGroup = authorCount > 1;
        String title;
        if (isGroup) {
            title = " (" + authorCount + "人)";
        } else {
            title = ((LyricAuthorBean) bean.getAuthors().get(0)).getName();
        }
        LyricHeaderMessage manager = new LyricHeaderMessage(title, 0, artistPageTextPaint,
                leftMargin, topMargin, isGroup, spaceWidth, imgWidth);
        // Same placement rule as the update path in refreshLyricHeader; the two must stay in step
        // or the header will jump when it is refreshed.
        int offsetY = (int) (height / 2 - manager.getLineHeight() * 2.0F - DensityUtil.dip2px(getContext(), 35.0F));
        offsetY = -offsetY;
        manager.setOffsetY(offsetY);
        return manager;
    }

    /**
     * Treats a null record, a null author list and an empty author list all as "no header".
     */
    private boolean isLyricEmpty(LyricListBean bean) {
        if (bean == null) {
            return true;
        }
        boolean result = bean.getAuthors() == null || bean.getAuthors().size() == 0;
        return result;
    }

    public void setPlayerPanelLocked(boolean isLocked) {
        PlayerDomainConfig.getInstance().setEnabled(!isLocked);
    }

    private void refreshLyricLanguage(boolean isLayoutAgain) {
        // The selector is kept on the stored language even when it is not shown.
        if (lyricSelectView != null && lyricType != lyricSelectView.getLanguage()) {
            lyricSelectView.setLanguage(lyricType);
        }
        View lyricView = getMainLyricView();
        LyricSelectView newSelectView = null;
        // The language selector is offered only on a requested relayout, in page mode 1, for a
        // NewLyricView with more than one usable language. In every other case null is passed and
        // the selector is hidden.
        if (lyricView != null && isLayoutAgain && PlayerState.pageMode == 1) {
            if (lyricView instanceof NewLyricView) {
                NewLyricView newLyricView = (NewLyricView) getMainLyricView();
                try {
                    setLyricLanguageList(newLyricView.getCanUseType());
                    if (newLyricView.getCanUseType().size() > 1) {
                        newSelectView = lyricSelectView;
                        loadLyricFlags();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setLyricSelectVisibility(newSelectView);
    }

    public void setPlayerMode(@PlayerMode String mode) {
        // Null and invalid modes are ignored rather than passed to the controller.
        if (mode != null) {
            if (PlayerState.isValidMode(mode)) {
                playerController.switchMode(mode);
            }
        }

    }

    private void updateLyricDefaultMsg(boolean isDownloading) {
        // The mini view gets the message only if it is a LyricView. The main lyricView field is
        // updated unconditionally, so it must be set before this runs.
        if (getMiniLyricView() != null) {
            if (getMiniLyricView() instanceof LyricView) {
                ((LyricView) getMiniLyricView()).setDefaultMsg(isDownloading
                        ? getResources().getString(com.zaltatro.viper.R.string.kg_playingbar_default_loading_lrc)
                        : getResources().getString(com.zaltatro.viper.R.string.kugou_slogan));
            }
        }
        lyricView.setDefaultMsg(isDownloading
                ? getResources().getString(com.zaltatro.viper.R.string.kg_playingbar_default_loading_lrc)
                : getResources().getString(com.zaltatro.viper.R.string.kugou_slogan));
    }

    private void showPlayModeMenu() {
        PlayModeMenu menu = new PlayModeMenu(getContext());
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchPlayMode(position);
            }
        });
        // The menu opens with the current mode's ordinal selected, matching the index mapping in
        // switchPlayMode.
        menu.show(PlayerState.getViewMode().ordinal());

    }

    private void switchPlayMode(int position) {
        PlayerViewMode originMode = PlayerState.getViewMode();
        // The menu position is used as an index into PlayerViewMode.values(), so the menu rows
        // must follow the enum order. A position outside that range throws.
        PlayerViewMode targetMode =
                ViewModeHelper.fromValue(PlayerViewMode.values()[position].value);
        // Choosing the mode already active does nothing, so no settings are written and no event
        // is posted.
        if (originMode == targetMode) {
            return;
        }
        final boolean isKuqunPlayer = "KuqunMode".equals(PlayerViewUtil.getInstance().mode);
        // In Kuqun mode the run-mode card is left alone and the last view mode is not stored.
        if (!isKuqunPlayer) {
            // Leaving Run and entering Run cannot happen in the same call, because equal modes
            // returned earlier.
            if (originMode == PlayerViewMode.Run) {
                switchCard.exitRunMode();
            } else if (targetMode == PlayerViewMode.Run) {
                switchCard.enterRunMode();
                playerController.startRunMode();
            }
            // When entering Run, the mode being left is stored as the last view mode; any other
            // switch stores the new mode.
            if (targetMode == PlayerViewMode.Run) {
                QualitySettings.getInstance().setLastViewMode(originMode.value);
            } else {
                QualitySettings.getInstance().setLastViewMode(targetMode.value);
            }
        }

        StatisticsReporter reporter = new StatisticsReporter();
        // The setting and PlayerState are both updated before event 51 is posted, so listeners
        // read the new mode.
        QualitySettings.getInstance().setViewMode(targetMode);
        PlayerState.setViewMode(targetMode);
        switch (targetMode) {
            case None:
                reporter.report(EasyTraceIds.PLAYER_MODE_NONE, "播放页");
                playerController.setRunViewVisibility(View.GONE);
                break;
            case FullScreen:
                reporter.report(EasyTraceIds.PLAYER_MODE_FULLSCREEN, "播放页");
                playerController.setRunViewVisibility(View.GONE);
                break;
            case Album:
                reporter.report(EasyTraceIds.PLAYER_MODE_ALBUM, "播放页");
                playerController.setRunViewVisibility(View.GONE);
                break;
            case Run:
                hideViperTips();
                reporter.report(EasyTraceIds.PLAYER_MODE_RUN, "播放页");
                playerController.setRunViewVisibility(View.VISIBLE);
                break;
            // Modes not listed leave the run view visibility and statistics untouched.
            default:
                break;
        }
        PlayerEventBus.post(new PlayerEvent((short) 51));
    }

    public void reportLyricMatchMv() {
        String lrPos = StatisticsBuilder.create()
                .append(getSourcePath())
                .append("歌词匹配MV")
                .toString();
        LyricReporter.report(avatarPath, getCurrentFragment(), lrPos, PlaybackServiceUtil.getHashValue());
    }

    public void shareLyric() {
        if (lyricPanel != null && lyricPanel.getLyricContainer().getLyricView() != null) {
            View lyricView = lyricPanel.getLyricContainer().getLyricView();
            startSelectLyricActivity(lyricView, playerController.getLyricData(lyricView), -1);
            PlayerEventBus.post(new LyricEvent((short) 18));
            // Message 37 goes to the handler 500ms after the share screen is opened.
            mainHandler.sendEmptyMessageDelayed(37, 500L);

            // The trace is skipped when the share-lyric flag equals 1.
            if (QualitySettings.getInstance().getShareLyricFlag() != 1) {
                BackgroundServiceUtil.trace(new EasyTraceTaskHelper(getContext(),
                        EasyTraceIds.SHARE_LYRIC));
            }
        }
    }

    public void onEventMainThread(MvEvent mvEvent) {
        refreshFavState();
    }

    private void resetLyricLanguage() {
        List<LyricLanguage> list = new ArrayList<>(1);
        list.add(LyricLanguage.Origin);
        if (getMainLyricView() instanceof NewLyricView) {
            NewLyricView newLyricView = (NewLyricView) getMainLyricView();
            // Both views are narrowed to Origin only. The front view is touched only while the
            // front lyric is shown.
            newLyricView.getCanUseType().clear();
            newLyricView.getCanUseType().addAll(list);
        }
        if (lyricPanel.isFrontLyricShown()) {
            lyricView.getCanUseType().clear();
            lyricView.getCanUseType().addAll(list);
        }
        setLyricLanguageList(list);
    }

    private void sendFuncShowEvent() {
        PlayerEventBus.post(new PlayerFuncEvent((short) 4));
    }

    private LyricData getLyricDataFromView(View view) {
        LyricData lyricData = null;
        // A null view, or a view that is neither lyric view type, yields null.
        if (view == null) {
            return null;
        }
        if (view instanceof NewLyricView) {
            lyricData = ((NewLyricView) view).getLyricData();

        } else if (view instanceof LyricView) {
            lyricData = ((LyricView) view).getLyricData();
        }

        return lyricData;
    }

    private void startSelectLyricActivity(View lyricView, LyricData lyricData, int rowIndex) {
        // A lyric that has been neither reviewed nor made official is refused with a toast. The
        // lyric view is redrawn and nothing is launched.
        if (!canShareLyric()) {
            ToastUtil.show(getContext(), "未审核歌词不能分享");
            lyricPanel.getLyricContainer()
                    .getLyricView()
                    .invalidate();
            return;
        }
        launchIntent = new Intent(getContext(), SelectLyricActivity.class);
        // Without lyric data no activity is started and no toast is shown.
        if (lyricData != null) {
            int currentRow = lyricData.getCurrentRow();
            // For the older LyricView no row is preselected: the clicked row becomes -1 and the
            // current row 0.
            if (lyricView instanceof LyricView) {
                rowIndex = -1;
                currentRow = 0;
            }
            launchIntent.putExtra("currentRow", currentRow);
            if (lyricData.getLyricType() == 1) {
                launchIntent.putExtra("sharelrc", true);
            }
            launchIntent.putExtra("ClickedRowIndex", rowIndex);
            launchIntent.putExtra("curLanguageIsOrigin", lyricType == LyricLanguage.Origin);
            if (!TextUtils.isEmpty(currentHash2)) {
                // splitSongName's first part is sent as the singer and its second part as the song
                // name. A blank singer or "未知歌手" becomes an empty string.
                String sname = BackgroundServiceUtil.splitSongName(currentHash2)[0];
                String hname = BackgroundServiceUtil.splitSongName(currentHash2)[1];
                launchIntent.putExtra("SongName", hname);
                if (!TextUtils.isEmpty(sname) && !"未知歌手".equals(sname)) {
                    launchIntent.putExtra("SingerName", sname);
                } else {
                    launchIntent.putExtra("SingerName", "");
                }
            } else {
                launchIntent.putExtra("SongName", "");
                launchIntent.putExtra("SingerName", "");
            }
            String file = PlaybackServiceUtil.getFileName();
            launchIntent.putExtra("Filename", file);
            launchIntent.putExtra("HashValue", PlaybackServiceUtil.getHashValue());
            launchIntent.putExtra("duration", PlaybackServiceUtil.getDuration());
            String picturePath = PlaybackServiceUtil.getSingerPicturePath();
            // A missing picture only triggers an avatar request; the empty path is still put into
            // the intent.
            if (TextUtils.isEmpty(picturePath)) {
                AvatarManager.getInstance().requestAvatar(false, null);
            }
            launchIntent.putExtra("SingerPicture", picturePath);

            // list refers to the authorInfoList field itself, so the removals below change that
            // field permanently.
            ArrayList<AuthorBaseInfo> list = authorInfoList;
            List<Integer> ids = null;
            if (list != null) {
                KGFile kgfile = PlaybackServiceUtil.getCurrentKGFile();
                if (kgfile != null) {
                    ids = AvatarUtil.getAuthorIds(kgfile.getMixId(), 0L,
                            kgfile.getFileHash(), kgfile.getAlbumId());
                }
                // Drop authors that do not belong to the current song
                for (Iterator<AuthorBaseInfo> it = list.iterator(); it.hasNext(); ) {
                    AuthorBaseInfo idStr = it.next();
                    // When the author ids cannot be obtained, nothing is filtered out.
                    if (ids != null && !ids.contains(idStr.authorId)) {
                        it.remove();
                    }
                }
            }

            // If no author is left, one entry is built per author id, each with the current singer
            // name. The ids are fetched at most once, and an empty list is sent when no ids exist.
            if (list == null || list.size() == 0) {
                list = new ArrayList<>();
                if (ids == null) {
                    KGFile kgfile = PlaybackServiceUtil.getCurrentKGFile();
                    if (kgfile != null) {
                        ids = AvatarUtil.getAuthorIds(kgfile.getMixId(), 0L,
                                kgfile.getFileHash(), kgfile.getAlbumId());
                    }
                }
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        AuthorBaseInfo authorBaseInfo = new AuthorBaseInfo();
                        authorBaseInfo.authorId = ids.get(i);
                        authorBaseInfo.authorName = PlaybackServiceUtil.getSingerName();
                        list.add(authorBaseInfo);
                    }
                }
            }

            launchIntent.putParcelableArrayListExtra("author_info", list);

            startActivity(launchIntent);
            // The share guide is hidden and the share is recorded only after the activity has
            // actually been started.
            hideShareLyricGuide(true);
            QualitySettings.getInstance().markLyricShared();
        }

    }


    /**
     * Sharing is allowed when there is no current hash or no stored lyric record. Otherwise the
     * record must be reviewed or official.
     */
    private boolean canShareLyric() {
        String hash = PlaybackServiceUtil.getCurrentSongHash();
        if (TextUtils.isEmpty(hash)) {
            return true;
        }
        LyricListBean bean = LyricDao.queryByHash(hash);
        if (bean == null) {
            return true;
        }
        return bean.isReviewed() || bean.isOfficial();
    }

    private void exitSimilarChannel() {
        String similar = getContext().getResources().getString(com.zaltatro.viper.R.string.player_menu_song_similar);
        if (PlaybackServiceUtil.isPlayingChannel()) {
            //离开相似频道
            Channel channel = PlaybackServiceUtil.getCurrentChannel();
            // Only a channel whose name equals the "similar songs" string is left. Event 7 carries
            // the resource id of the exit message.
            if (channel != null && channel.getName().equals(similar)) {
                BackgroundServiceUtil.trace(new EasyTraceTaskHelper(getActivity(),
                        EasyTraceIds.EXIT_SIMILAR));
                playerController.exitSimilarChannel();
                PlayerEventBus.post(
                        new PlayerEvent((short) 7,
                                Integer.valueOf(com.zaltatro.viper.R.string.player_menu_song_exit_similar)));
            }
        }
    }

    public View getMainLyricView() {
        if (lyricPanel != null && lyricPanel.getLyricContainer() != null) {
            // A side effect is that bottomContainerView always holds the last lyric view fetched,
            // main or mini.
            bottomContainerView = lyricPanel.getLyricContainer().getLyricView();
            return bottomContainerView;
        }
        return null;
    }

    public View getSlideLyricView() {
        if (lyricPanel != null && lyricPanel.getLyricContainer() != null) {
            return lyricPanel.getLyricContainer().getSlideLyricView();
        }
        return null;
    }

    public View getMiniLyricView() {
        if (lyricPanel != null && lyricPanel.getLyricContainer() != null) {
            bottomContainerView = lyricPanel.getLyricContainer().getMiniLyricView();
            return bottomContainerView;
        }
        return null;
    }

    public boolean isLyricShowing() {
        if (null == lyricPanel) {
            return false;
        }
        return lyricPanel.isLyricShowing();
    }

    public LyricData getMiniLyricData() {
        return getLyricDataFromView(getMiniLyricView());
    }

    public LyricData getSlideLyricData() {
        return getLyricDataFromView(getSlideLyricView());
    }

    void requestAlbumPull() {
        if (getSecondaryWorkHandler() == null)
            return;
        // Removing before sending leaves at most one pending message 3, so repeated requests
        // collapse into one.
        getAvatarHandler().removeMessages(3);
        getAvatarHandler().sendEmptyMessage(3);

        QualitySettings.getInstance().setAlbumPulled(true);
    }

    private void updateSongInfo(KGFile file) {
        if (file == null) {
            getTopFuncView().setSongInfoVisible(View.GONE);
            return;
        }
        KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurrentMusicWrapper();
        // Source types 1 and 2 hide the whole top view, and the song info fields keep their old
        // text.
        if (currentMusic != null && (currentMusic.getSourceType() == 2 || currentMusic.getSourceType() == 1)) {
            getTopFuncView().setVisibility(View.GONE);
            return;
        } else {
            getTopFuncView().setVisibility(View.VISIBLE);
        }
        AudioInfo info = ViperUtils.getAudioInfo(file, PlaybackServiceUtil.getPlayingQuality());

        int bitRate = info.getBitRate();
        int sampleRate = info.getSampleRate();
        int sampleFormat = info.getSampleBits();
        String extName = info.getExtName();
        // An "iso" extension counts as unknown: every field reads "未知" and the song info row is
        // hidden.
        boolean unknown = "iso".equals(extName);
        // A zero bit rate shows "未知" instead of "0kbps"; otherwise e.g. 320 gives "320kbps". A
        // zero sample rate is treated the same way.
        boolean netMusic = bitRate == 0;
        String bitRateStr;
        if (netMusic || unknown) {
            bitRateStr = "未知";
        } else {
            bitRateStr = bitRate + "kbps";
        }
        String sampleRateStr;
        if (sampleRate == 0 || unknown) {
            sampleRateStr = "未知";
        } else {
            sampleRateStr = sampleRate + "kHz";
        }
        if (unknown) {
            getTopFuncView().getSampleFmt().setText("未知");
        } else {
            getTopFuncView().getSampleFmt().setText(sampleFormat + "bit");
        }
        if (unknown) {
            getTopFuncView().setSongInfoVisible(View.GONE);
        } else {
            getTopFuncView().getExtName().setText(extName);
            getTopFuncView().getSampleRate().setText(sampleRateStr);
            getTopFuncView().getBitRate().setText(bitRateStr);

            getTopFuncView().setSongInfoVisible(View.VISIBLE);
        }
        // Page mode 3 hides the top view even when the song info was just made visible.
        if (PlayerState.pageMode == 3) {
            getTopFuncView().setVisibility(View.GONE);
        } else {
            getTopFuncView().setVisibility(View.VISIBLE);
        }
    }

    private void openKuqunPage() {
        // The paused flag is cleared before the Kuqun page is opened.
        isPaused2 = false;
        KuqunHelper.openKuqun((AbsFrameworkFragment) this,
                PlaybackServiceUtil.getKuqunId());
    }

    public Bitmap getCoverBitmap() {
        Bitmap coverBitmap = null;
        try {
            coverBitmap = PlayerState.getCoverBitmap(getContext());
        } catch (OutOfMemoryError error) {
            coverBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.RGB_565);
        }
        return coverBitmap;
    }

    public void onEventMainThread(RunResultEvent event) {
        playerController.showRunResult(true);
    }

    public void onEventMainThread(FuncViewEvent event) {
        if (playerController2 != null)
            playerController2.onEvent(event);
    }

    public void onEvent(MediaStoreEvent event) {
        // Only change events trigger the message; other media store events are ignored.
        if (event.getType() == MediaStoreEvent.TYPE_CHANGED) {
            sendApmMessage();
        }
    }

    private void notifyControllerRefresh() {
        if (playerController2 != null)
            playerController2.refresh();
    }

    public void refreshListenPanel() {
        PlayerListenPanel listenPannel = getListenPanel();

        // Panel not measured yet: try again shortly
        if (listenPannel != null && listenPannel.getAutoHeight() == 0.0F && listenPannel.isShowing()) {
            // Removing the pending runnable first keeps a single retry queued. Retries repeat
            // every 300ms while the panel is showing with zero height.
            listenPannel.removeCallbacks(refreshRunnable);
            listenPannel.postDelayed(refreshRunnable, 300L);
            return;
        }

        if (PlaybackServiceUtil.isListenPart()) {
            if (listenPannel != null) {
                if (PlayerState.pageMode == 2) {
                    listenPannel.setPanelStatus(true, true);
                }
            }

            long totalDuration = PlaybackServiceUtil.getTotalDuration(false);

            HashOffset hashOffset = PlaybackServiceUtil.getHashOffset();
            if (listenPannel != null) {
                listenPannel.setPanelStatus(false, HashOffset.isInvalid(hashOffset));
            }

            // The range is given as fractions of the total duration, so the offsets and the
            // duration must use the same unit. Example: 30000 to 60000 of 240000 gives 0.125 to
            // 0.25. A null offset or a non-positive total clears the range and avoids dividing by
            // zero.
            if (hashOffset == null || totalDuration <= 0L)
                getCtrlFuncView().setListenRange(0.0F, 0.0F);
            else
                getCtrlFuncView().setListenRange(hashOffset.getStart() * 1f / totalDuration, hashOffset.getEnd()
                        * 1f / totalDuration);
        } else {
            if (listenPannel != null) {
                listenPannel.setPanelStatus(false, true);
            }
            getCtrlFuncView().setListenRange(0.0F, 0.0F);
            if (DebugLog.isDebug) DebugLog.e("listen_part_log_playpage", "updataMusicpackAdvancePrompt  "
                    + "setPanelStatus false");
        }
    }

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // The panel is checked again because it may be gone by the time the delayed retry
            // runs.
            if (getListenPanel() != null)
                refreshListenPanel();
        }
    };
}
