/*
 * Shows a bottom-sheet dialog with the details of one song: title, artist, album, publish year,
 * tempo, format, quality, size, bitrate, sample rate, channels, bit depth, save path and source.
 * Callers set the song with setFile (and optionally setLocalMusic) before showing it, because
 * onCreate runs bindSongInfo, which reads that state. bindSongInfo wires the views and message
 * handlers, fills the display strings from the local-file or network-song branch, and then turns
 * them into the seven detail lines. Album and publish data are found later, on a work-looper
 * handler and in RxJava io tasks, and are posted back to a main-thread handler. setFile also
 * starts an RxJava check for an uploader entry, and dismiss unsubscribes the pending Rx work.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.dialog.SongInfoOptionHelper;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.player.SongExponentsDialog;
import com.zaltatro.android.app.player.cover.PlayerInfoCache;
import com.zaltatro.android.app.player.report.LyricReport;
import com.zaltatro.android.app.userfeedback.ReportIllContentActivity;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicAlbumMatcher;
import com.zaltatro.android.mymusic.playlist.HistoryListFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.AbsNetSongListFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.ugc.protocol.UgcUploaderProtocol;
import com.zaltatro.android.ugc.songdetail.UgcUploaderFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CachePaths;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.playlist.PlaylistDialog;
import com.zaltatro.common.dialog8.popdialogs.InputDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.FilePlayDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImageView;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.avatar.db.AvatarDbHelper;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.AlbumInfoDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.singer.AlbumInfoLoader;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fills in the layout hooks of PlaylistDialog: initLayout supplies the title bar,
 * createContentViews the body, and getOptionRowLayout and getLayoutRes the resources. Most fields
 * are display strings or views that bindViews binds once per dialog.
 */
public class SongInfoDialog extends PlaylistDialog {
    SkinBasicIconImageView forwardIcon1;
    SkinBasicIconImageView forwardIcon2;
    SkinBasicIconImageView exponentsIcon;
    /**
     * Display strings from savePath through songName are written by bindLocalSongInfo,
     * bindNetSongInfo or setExtraInfoVisible and read by bindSongInfo. A string left null or empty
     * hides the matching part of its detail line.
     */
    String savePath;
    /**
     * Filled from the file or song in bindViews. checkUgcUpload may fill it on an io thread when
     * it is blank, and the uploader row's click handler reads it.
     */
    String songHash;
    String fileFormat;
    View contentView;
    View titleBarView;
    private AbsBaseActivity activity;
    String audioQuality;
    String fileSize;
    String duration;
    String bitrate;
    String sampleRate;
    String channels;
    String bitDepth;
    String publishDate;
    String playCount;
    String songName;
    private View exponentsLayout;
    private View sizeLayoutLine;
    private View bitrateTipsLine;
    TextView editButton;
    private OnDismissCallback callback;
    private TextView publishDateView;
    private ViewGroup songInfoDetailLayout;
    private ViewGroup publishInfoLayout;
    private ViewGroup audioTempleLayout;
    private TextView audioTempleTextView;
    /**
     * Caches the singer id looked up from the avatar database; 0 means no id has been found yet,
     * so the lookup repeats on each click until it returns a positive id.
     */
    private int singerIdCache = 0;
    private TextView formatView;
    private TextView sizeView;
    private TextView durationView;
    private TextView channelView;
    private TextView bitrateView;
    private TextView bitrateTipsView;
    private TextView artistNameView;
    private TextView albumNameView;
    private LinearLayout addTimeLayout;
    private LinearLayout playCountLayout;
    private TextView addTimeView;
    private TextView playCountView;
    private LinearLayout savePathLayout;
    private LinearLayout sizeLayout;
    private View artistLayout;
    private View albumLayout;
    private int quality = -1;
    private boolean isLoading = false;
    /**
     * Both flags start false. When set, bindLocalSongInfo uses them to replace the computed
     * quality code (playback service quality, or the file's own quality for unscanned files) and
     * to keep the format and bitrate lines.
     */
    private boolean useOriginalQuality;
    private boolean useServiceQuality;
    private ViewGroup ugcCheckLayout;
    private ViewGroup copyrightLayout;
    InputMethodManager inputMethodManager;
    private Subscription ugcSubscription;
    private Subscription albumSubscription;
    private Subscription extraSubscription;
    private SingerDetailLoader singerTask;
    private boolean canEdit;
    private ImageView tempoIcon;
    private Drawable arrowDrawable;
    private LocalMusic localMusic;
    private DelegateFragment delegate = null;
    /**
     * Modes are read as bit sets in part: bindSongInfo tests only FLAG_EDITABLE (0x1000 = 4096).
     * MODE_INFO (0) and MODE_REPORT_CONTENT (2000, below 4096) both have that bit clear, so
     * neither shows the edit button or the extra rows.
     */
    public static int MODE_INFO = 0;
    public static int MODE_REPORT_CONTENT = 2000;
    private static int FLAG_EDITABLE = 0x00001000;

    /**
     * 3 | 0x1000 gives 0x1003 (4099), which has the editable bit set and so turns on the edit
     * button, add time and play count.
     */
    public static int MODE_EDITABLE_ALL = 3 | FLAG_EDITABLE;

    private int mode = 0;

    private int selectedIndex = -1;

    /**
     * Compared with "NAS" in bindLocalSongInfo. That value forces the file's own size, bitrate and
     * quality to be used and keeps the file's extension as the format.
     */
    private String source;

    /**
     * The delegate's context is used both as the dialog context and as the owning activity. The
     * delegate supplies the work looper, the toasts and fragment navigation.
     */
    public SongInfoDialog(DelegateFragment delegate, int mode) {
        super(delegate.getContext());
        this.context = delegate.getContext();
        this.activity = delegate.getContext();
        this.delegate = delegate;
        this.mode = mode;
    }

    public SongInfoDialog(DelegateFragment delegate, String source, int mode) {
        super(delegate.getContext());
        this.context = delegate.getContext();
        this.activity = delegate.getContext();
        this.delegate = delegate;
        this.source = source;
        this.mode = mode;
    }

    /** From an activity that hosts no page: the activity is the dialog's context and owner. */
    public SongInfoDialog(AbsBaseActivity activity, String source, int mode) {
        // delegate stays null with this constructor, so the work handler uses the activity's work
        // looper and an artist click takes the broadcast-and-finish branch instead of opening a
        // fragment.
        super(activity);
        this.context = activity;
        this.activity = activity;
        this.source = source;
        this.mode = mode;
    }

    public void setEditable(boolean editable) {
        this.canEdit = editable;
    }

    public SongInfoDialog(DelegateFragment delegate) {
        // Defaults the mode to 0, i.e. MODE_INFO: no edit button and no report option.
        this(delegate, 0);
    }

    private final int kind = 1;
    /**
     * Starts null. bindSongInfo takes the network-song branch only when file is null, and that
     * branch reads song.
     */
    private KGSong song = null;
    private KGFile file;

    /**
     * Must be called before the dialog is created, since bindSongInfo picks the local branch by
     * testing file. Starting checkUgcUpload here begins the uploader lookup early, on an io
     * thread.
     */
    public void setFile(KGFile file) {
        this.file = file;
        checkUgcUpload(file);
    }

    /**
     * The entry is initialised once if it reports needsInit. renameSong uses this stored instance
     * when it derives names from the file path instead of from user input.
     */
    public void setLocalMusic(LocalMusic localMusic) {
        this.localMusic = localMusic;
        if (this.localMusic.needsInit()) {
            this.localMusic.init();
        }
    }

    public void setCallback(OnDismissCallback callback) {
        this.callback = callback;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        bindSongInfo();
    }

    @Override
    protected View initLayout() {
        // The inflated title bar stands in for the default header. titleView is captured here, and
        // setTitleText and reportIllContent later rely on it being non-null.
        titleBarView = getLayoutInflater().inflate(R.layout.comm_bottom_songinfo_dialog_title_layout, null);
        titleView = (TextView) titleBarView.findViewById(R.id.common_botton_dialog_titleview);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTypeface(null, Typeface.NORMAL);
        editButton = (TextView) titleBarView.findViewById(R.id.tv_song_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog is built first, using the file and context fields, and then this
                // dialog is dismissed; the edit flow keeps working from those fields after the
                // dismiss.
                showEditDialog();
                dismiss();
            }
        });
        return titleBarView;
    }

    @Override
    protected View[] createContentViews() {
        // contentView is kept in a field because bindViews looks up most of the detail views
        // through it, not through the dialog.
        contentView = getLayoutInflater().inflate(R.layout.new_dialog_show_song_info_activity, null);
        return new View[]{contentView};
    }

    /**
     * Order matters here. bindViews must run first, because it creates the handlers and the views.
     * Then the local or network branch fills the display strings, and only after that are the
     * detail lines built from those strings.
     */
    private void bindSongInfo() {
        bindViews();

        if (file != null)
            bindLocalSongInfo();
        else
            bindNetSongInfo();


        if ((mode & FLAG_EDITABLE) != 0) {
            setEditButtonVisible(true);
            setExtraInfoVisible(true);
        } else {
            setEditButtonVisible(false);
            setExtraInfoVisible(false);
        }

        // The album row stays inert and shows the unknown-album placeholder until setAlbumInfo
        // receives an entity with a real album name.
        albumLayout.setClickable(false);

        KuqunUtils.startTimer("dbg_song");
        albumNameView.setText("专辑: 未知专辑");

        forwardIcon2.setVisibility(View.GONE);
        // Starts the album lookup on the work looper. Results come back as MESSAGE_SET_ALBUM on
        // uiHandler or through loadAlbumInfo, so the album row fills in after the dialog is
        // already visible.
        workHandler.sendEmptyMessage(MESSAGE_GET_LOCAL_ALBUM);
        DebugLog.d("dbg_song_info", "GET_LOCAL_ALBUM");

        boolean isCloudSong = SpecialSongHelper.isCueTrackPlaying();
        detailLine1.setText(buildPlayTimeText(duration, fileSize));
        detailLine2.setText(buildFormatText(fileFormat, audioQuality, isCloudSong));
        if (TextUtils.isEmpty(buildBitrateText(bitrate, sampleRate)) || isCloudSong) {
            detailLine3.setVisibility(View.GONE);
        } else {
            detailLine3.setText(buildBitrateText(bitrate, sampleRate));
            detailLine3.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(buildChannelText(channels, bitDepth)) || isCloudSong) {
            detailLine4.setVisibility(View.GONE);
        } else {
            detailLine4.setText(buildChannelText(channels, bitDepth));
            detailLine4.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(buildAddTimeText(publishDate))) {
            detailLine5.setVisibility(View.GONE);
        } else {
            detailLine5.setText(buildAddTimeText(publishDate));
            detailLine5.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(buildSavePathText(savePath))) {
            detailLine6.setVisibility(View.GONE);
        } else {
            detailLine6.setText(buildSavePathText(savePath));
            detailLine6.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(buildSourceText(savePath))) {
            detailLine7.setVisibility(View.GONE);
        } else {
            if (SpecialSongHelper.isCueTrackPlaying()) {
                detailLine7.setText("歌曲来源 : 百度云盘");
            } else if (file.isExternalImport()) {
                detailLine7.setText("歌曲来源 : 外部导入");
            } else if (file.getSourceType() == 22) {
                detailLine7.setText("歌曲来源 : 外部导入");
            } else {
                detailLine7.setText(buildSourceText(savePath));
            }
            detailLine7.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 修改音乐文件的名字
     *
     * @param songName   修改后的歌曲名字
     * @param singerName 修改后的歌手名字
     */
    private void renameSong(KGFile s, String songName, String singerName, boolean refreshMedia) {

        if (refreshMedia) {
            // Example: an empty song name sends MESSAGE_EMPTY_EDIT with obj 1, and uiHandler shows
            // the song-name toast; obj 2 selects the singer-name toast. removeMessages drops an
            // earlier pending warning so only one toast is queued.
            if (TextUtils.isEmpty(songName)) {
                uiHandler.removeMessages(MESSAGE_EMPTY_EDIT);
                uiHandler.obtainMessage(MESSAGE_EMPTY_EDIT, 1).sendToTarget();
                return;
            } else if (TextUtils.isEmpty(singerName)) {
                uiHandler.removeMessages(MESSAGE_EMPTY_EDIT);
                uiHandler.obtainMessage(MESSAGE_EMPTY_EDIT, 2).sendToTarget();
                return;
            }
        }

        // If neither name changed, success is reported without any database write or broadcast.
        if (refreshMedia && songName.equals(s.getSongName()) && singerName.equals(s.getSingerName())) {
            uiHandler.sendEmptyMessage(MESSAGE_RENAME_SUCCESS);
            return;
        }

        // Marks the library entry as modified and not synced, so the change is kept apart from the
        // synced state. A user edit looks the entry up by file id; the path-derived case uses the
        // instance given to setLocalMusic.
        if (refreshMedia) {
            LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(s.getFileId());
            if (localMusic != null) {
                localMusic.setSynced(false);
                localMusic.setModified(true);
                LocalMusicDao.update(localMusic);
            }
        } else {
            if (this.localMusic != null) {
                this.localMusic.setSynced(false);
                this.localMusic.setModified(true);
                LocalMusicDao.update(this.localMusic);
            }
        }

        String songSinger = null;
        if (refreshMedia) {
            songSinger = singerName + " - " + songName;
            s.setDisplayName(songSinger);
            s.setSingerName(singerName);
            s.setSongName(songName);
        } else {
            // The file's base name is split by getAllHosts; index 0 is taken as the singer and
            // index 1 as the song. The display name becomes "singer - song".
            songSinger = FileUtils.getBaseName(s.getFilePath());
            String[] cacheSongName = BackgroundServiceUtil.getAllHosts(songSinger);
            s.setDisplayName(cacheSongName[0] + " - " + cacheSongName[1]);
            s.setSingerName(cacheSongName[0]);
            s.setSongName(cacheSongName[1]);
        }
        // Short and full pinyin, and their digit forms, are rebuilt for singer, song and display
        // name so every search key follows the new text. splitPinyin gives the full form at index 0
        // and the short form (initials) at index 1.
        String[] keyword = TextConvertUtils.splitPinyin(singerName);
        // shouzimu holds the keypad digits of the short form and quanpin those of the full form;
        // both are stored beside the letter forms for the singer.
        String shouzimu = TextConvertUtils.toKeypadDigits(keyword[1].toCharArray());
        String quanpin = TextConvertUtils.toKeypadDigits(keyword[0].toCharArray());
        s.setSingerPinyinShort(keyword[1]);
        s.setSingerPinyinFull(keyword[0]);
        s.setSingerDigitsShort(shouzimu);
        s.setSingerDigitsFull(quanpin);


        keyword = TextConvertUtils.splitPinyin(songName);
        s.setSongPinyinShort(keyword[1]);
        s.setSongPinyinFull(keyword[0]);
        s.setSongDigitsShort(TextConvertUtils.toKeypadDigits(keyword[1].toCharArray()));
        s.setSongDigitsFull(TextConvertUtils.toKeypadDigits(keyword[0].toCharArray()));

        // The display-name keys come from songSinger: "singer - song" after a user edit, or the
        // raw base name in the path-derived case.
        keyword = TextConvertUtils.splitPinyin(songSinger);
        s.setDisplayPinyinShort(keyword[1]);
        s.setDisplayPinyinFull(keyword[0]);
        s.setDisplayDigitsShort(TextConvertUtils.toKeypadDigits(keyword[1].toCharArray()));
        s.setDisplayDigitsFull(TextConvertUtils.toKeypadDigits(keyword[0].toCharArray()));

        // Only a successful database update saves the start time under the new display name and
        // broadcasts it with the file id, then sends the scan-over broadcast so listeners refresh.
        // A failed update sends only the failure toast.
        if (KGFileDao.updateFileFields(s)) {
            PlaybackServiceUtil.saveStartTime(s.getFileId(), s.getDisplayName());
            Intent intent = new Intent("com.zaltatro.viper.song.change.name.success");
            intent.putExtra("_id", s.getFileId());
            intent.putExtra("musicname", s.getDisplayName());
            BroadcastUtils.send(intent);
            Intent in = new Intent("com.zaltatro.viper.scan_over");
            BroadcastUtils.send(in);

            uiHandler.sendEmptyMessage(MESSAGE_RENAME_SUCCESS);
        } else {
            uiHandler.sendEmptyMessage(MESSAGE_RENAME_FAILED);
        }
    }

    @Override
    public void addOption(DialogOption opt) {
        super.addOption(opt);
    }

    private void bindViews() {
        // Called from bindSongInfo during onCreate, after the layout exists. Besides finding
        // views, it sets up the option listener, the name fields and both handlers, which later
        // steps depend on.
        songInfoDetailLayout = (ViewGroup) findViewById(R.id.song_info_detail_layout);
        publishInfoLayout = (ViewGroup) findViewById(R.id.publish_info);
        audioTempleLayout = (ViewGroup) findViewById(R.id.audio_temple);
        ugcCheckLayout = (ViewGroup) findViewById(R.id.ugc_check_user_data_layout);
        ugcCheckLayout.setVisibility(View.GONE);
        ugcCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the uploader page for the current hash with type 1. songHash is read at
                // click time, so a value filled in later by checkUgcUpload is the one used.
                Bundle bundle = new Bundle(1);
                bundle.putString(UgcUploaderFragment.KEY_HASH, songHash);
                bundle.putInt("type", 1);
                delegate.startFragment(UgcUploaderFragment.class, bundle);
                dismiss();
            }
        });

        copyrightLayout = (ViewGroup) findViewById(R.id.copyright_complaint_layout);
        copyrightLayout.setVisibility(View.GONE);
        copyrightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "http://m.musicapp.example/copyright.html?type=1");
                bundle.putString("web_title", "版权申诉");
                delegate.startFragment(KGImmersionWebFragment.class, bundle);
                dismiss();
            }
        });
        publishDateView = (TextView) findViewById(R.id.song_info_textview_publish_date);
        tempoIcon = (ImageView) findViewById(R.id.audio_temple_icon);
        audioTempleTextView = (TextView) findViewById(R.id.audio_temple_icon_text);

        forwardIcon1 = (SkinBasicIconImageView) findViewById(R.id.dialog_song_ingo_forward1);
        forwardIcon2 = (SkinBasicIconImageView) findViewById(R.id.dialog_song_ingo_forward2);
        exponentsIcon = (SkinBasicIconImageView) findViewById(R.id.sbiiv_song_exponents);
        arrowDrawable = getContext().getResources().getDrawable(R.drawable.arrow_toward_right);
        forwardIcon1.setIcon(arrowDrawable, SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        forwardIcon2.setIcon(arrowDrawable, SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        exponentsIcon.setIcon(arrowDrawable, SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));

        sizeLayoutLine = contentView.findViewById(R.id.song_info_size_layout_line);
        bitrateTipsLine = contentView.findViewById(R.id.song_info_bitrate_tips_line);

        detailLine1 = (TextView) contentView.findViewById(R.id.songinfo_detail1);
        detailLine2 = (TextView) contentView.findViewById(R.id.songinfo_detail2);
        detailLine3 = (TextView) contentView.findViewById(R.id.songinfo_detail3);
        detailLine4 = (TextView) contentView.findViewById(R.id.songinfo_detail4);
        detailLine5 = (TextView) contentView.findViewById(R.id.songinfo_detail5);
        detailLine6 = (TextView) contentView.findViewById(R.id.songinfo_detail6);
        detailLine7 = (TextView) contentView.findViewById(R.id.songinfo_detail7);
        formatView = (TextView) contentView.findViewById(R.id.song_info_format);
        sizeView = (TextView) contentView.findViewById(R.id.song_info_textview6);
        durationView = (TextView) contentView.findViewById(R.id.song_info_textview8);
        channelView = (TextView) contentView.findViewById(R.id.song_info_textview10);
        bitrateView = (TextView) contentView.findViewById(R.id.song_info_bitrate);
        bitrateTipsView = (TextView) contentView.findViewById(R.id.song_info_bitrate_tips);

        sizeLayout = (LinearLayout) contentView.findViewById(R.id.song_info_size_layout);
        savePathLayout = (LinearLayout) contentView.findViewById(R.id.song_info_save_path_layout);

        artistNameView = (TextView) contentView.findViewById(R.id.song_info_textview_artist_name);
        artistLayout = contentView.findViewById(R.id.artitst_info);
        exponentsLayout = contentView.findViewById(R.id.v_song_exponents);
        albumLayout = contentView.findViewById(R.id.artitst_album_info);
        albumNameView = (TextView) contentView.findViewById(R.id.song_info_textview_album_name);

        addTimeLayout = (LinearLayout) contentView.findViewById(R.id.song_info_add_time_layout);
        playCountLayout = (LinearLayout) contentView.findViewById(R.id.song_info_play_count_layout);
        addTimeView = (TextView) contentView.findViewById(R.id.song_info_add_time);
        playCountView = (TextView) contentView.findViewById(R.id.song_info_play_count);

        // Only report mode adds this text item. The listener below treats option id 0 as the
        // report entry in that mode, and as an option for SongInfoOptionHelper in any other mode.
        if (mode == MODE_REPORT_CONTENT) {
            addTextItem("举报不良内容");
        }
        setNegativeText("关闭");

        setDialogListener(new DialogListener() {
            @Override
            public void onOptionClick(DialogOption opt) {
                if (opt.getId() == 0) {
                    if (mode == MODE_REPORT_CONTENT)
                        reportIllContent();
                    else
                        SongInfoOptionHelper.handleOption(context, file);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
        // Name and hash come from the file when one was set, otherwise from the song. These fields
        // feed the artist click state and the uploader and lyric-report hash checks.
        if (file != null) {
            singerName = file.getSingerName();
            songName = file.getDisplayName();
            songHash = file.getHash();
        } else {
            singerName = song.getSingerName();
            songName = song.getDisplayName();
            songHash = song.getHash();
        }
        // The artist row is clickable only when the singer name is non-empty and is not the
        // unknown-singer label.
        if ("未知歌手".equals(singerName) || TextUtils.isEmpty(singerName)) {
            artistLayout.setClickable(false);
        } else {
            artistLayout.setClickable(true);
        }

        // The exponents row starts hidden but is given a click handler, so making it visible is
        // enough to let it open the purchase dialog.
        exponentsLayout.setVisibility(View.GONE);
        exponentsLayout.setClickable(true);
        exponentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchaseDialog();
            }
        });

        // The work handler runs on the delegate's work looper when there is a delegate, otherwise
        // on the activity's, so the database reads in MESSAGE_GET_LOCAL_ALBUM stay off the main
        // thread.
        workHandler = new Handler(delegate != null ? delegate.getWorkLooper() : activity.getWorkLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_GET_LOCAL_ALBUM:
                        KuqunUtils.startTimer("dbg_song_1");
                        // The library row for the file id is used first, then the download-task
                        // row. Either one supplies the album id that is matched against the album
                        // list below.
                        LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(file.getFileId());
                        if (localMusic == null) {
                            localMusic = DownloadTaskDao.queryMusicByFileId(file.getFileId());
                        }

                        songList = LocalMusicManager.albumList.getList();


                        SongEntity songEntity;
                        try {
                            // Any exception lands in the catch block: a non-numeric album id in
                            // parseLong, a null cached album (getPublishTime on null), or a
                            // publish time shorter than four characters. All of these fall back to
                            // fetching album info and publish time through the network paths.
                            songEntity = AlbumInfoDao.getAlbumById(Long.parseLong(file.getAlbumId()));
                            if (TextUtils.isEmpty(songEntity.getPublishTime())) {
                                loadPublishTime(file);
                            } else {
                                // Example: a cached publish time "2019-05-01" gives the year
                                // "2019". It is posted to the main thread because setPublishTime
                                // changes views.
                                final String publishYear = songEntity.getPublishTime().substring(0, 4);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setPublishTime(publishYear);
                                    }
                                });
                                // When the cached year is used, loadAlbumForFile is still called,
                                // and only to fetch the tempo data from the lyric report.
                                loadAlbumForFile(file);
                            }
                        } catch (Exception e) {
                            loadAlbumInfo(file);
                            loadPublishTime(file);
                            KuqunUtils.endTimer("dbg_song_1");
                            return;
                        }

                        // Scans the album list from its end and takes the first entity whose album
                        // id equals the library row's album id, parsed with default 0 and required
                        // to be above 0. arg1 = 1 lets setAlbumInfo start a network load when
                        // details are missing.
                        if (songList != null && localMusic != null) {
                            for (int i = songList.size() - 1; i >= 0; i--) {
                                if (songList.get(i).getAlbumId() == StringUtils.parseLong(localMusic.getAlbumId(), 0) && StringUtils.parseLong(localMusic.getAlbumId(), 0) > 0L) {
                                    selectedAlbum = songList.get(i);
                                    if (songEntity != null) {
                                        selectedAlbum.setPublishDate(songEntity.getPublishDate());
                                    }
                                    Message albumMsg = new Message();
                                    albumMsg.what = MESSAGE_SET_ALBUM;
                                    albumMsg.arg1 = 1;
                                    albumMsg.obj = selectedAlbum;
                                    uiHandler.sendMessage(albumMsg);

                                    return;
                                }
                            }
                        }

                        // No list match: the cached album entity itself becomes selectedAlbum and
                        // is sent with load enabled. Because the catch block has already returned
                        // on a null entity, the else branch below is reached only in theory.
                        if (songEntity != null) {
                            selectedAlbum = songEntity;
                            Message albumMsg = new Message();
                            albumMsg.what = MESSAGE_SET_ALBUM;
                            albumMsg.arg1 = 1;
                            albumMsg.obj = selectedAlbum;
                            uiHandler.sendMessage(albumMsg);
                        } else {
                            loadAlbumInfo(file);
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        // A Handler built with no looper binds to the constructing thread's looper. bindViews runs
        // from onCreate on the main thread, so all messages here update views there.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_SET_ALBUM:
                        SongEntity songEntity = (SongEntity) msg.obj;
                        setAlbumInfo(songEntity, msg.arg1 == 1);
                        break;
                    case MESSAGE_RENAME_SUCCESS:
                        delegate.showToast("修改成功");
                        break;
                    case MESSAGE_RENAME_FAILED:
                        delegate.showToast("文件重命名失败！");
                        break;
                    case MESSAGE_EMPTY_EDIT:
                        // obj carries 1 for an empty song name and 2 for an empty singer name, as
                        // sent by renameSong.
                        int code = (Integer) msg.obj;
                        delegate.showToast(code == 1 ? "歌曲名不能为空" : "歌手名不能为空");
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Message codes shared by the two handlers: code 0 is handled only by the work handler, and
     * codes 7 to 10 only by uiHandler.
     */
    private final static int MESSAGE_GET_LOCAL_ALBUM = 0;
    private final static int MESSAGE_SET_ALBUM = 7;
    private final static int MESSAGE_RENAME_SUCCESS = 8;
    private final static int MESSAGE_RENAME_FAILED = 9;
    private final static int MESSAGE_EMPTY_EDIT = 10;

    private ArrayList<SongEntity> songList;
    private SongEntity selectedAlbum;
    private Handler workHandler;
    private Handler uiHandler;
    private TextView titleView;
    private TextView detailLine1;
    private TextView detailLine2;
    private TextView detailLine3;
    private TextView detailLine4;
    private TextView detailLine5;
    private TextView detailLine6;
    private TextView detailLine7;

    /**
     * Opens a two-field editor with the song and singer names filled in and the keyboard raised.
     * Confirming runs renameSong with refreshMedia true, off the main thread.
     */
    private void showEditDialog() {
        final InputDialog inputDialog = new InputDialog(context);
        inputDialog.setTitle("修改歌曲名称");
        inputDialog.setButtonMode(2);
        inputDialog.showInputs("歌曲:", "", "歌手:", "");
        final EditText songEdit = inputDialog.releaseBlur();
        songEdit.setText(file.getSongName());
        final EditText singerEdit = inputDialog.getEditText2();
        singerEdit.setText(file.getSingerName());
        focusAndShowKeyboard(songEdit);
        inputDialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                // The rename runs on a TaskExecutor thread after a 300 ms sleep. The edit texts
                // are read and trimmed at run time, and an interrupted sleep still proceeds to the
                // rename.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (file != null) {
                            renameSong(file, songEdit.getText().toString().trim(),
                                    singerEdit.getText().toString().trim(), true);
                        }
                    }
                });


            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {

            }
        });

        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss the soft keyboard is hidden, unless the device brand matches one
                // vendor, the editor was closed by Back, or there is no activity.
                if (Build.BRAND.equalsIgnoreCase("meizu") || dismissedByBack || activity == null) {

                } else {
                    DisplayUtils.hideSoftInput(activity);
                }
            }
        });

        inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back sets dismissedByBack and consumes the key. The flag is never reset, so
                // later editors opened from this dialog also skip hiding the keyboard.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissedByBack = true;
                    inputDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        inputDialog.show();
        // Hides any keyboard the hosting page's search delegate owns, so it does not compete with
        // the editor. This needs a non-null delegate.
        if (delegate.getSearchDelegate() != null) {
            delegate.getSearchDelegate().hideKeyboard();
        }
    }

    private void focusAndShowKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.requestFocus();

        // Selection and showSoftInput are delayed 50 ms via uiHandler. Example: the text "Hello"
        // puts the cursor at index 5, after the last character.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setSelection(editText.getText().toString().length());
                inputMethodManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 50);

    }

    boolean dismissedByBack = false;

    /**
     * Builds the extras from the file, or from the song when there is no file, then starts the
     * report activity and closes this dialog. The duration is passed as the decimal string of its
     * raw value.
     */
    private void reportIllContent() {
        Bundle yaoData = new Bundle();
        String songname = "";
        String hash = "";
        String singername = "";
        long duration = 0;
        if (file != null) {
            songname = file.getDisplayName();
            hash = file.getFileHash();
            singername = file.getSingerName();
            duration = file.getDuration();
        } else {
            songname = song.getDisplayName();
            hash = song.getHash();
            singername = song.getSingerName();
            duration = song.getDuration();
        }
        // The extras are added only when titleView exists, which initLayout guarantees once the
        // dialog has been created; otherwise the activity starts with no extras.
        if (titleView != null) {
            yaoData.putString("ill_content_song", songname);
            yaoData.putString("ill_content_singer", singername);
            yaoData.putString("ill_content_hash", hash);
            yaoData.putString("ill_content_sing_time", String.valueOf(duration));
        }
        Intent intent = new Intent(context, ReportIllContentActivity.class);
        intent.putExtras(yaoData);
        context.startActivity(intent);
        dismiss();
    }

    /**
     * load = true allows one network fetch via loadAlbumInfo when the entity is null or has no
     * publish date. loadAlbumInfo calls back with load = false, so the fetches cannot chain.
     */
    public void setAlbumInfo(SongEntity songEntity, boolean load) {
        DebugLog.d("dbg_song", (songEntity == null) + " " + (songEntity == null ? " name is null " : songEntity.getAlbumName()) + " " + load);
        KuqunUtils.endTimer("dbg_song");
        if (songEntity == null) {
            if (load) {
                loadAlbumInfo(file);
            }
            return;
        }
        String name = songEntity.getAlbumName();
        // A null, empty or unknown name all become the unknown label. Example: an album name ""
        // shows the placeholder, hides the arrow and leaves the row not clickable.
        if (name == null || "未知专辑".equals(name) || TextUtils.isEmpty(name)) {
            name = "未知专辑";
        }
        if ("未知专辑".equals(name)) {
            forwardIcon2.setVisibility(View.GONE);
            name = "专辑: 未知专辑";
            albumLayout.setClickable(false);
        } else {
            forwardIcon2.setVisibility(View.VISIBLE);
            albumLayout.setClickable(true);
            name = "专辑: " + songEntity.getAlbumName();
        }

        albumNameView.setText(name);

        if (TextUtils.isEmpty(songEntity.getPublishDate()) && load) {
            loadAlbumInfo(file);
        }

    }

    /**
     * Used only for the tempo row. The callback ignores reports whose hash differs from songHash,
     * so a late report for another song changes nothing.
     */
    private void loadAlbumForFile(KGFile file) {
        if (file == null || TextUtils.isEmpty(file.getHash())) {
            return;
        }
        PlayerInfoCache.getInstance().loadInfo(file.getHash(), new LoginCallback<LyricReport, Void>() {
            @Override
            public void onResult(LyricReport lyricReport) {
                if (lyricReport != null) {
                    if (!TextUtils.isEmpty(songHash) && songHash.equals(lyricReport.getHash())) {
                        LyricReport.ReportMeta meta = lyricReport.getMeta();
                        if (meta != null) {
                            applyAudioTemple(meta);
                        }
                    }
                }
            }
        });


    }

    /**
     * Shows the report's publish time, or the unknown label when the report is missing, has
     * another hash, or has no time. hasPublish is true when the time is empty, so the ternary
     * picks the report time only when it is present.
     */
    private void loadPublishTime(final KGFile file) {
        DebugLog.d("dbg_song_info", file.toString());
        PlayerInfoCache.getInstance().loadInfo(file.getHash(), new LoginCallback<LyricReport, Void>() {
            @Override
            public void onResult(LyricReport lyricReport) {
                if (lyricReport != null && !TextUtils.isEmpty(songHash) && songHash.equals(lyricReport.getHash())) {
                    boolean hasPublish = TextUtils.isEmpty(lyricReport.getPublishTime());
                    setPublishTime(!hasPublish ? lyricReport.getPublishTime() : "未知");
                    LyricReport.ReportMeta meta = lyricReport.getMeta();
                    if (meta != null) {
                        applyAudioTemple(meta);
                    }
                } else {
                    setPublishTime("未知");
                }
            }


        });
    }

    /**
     * Reveals the publish row and fills the string resource with the given time, which may be a
     * full date, a four-digit year or the unknown label.
     */
    private void setPublishTime(String time) {
        publishInfoLayout.setVisibility(View.VISIBLE);
        publishDateView.setText(String.format(getContext().getString(R.string.dialog_show_song_publish_time), time));
    }

    /**
     * Tempo types 1, 2 and 3 select the slow, middle and fast icons. Any other type, or an empty
     * description, returns early and leaves the tempo row hidden.
     */
    private void applyAudioTemple(LyricReport.ReportMeta meta) {
        if (meta == null) {
            return;
        }
        String desc = meta.getTempoDesc();
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        switch (meta.getTempoType()) {
            case 1:
                tempoIcon.setImageResource(R.drawable.ic_bpm_temple_slow);
                break;
            case 2:
                tempoIcon.setImageResource(R.drawable.ic_bpm_temple_middle);
                break;
            case 3:
                tempoIcon.setImageResource(R.drawable.ic_bpm_temple_fast);
                break;
            default:
                return;
        }
        audioTempleTextView.setText(KGApplication.getContext().getString(R.string.player_audio_temple_en, desc));
        audioTempleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the display strings for a local file. Sizes and qualities come from the file itself
     * when it is scanned and shown outside the network list pages (or the source is "NAS"), and
     * from QualityIconHelper's quality-level values otherwise.
     */
    private void bindLocalSongInfo() {
        String artistName = file.getSingerName();
        String songHash = file.getHash();
        String soungName = file.getDisplayName();
        final boolean isOnScanMediaStore = ScanUtil.checkLocalFile(file, false);
        // Files with a negative id or not on the scanned store lose the save-path row. Otherwise
        // the local bitrate tip is set, and the currently playing song's live name replaces the
        // display name.
        if (file.getFileId() < 0 || !isOnScanMediaStore) {
            savePathLayout.setVisibility(View.GONE);
        } else {
            bitrateTipsView.setText(R.string.dialog_show_song_info_bitrate_tips_local);
            if (file != null && PlaybackServiceUtil.isCurrentSong(file)) {
                soungName = PlaybackServiceUtil.getCurrentSongName();
            }
        }
        bindArtist(songHash, artistName, soungName, file.getSongName());

        String filePath = file.getFilePath();
        if (isOnScanMediaStore) {
            // Strips the temporary suffix only when another dot comes before the last one, so a
            // name that has only the suffix's dot keeps it.
            if (filePath.toLowerCase(Locale.ROOT).endsWith(CommonConstants.TEMP_SUFFIX)
                    && filePath.lastIndexOf(".", filePath.lastIndexOf(".") - 1) != -1) {
                filePath = filePath.replace(CommonConstants.TEMP_SUFFIX, "");
            }
            String savePathPrefix = StringUtils.getParentPath(filePath);
            // Paths under the cache directory are not shown; only other scanned paths set savePath
            // and reveal its row.
            if (savePathPrefix != null && savePathPrefix.contains(CommonConstants.CACHE_DIR)) {
                savePathLayout.setVisibility(View.GONE);
            } else {
                savePath = filePath;
                savePathLayout.setVisibility(View.VISIBLE);
            }

        }

        // Local names as they stand: audiotype holds the file's sample rate, prizetype its bit
        // depth, subprivilege its codec type, and trytime its channel count.
        String fileExt = file.getExtension();
        int audiotype = file.getSampleRate();
        int prizetype = file.getBitDepth();
        int subprivilege = file.getCodecType();
        int trytime = file.getChannels();
        long size = 0;
        long duration;
        int preQuality;

        int tempQuality = 0;
        // The file's own figures are used when the source is "NAS", or when the file is scanned
        // and the delegate is none of the five listed search, history or network list pages.
        if ("NAS".equals(source) || (isOnScanMediaStore
                && !(delegate instanceof SearchMainFragment) && !(delegate instanceof HistoryListFragment)
                && !(delegate instanceof SpecialDetailFragment) && !(delegate instanceof SingerDetailFragment)
                && !(delegate instanceof AbsNetSongListFragment))) {
            size = file.getSize();
            duration = file.getDuration();
            int privilege = file.getBitrate();
            preQuality = ViperUtils.resolveBitRate(privilege, size, duration);
            tempQuality = file.getQuality();
            // The two special quality codes are kept as they are. Any other code is recomputed by
            // detectQuality from the resolved bitrate, sample rate, bit depth and extension.
            if (tempQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
                tempQuality = AudioQuality.QUALITY_VIPER_CLEAR.getCode();
            } else if (tempQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
                tempQuality = AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
            } else {
                tempQuality = QualityIconHelper.detectQuality(preQuality, audiotype, prizetype, file.getExtension());
            }
        } else {
            // A zero quality level is derived from the available hashes. Example: an empty hi-res
            // hash with a non-empty super hash gives level 3; with no extra hash the level is 1.
            // The level is written back into the file.
            if (file.getQualityLevel() == 0) {
                int tempquality = 1;
                if (!TextUtils.isEmpty(file.getHiResHash())) {
                    tempquality = 4;
                } else if (!TextUtils.isEmpty(file.getSuperHash())) {
                    tempquality = 3;
                } else if (!TextUtils.isEmpty(file.getHighestHash())) {
                    tempquality = 2;
                }
                file.setQualityLevel(tempquality);
            }

            size = QualityIconHelper.getFileSizeForQuality(file, file.getQualityLevel(), true);
            duration = file.getDuration();
            int privilege = QualityIconHelper.getFileBitrate(file);
            preQuality = ViperUtils.resolveBitRate(privilege, size, duration);
            tempQuality = QualityIconHelper.toQualityCode(file.getQualityLevel());
        }

        // The overrides apply in order: the playback service's current quality first, then the
        // file's own quality for unscanned files when useOriginalQuality is set, which wins over
        // the first.
        if (useServiceQuality) {
            tempQuality = PlaybackServiceUtil.getCurrentQuality();
        }
        if (useOriginalQuality && !isOnScanMediaStore) {
            //默认原音
            tempQuality = file.getQuality();
        }
        audioQuality = StringUtils.getQualityName(tempQuality);
        fileSize = DisplayUtils.formatSize(size);

        // Durations are turned from milliseconds to seconds, rounded half-up. Example: 215400 ms
        // gives 215.4 + 0.5 = 215.9, i.e. 215 s; 215600 ms gives 216 s. The player's duration is
        // used for the current song, and a non-positive value shows the unknown label.
        if (PlaybackServiceUtil.isCurrentSong(file)) {
            if (PlaybackServiceUtil.getDuration() > 0) {
                this.duration = DateFormatUtils.formatDuration(context,
                        (long) ((PlaybackServiceUtil.getDuration() / 1000.0f) + 0.5f));
            } else {
                this.duration = "未知";
            }
        } else {
            if (duration > 0) {
                this.duration = DateFormatUtils.formatDuration(context, (long) ((duration / 1000.0f) + 0.5f));
            } else {
                this.duration = "未知";
            }
        }

        // The final bitrate, sample rate, bit depth and channel count are taken from the AudioInfo
        // built from all the resolved parameters, not from the file fields directly.
        AudioInfo audioInfo = ViperUtils.buildAudioInfoFromParams(preQuality, audiotype, prizetype, subprivilege,
                trytime, size, duration, fileExt, tempQuality, isOnScanMediaStore, file.getFilePath());
        int bitRate = audioInfo.getBitrate();

        int sampleRate = audioInfo.getSampleRate();
        int bitDepth = audioInfo.getBitDepth();
        int channel = audioInfo.getChannels();

        // The format is replaced by AudioInfo's unless the source is "NAS", original quality is in
        // use, or the playback service has locked the format.
        if (!"NAS".equals(source)) {
            if (!useOriginalQuality) {
                if (!PlaybackServiceUtil.isFormatLocked()) {
                    fileExt = audioInfo.getFormat();
                }
            }
        }

        fileFormat = fileExt;
        // An "iso" extension shows every technical field as unknown, even when the values are
        // non-zero.
        boolean isIso = "iso".equals(fileExt);
        if (isOnScanMediaStore || useServiceQuality) {
            if (bitRate != 0 && !isIso) {
                bitrate = bitRate + "kbps";
            } else {
                bitrate = "未知";
            }

            if (sampleRate != 0 && !isIso) {
                this.sampleRate = sampleRate + "kHz";
            } else {
                this.sampleRate = "未知";
            }

            if (channel != 0 && !isIso) {
                channels = "" + channel;
            } else {
                channels = "未知";
            }

            if (bitDepth != 0 && !isIso) {
                this.bitDepth = bitDepth + "bit";
            } else {
                this.bitDepth = "未知";

            }
        } else {
            bitrate = "";
            this.sampleRate = "";
            channels = "";
            this.bitDepth = "";
        }
    }

    /**
     * Fills the display strings for a network song. Format, quality and size come from the best
     * local copy on disk when one exists, otherwise from the playback preference for the current
     * network type.
     */
    private void bindNetSongInfo() {
        String singerName;
        String songHash;
        String soungName;
        // A non-zero source type hides the save path. Otherwise the local bitrate tip is set, and
        // the currently playing song's live name is written into the song.
        if (song != null && song.getSourceType() != 0) {
            savePathLayout.setVisibility(View.GONE);
        } else {
            bitrateTipsView.setText(R.string.dialog_show_song_info_bitrate_tips_local);
            if (song != null && PlaybackServiceUtil.isCurrentSong(song)) {
                song.setDisplayName(PlaybackServiceUtil.getCurrentSongName());
            }

        }
        if (song != null) {
            singerName = song.getSingerName();
            songHash = song.getHash();
            soungName = song.getDisplayName();
            bindArtist(songHash, singerName, soungName, song.getSongName());
            if (PlaybackServiceUtil.isCurrentSong(song)) {
                duration = DateFormatUtils.formatDuration(context, PlaybackServiceUtil.getDuration() / 1000);
            } else {
                duration = DateFormatUtils.formatDuration(context, song.getDuration() / 1000);
            }

            song.setFolderPath(StringUtils.getParentPath(song.getFilePath()));
            savePath = song.getSavePath();

            fileFormat = song.getExtension();
            String strFileSize = "";
            if (song != null && song.getSourceType() != 0) {

                // Picks the entry of music type 2 or 3 with the highest quality among the stored
                // copies that match hash, mix id and audio id. Example: qualities 2 (type 2), 4
                // (type 3) and 5 (type 1) select the quality-4 entry.
                List<KGSong> tempList = LocalSongDao.querySongs(song.getHash(), song.getMixId(), song.getAudioId(), -1L);

                int maxBitrate = -1;
                boolean isLocalSong = false;
                int maxBitrateIndex = -1;
                if (tempList != null) {
                    int count = tempList.size();
                    for (int i = 0; i < count; i++) {
                        if ((tempList.get(i).getMusicType() == 2
                                || tempList.get(i).getMusicType() == 3)
                                && tempList.get(i).getQuality() > maxBitrate) {
                            maxBitrate = tempList.get(i).getQuality();
                            maxBitrateIndex = i;
                        }
                    }
                }

                KGSong tempKgSong = null;
                if (maxBitrateIndex != -1) {
                    tempKgSong = tempList.get(maxBitrateIndex);
                }
                String network = DisplayUtils.getNetworkType(context);

                if (tempKgSong != null) {
                    // maxBitrate becomes the larger of the stored quality and the one recomputed
                    // from bitrate and extension. Example: stored 4 and recomputed 5 give 5;
                    // stored 4 and recomputed 3 keep 4.
                    int tempQualiyt = AudioPlaybackUtils.getQualityForFormat(tempKgSong.getBitrate(), tempKgSong.getExtension());
                    if (tempQualiyt != maxBitrate) {
                        if (tempQualiyt > maxBitrate) {
                            maxBitrate = tempQualiyt;
                        }
                    } else {
                        maxBitrate = tempQualiyt;
                    }
                    // The local copy supplies format, quality and size only if its file still
                    // exists; otherwise isLocalSong stays false and the network rules below apply.
                    if (FileUtils.isFileExists(tempKgSong.getFilePath())) {
                        fileFormat = tempKgSong.getExtension();
                        audioQuality = StringUtils.getQualityName(QualityIconHelper.detectQuality(file.getBitrate(),
                                file.getSampleRate(), file.getBitDepth(), file.getExtension()));
                        strFileSize = formatSizeForQuality(tempKgSong, maxBitrate);
                        isLocalSong = true;
                    }
                }

                if (!isLocalSong) {
                    // Network rules: wifi uses the wifi play-quality preference; 3G, 4G and 2G use
                    // the 2G preference, with 2G defaulting the format name to m4a. Unknown or no
                    // network passes 0 as the size quality. Any other type string leaves the
                    // values as they were.
                    if (network == "wifi") {

                        int currentQuality = AudioPlaybackUtils.resolveQuality(SettingPreferences.getInstance().getPlayWifiQuality(), song);
                        fileFormat = DisplayUtils.getFormatName(currentQuality, "mp3");
                        audioQuality = StringUtils.getQualityName(currentQuality);
                        strFileSize = formatSizeForQuality(song, currentQuality);

                    } else if (network == "3G" || network == "4G") {

                        int currentQuality = AudioPlaybackUtils.resolveQuality(SettingPreferences.getInstance().getPlay2gQuality(), song);
                        fileFormat = DisplayUtils.getFormatName(currentQuality, "mp3");
                        audioQuality = StringUtils.getQualityName(currentQuality);
                        strFileSize = formatSizeForQuality(song, currentQuality);

                    } else if (network == "2G") {

                        int currentQuality = AudioPlaybackUtils.resolveQuality(SettingPreferences.getInstance().getPlay2gQuality(), song);
                        fileFormat = DisplayUtils.getFormatName(currentQuality, "m4a");
                        audioQuality = StringUtils.getQualityName(currentQuality);
                        strFileSize = formatSizeForQuality(song, currentQuality);

                    } else if (network == "unknown"
                            || network == "nonetwork") {

                        fileFormat = DisplayUtils.getFormatName(AudioQuality.QUALITY_LOW.getCode(), "m4a");
                        audioQuality = StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode());
                        strFileSize = formatSizeForQuality(song, 0);

                    }
                }
            } else {
                // A song with source type 0 takes its quality from its own bitrate and extension,
                // and its size from that quality.
                int currentQuality = AudioPlaybackUtils.getQualityForFormat(song.getBitrate(), song.getExtension());
                fileFormat = DisplayUtils.getFormatName(currentQuality, song.getExtension());
                audioQuality = StringUtils.getQualityName(QualityIconHelper.detectQuality(file.getBitrate(),
                        file.getSampleRate(), file.getBitDepth(), file.getExtension()));
                strFileSize = formatSizeForQuality(song, currentQuality);
            }

            // formatSizeForQuality returns null when no size is found, and TextUtils.isEmpty
            // treats null as empty, so the size row is hidden in that case.
            if (!TextUtils.isEmpty(strFileSize)) {
                fileSize = strFileSize;
            } else {
                sizeLayout.setVisibility(View.GONE);
            }
            // Bitrates of 1000 or more are divided by 1000. Example: 320000 gives "320Kbps", 500
            // stays "500Kbps", and 0 gives the unknown label. Sample rate works the same way:
            // 44100 gives "44KHz" by integer division.
            if (file.getBitrate() / 1000 > 0) {
                bitrate = file.getBitrate() / 1000 + "Kbps";
            } else if (file.getBitrate() == 0) {
                bitrate = "未知";
            } else {
                bitrate = file.getBitrate() + "Kbps";
            }
            if (file.getSampleRate() / 1000 > 0) {
                sampleRate = file.getSampleRate() / 1000 + "KHz";
            } else if (file.getSampleRate() == 0) {
                sampleRate = "未知";
            } else {
                sampleRate = file.getSampleRate() + "KHz";
            }
            if (file.getChannels() == 0) {
                channels = "未知";
            } else {
                channels = file.getChannels() + "";
            }
            if (file.getBitDepth() == 0) {
                bitDepth = "未知";
            } else {
                bitDepth = file.getBitDepth() + "Bits";
            }
        }
    }

    /**
     * Without network it returns before dismissing, so this dialog stays open. Otherwise it closes
     * and opens the exponents dialog for the same file.
     */
    private void showPurchaseDialog() {
        if (!NetworkUtils.ensureNetworkAvailable(delegate.getActivity())) {
            return;
        }
        dismiss();
        SongExponentsDialog dialog = new SongExponentsDialog(delegate.getActivity());
        dialog.setFile(file);
        dialog.show();
    }

    /**
     * Filled in bindViews from the file or song, and read nowhere else in this class; bindArtist
     * uses its own parameter with the same name.
     */
    String singerName = "";

    /**
     * Parts are joined with " / ". Example: "03:35" and "8.2MB" give "播放时长 : 03:35 / 文件大小 :
     * 8.2MB". An empty duration leaves the result starting with " / ", and both empty give "".
     */
    private String buildPlayTimeText(String duration, String filesize) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(duration)) {
            builder.append("播放时长 : ");
            builder.append(duration);
        }
        if (!TextUtils.isEmpty(filesize)) {
            builder.append(" / ");
            builder.append("文件大小 : ");
            builder.append(filesize);
        }
        return builder.toString();
    }

    /**
     * The quality part is left out on the history list page and for cloud songs, so those show
     * only the format.
     */
    private String buildFormatText(String format, String quality, boolean isCloud) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(format)) {
            builder.append("文件格式 : ");
            builder.append(format);
        }
        if (!TextUtils.isEmpty(quality) && !(delegate instanceof HistoryListFragment) && !isCloud) {
            builder.append(" / ");
            builder.append("音质类型 : ");
            builder.append(quality);

        }
        return builder.toString();
    }

    /**
     * Same joining rule as the play-time text; both parts empty returns "", which bindSongInfo
     * uses to hide the line.
     */
    private String buildBitrateText(String bitrate, String samplerate) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(bitrate)) {
            builder.append("比特率 : ");
            builder.append(bitrate);
        }
        if (!TextUtils.isEmpty(samplerate)) {
            builder.append(" / ");
            builder.append("采样率 : ");
            builder.append(samplerate);
        }
        return builder.toString();
    }

    /**
     * Same pattern for channels and bit depth; the result is "" only when both inputs are empty.
     */
    private String buildChannelText(String channel, String bit) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(channel)) {
            builder.append("声道 : ");
            builder.append(channel);
        }
        if (!TextUtils.isEmpty(bit)) {
            builder.append(" / ");
            builder.append("位深 : ");
            builder.append(bit);
        }
        return builder.toString();
    }

    /**
     * One labelled value, or "" when the input is empty, which hides its line.
     */
    private String buildAddTimeText(String times) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(times)) {
            builder.append("添加时间 : ");
            builder.append(times);
        }
        return builder.toString();
    }

    /**
     * One labelled value, or "" when the input is empty, which hides its line.
     */
    private String buildSavePathText(String path) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(path)) {
            builder.append("保存路径 : ");
            builder.append(path);
        }
        return builder.toString();
    }

    /**
     * A non-empty path without "vpr" yields "". An empty path, or one containing "vpr", gets the
     * cloud-file label when the cloud manager matches the mix id or hash and the mix id is not
     * positive, and the default source label otherwise.
     */
    private String buildSourceText(String path) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(path) && path.lastIndexOf("vpr") == -1) {
            return builder.toString();
        }

        if (MusicCloudManager.getInstance().isCloudMusicByIdOrPath(file.getMixId(), file.getFileHash()) && file.getMixId() <= 0) {
            builder.append("歌曲来源 : 云盘文件");
            return builder.toString();
        } else {
            builder.append("歌曲来源 : 乐享音乐");
        }
        return builder.toString();
    }

    private void bindArtist(final String hash, final String singerName, final String displayName, final String songName) {
        // A real singer name gets the label, the arrow and a click handler; an empty or unknown
        // name shows the unknown label and no arrow. The title is always set from the songName
        // parameter.
        if (!TextUtils.isEmpty(singerName)
                && !getContext().getString(R.string.unknown_artist_name).equals(singerName)) {
            artistNameView.setText("歌手: " + singerName);
            forwardIcon1.setVisibility(View.VISIBLE);
            artistLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offline mode while the network is up shows the offline dialog on whichever
                    // activity is available; no network at all shows a toast. Both cases return
                    // without dismissing.
                    if (DisplayUtils.isOfflineMode(getContext()) && DisplayUtils.isNetworkAvailable(getContext())) {
                        FragmentActivity activity_ = null;
                        if (activity != null) {
                            activity_ = activity;
                        } else if (delegate != null) {
                            activity_ = delegate.getActivity();
                        }
                        if (activity_ != null) {
                            DisplayUtils.showOfflineDialog(activity_);
                        }
                        return;
                    }
                    if (!DisplayUtils.isNetworkAvailable(getContext())) {
                        KGApplication.showMsg(getContext().getString(R.string.no_network));
                        return;
                    }

                    DelegateFragment df = delegate;

                    if (mode == MODE_REPORT_CONTENT) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SONG_INFO_SINGER_CLICK).setSource("播放页"));
                    }
                    // The singer lookup is skipped only when the delegate is already the singer
                    // detail page for this same singer. In that case the click just closes the
                    // dialog.
                    if (delegate == null || delegate.getIdentifier() == null || singerName == null || !delegate.getIdentifier().equals(singerName)
                            || !(delegate instanceof SingerDetailFragment)) {
                        if (delegate != null) {
                            // An earlier loader is cancelled before a new one starts, so only the
                            // latest click's result opens a page.
                            if (singerTask != null) {
                                singerTask.cancel();
                            }
                            singerTask = new SingerDetailLoader();
                            singerTask.setListener(new SingerDetailLoader.SingerDetailListener() {

                                @Override
                                public void onLoaded(AuthorDetail author) {
                                    Bundle bundle = new Bundle();
                                    if (author != null) {
                                        bundle.putString("singer_search", author.authorName);
                                        bundle.putInt("singer_id_search", author.authorId);
                                    } else {
                                        bundle.putString("singer_search", singerName);
                                        // Without a loaded author, the cached id is used, or the
                                        // avatar database is queried by hash and display name.
                                        // Example: cache 0 and a query result of 123 store 123 and
                                        // pass it; a result of 0 leaves out the id entry.
                                        if (singerIdCache > 0 || (singerIdCache = AvatarDbHelper.querySingerId(hash, 0L, displayName)) > 0) {
                                            bundle.putInt("singer_id_search", singerIdCache);
                                        }
                                    }
                                    bundle.putParcelable("singer_info", null);
                                    if (mode == MODE_REPORT_CONTENT) {
                                        // Writes a page-path tag into the hosting fragment's own
                                        // arguments before the singer page opens. The tag differs
                                        // between report mode and the song-list case.
                                        delegate.getArguments().putString("key_custom_identifier", "更多/歌曲信息/歌手");
                                    } else {
                                        delegate.getArguments().putString("key_custom_identifier", "歌曲列表/歌曲信息/歌手");
                                    }
                                    if (delegate instanceof SearchMainFragment) {
                                        bundle.putBoolean("statis_from_search_key", true);
                                    }
                                    delegate.startFragment(SingerDetailFragment.class, bundle);
                                }
                            });
                            if (file != null) {
                                singerTask.load((AbsFrameworkActivity) delegate.getActivity(), file);
                            } else {
                                singerTask.load((AbsFrameworkActivity) delegate.getActivity(), song);
                            }
                        } else if (activity != null) {
                            if (singerTask != null) {
                                singerTask.cancel();
                            }
                            singerTask = new SingerDetailLoader();
                            singerTask.setListener(new SingerDetailLoader.SingerDetailListener() {

                                @Override
                                public void onLoaded(AuthorDetail author) {
                                    // With no delegate, the singer page is requested by broadcast
                                    // with the name and any loaded id, and the owning activity is
                                    // finished.
                                    Intent in = new Intent("com.zaltatro.viper.action_singer_detail_open");
                                    if (author != null) {
                                        in.putExtra("singer_search", author.authorName);
                                        in.putExtra("singer_id_search", author.authorId);
                                    } else {
                                        in.putExtra("singer_search", singerName);
                                    }
                                    BroadcastUtils.send(in);
                                    activity.finish();
                                }
                            });
                            if (file != null) {
                                singerTask.load(activity, file);
                            } else {
                                singerTask.load(activity, song);
                            }
                        }
                    }
                    // Dismisses right after starting the loader, so the listener later runs with
                    // the dialog already closed.
                    dismiss();
                }
            });
        } else {
            forwardIcon1.setVisibility(View.GONE);
            artistNameView.setText("歌手: 未知歌手");
        }
        setTitleText(songName);

        ((View) albumLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Album click: the same offline and no-network checks as the artist row. Then it
                // needs a delegate and a selectedAlbum. Type 2 opens a cloud list page from its
                // list ids; any other type opens album detail, with the album id cast to int.
                if (DisplayUtils.isOfflineMode(getContext()) && DisplayUtils.isNetworkAvailable(getContext())) {
                    FragmentActivity activity_ = null;
                    if (activity != null) {
                        activity_ = activity;
                    } else if (delegate != null) {
                        activity_ = delegate.getActivity();
                    }
                    if (activity_ != null) {
                        DisplayUtils.showOfflineDialog(activity_);
                    }
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    KGApplication.showMsg(getContext().getString(R.string.no_network));
                    return;
                }
                DelegateFragment df = delegate;
                if (delegate != null) {
                    if (selectedAlbum == null) {
                        return;
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.e("DEVLOG", "type:" + selectedAlbum.getType());
                    }
                    if (selectedAlbum.getType() == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("activity_index_key", 19);
                        bundle.putString("title_key", selectedAlbum.getAlbumName());
                        bundle.putInt("list_id", (int) selectedAlbum.getListId());
                        bundle.putString("playlist_name", selectedAlbum.getAlbumName());
                        bundle.putInt("source_type", 3);
                        bundle.putLong("list_user_id", selectedAlbum.getListUserId());
                        bundle.putInt("list_type", 2);
                        bundle.putBoolean("from_discovery", false);
                        delegate.startFragment(MyCloudMusicListFragment.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("albumid", (int) selectedAlbum.getAlbumId());
                        bundle.putString("singer", selectedAlbum.getSingerName());
                        bundle.putString("imageurl",
                                DisplayUtils.getSizedImageUrl(getContext(), selectedAlbum.getImageUrl(), 1, true));
                        bundle.putString("mTitle", selectedAlbum.getAlbumName());
                        bundle.putString("mTitleClass", selectedAlbum.getAlbumName());
                        bundle.putBoolean(AlbumDetailFragment.FROM_SONG_INFO_KEY, true);
                        if (mode == MODE_REPORT_CONTENT) {
                            delegate.getArguments().putString("key_custom_identifier", "更多/歌曲信息");
                        } else {
                            delegate.getArguments().putString("key_custom_identifier", "歌曲信息");
                        }
                        delegate.startFragment(AlbumDetailFragment.class, bundle);
                    }
                } else {
                    AbsBaseActivity ownerActivity = activity;
                }
                // Reached for every click that passes the network checks, including the case with
                // no delegate, which navigates nowhere.
                dismiss();
            }
        });
    }

    /**
     * Maps the quality code to its size field; unknown codes use the high size. Any quality except
     * low falls back to the high size when its own size is 0. Example: super requested, super size
     * 0, high size 5000000 gives the formatted high size; low with size 0 gives null.
     */
    private String formatSizeForQuality(KGSong song, int quality) {
        long fitSize = 0;
        if (quality == AudioQuality.QUALITY_DSD.getCode()) {
            fitSize = song.getDsdSize();
        } else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
            fitSize = song.getHiResSize();
        } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
            fitSize = song.getSuperSize();
        } else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            fitSize = song.getHighestSize();
        } else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
            fitSize = song.getHighSize();
        } else if (quality == AudioQuality.QUALITY_LOW.getCode()) {
            fitSize = song.getLowSize();
        } else {
            fitSize = song.getHighSize();
        }
        if (fitSize == 0 && (quality != AudioQuality.QUALITY_LOW.getCode())) {
            fitSize = song.getHighSize();
        }
        return fitSize != 0 ? DisplayUtils.formatFileSize(fitSize) : null;
    }

    /**
     * Formats the title string resource with the given name; titleView must already exist from
     * initLayout.
     */
    private void setTitleText(String songName) {
        titleView.setText(String.format(getContext().getString(R.string.dialog_show_song_name), songName));
    }

    public void setEditButtonVisible(boolean visible) {
        editButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setExtraInfoVisible(boolean visible) {
        if (visible) {
            addTimeLayout.setVisibility(View.VISIBLE);
            playCountLayout.setVisibility(View.VISIBLE);
            bitrateTipsLine.setVisibility(View.VISIBLE);
            sizeLayoutLine.setVisibility(View.VISIBLE);
            if (file != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Add time is read as epoch milliseconds and shown as yyyy-MM-dd; an unset (0)
                    // time shows no date.
                    if (file.getAddTime() > 0) {
                        publishDate = dateFormat.format(Long.valueOf(file.getAddTime()));
                    }
                    // Counts above 100000 show the over-one-hundred-thousand label. Example: 42
                    // gives "42次" and exactly 100000 gives "100000次". Any exception only prints
                    // the trace and leaves the remaining strings unset.
                    int playCountNum = FilePlayDao.getPlayCount(file.getFileId());
                    playCount = playCountNum > 100000 ? "超过十万次" : playCountNum + "次";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                KGSong currentSong = song;
            }
        } else {
            addTimeLayout.setVisibility(View.GONE);
            playCountLayout.setVisibility(View.GONE);
            bitrateTipsLine.setVisibility(View.GONE);
            sizeLayoutLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDialogReady() {
        super.onDialogReady();
    }

    public void checkUgcUpload(KGFile file) {
        // On an io thread: fills a blank songHash from the library row, from its completed cloud
        // info, or from the file's hash. It then queries fees only for a logged-in user and asks
        // for the uploader only when the first returned song is unpaid and the config flag is on;
        // otherwise it yields null.
        ugcSubscription = Observable.just(file)
                .subscribeOn(Schedulers.io())
                .map(new Func1<KGFile, UgcUploaderProtocol.UploaderResult>() {
                    @Override
                    public UgcUploaderProtocol.UploaderResult call(KGFile file) {
                        MediaItemEntity mediaItemEntity = new MediaItemEntity();
                        if (StringUtils.isBlank(songHash)) {
                            LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(file.getFileId());
                            if (localMusic != null) {
                                songHash = localMusic.getHash();
                                if (StringUtils.isBlank(songHash)) {
                                    songHash = CloudToolHelper.completeMusicInfo(localMusic).getHash();
                                }
                            } else {
                                songHash = file.getHash();
                            }
                        }

                        if (!TextUtils.isEmpty(file.getAlbumId())) {
                            mediaItemEntity.setAlbumId(file.getAlbumId());
                        }
                        if (file.getMixId() > 0) {
                            mediaItemEntity.setAlbumAudioId(file.getMixId());
                        }
                        mediaItemEntity.setHash(songHash);
                        mediaItemEntity.setSongName(file.getSongName());
                        mediaItemEntity.setPayType(0);
                        mediaItemEntity.setModule(ListUtils.DEFAULT_MODULE);
                        MusicFeesResponse resp = null;
                        if (UserVipHelper.hasLoginUser()) {
                            resp = new ListUtils().query(mediaItemEntity, "", "play", 0);
                        }
                        // Example: a logged-in user, one returned song that is not paid, and the
                        // flag on give true, and the uploader protocol is asked with the mix id.
                        // No login leaves resp null and skips the request.
                        boolean feePass = resp != null
                                && resp.getSongs() != null
                                && resp.getSongs().size() > 0
                                && !FeeChecker.isPaid((FeeSong) resp
                                .getSongs().get(0))
                                && ConfigManager2
                                .getInstance().getBoolean(AppConfigKeys.UGC_UPLOADER_ENABLED);
                        if (feePass) {
                            return new UgcUploaderProtocol(songHash).request(file.getMixId());
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onUploaderLoaded((UgcUploaderProtocol.UploaderResult) o);
                    }

                    public void onUploaderLoaded(UgcUploaderProtocol.UploaderResult result) {
                        if (result != null && result.status == 1 && result.uploaderId > 0) {
                            ugcCheckLayout.setVisibility(View.VISIBLE);
                            copyrightLayout.setVisibility(View.GONE);
                        } else {
                            ugcCheckLayout.setVisibility(View.GONE);
                            findViewById(R.id.song_info_ugc_line).setVisibility(View.GONE);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    public void onLoadError(Throwable throwable) {
                        throwable.printStackTrace();
                        ugcCheckLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fetches album details on an io thread and applies them on the main thread. A positive
     * numeric album id is requested directly; a missing or non-positive id goes through the album
     * matcher for this single file. Both save the formatted publish date to a cached row that
     * already exists.
     */
    public void loadAlbumInfo(KGFile file) {
        KuqunUtils.startTimer("dbg_song_load");
        albumSubscription = Observable.just(file)
                .subscribeOn(Schedulers.io())
                .map(new Func1<KGFile, SongEntity>() {
                    @Override
                    public SongEntity call(KGFile file) {
                        if (file == null) {
                            return null;
                        }
                        // Example: album id "0" skips the direct request and goes to the matcher.
                        // A non-numeric id throws in parseInt and ends in the error action, which
                        // only prints the trace.
                        if (!TextUtils.isEmpty(file.getAlbumId()) && Integer.parseInt(file.getAlbumId()) > 0) {
                            AlbumInfoLoader.AlbumInfoResult result = new AlbumInfoLoader(getContext()).requestAlbum(Integer.parseInt(file.getAlbumId()));
                            if (result != null && result.success) {
                                SingerAlbum singerAlbum = result.album;
                                if (singerAlbum != null && singerAlbum.getAlbumId() > 0) {
                                    SongEntity songEntity = new SongEntity();
                                    songEntity.setAlbumName(singerAlbum.getAlbumName());
                                    songEntity.setAlbumId(singerAlbum.getAlbumId());
                                    songEntity.setPublishDate(formatDate(singerAlbum.getPublishDate()));
                                    songEntity.setType(1);
                                    songEntity.setImageUrl(singerAlbum.getImageUrl());
                                    saveAlbumName(singerAlbum.getAlbumId(), songEntity.getPublishDate());
                                    return songEntity;
                                }
                            }

                            return null;
                        }
                        ArrayList<KGFile> files = new ArrayList<>();
                        files.add(file);
                        LocalMusicAlbumMatcher albumMatcher = new LocalMusicAlbumMatcher(getContext(), files, null);
                        ArrayList<SongEntity> albumEntities = albumMatcher.requestAlbumInfo();
                        if (albumEntities != null && !albumEntities.isEmpty()) {
                            SongEntity songEntity = albumEntities.get(0);
                            saveAlbumName(songEntity.getAlbumId(), formatDate(songEntity.getPublishDate()));
                            return songEntity;
                        }

                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onAlbumLoaded((SongEntity) o);
                    }

                    public void onAlbumLoaded(SongEntity songEntity) {
                        KuqunUtils.endTimer("dbg_song_load");
                        if (songEntity != null) {

                            // An album already chosen from the local list keeps its identity and
                            // only takes the fetched publish date. setAlbumInfo is then called
                            // with load false, so no further fetch follows.
                            if (selectedAlbum == null) {
                                selectedAlbum = songEntity;
                            }

                            selectedAlbum.setPublishDate(songEntity.getPublishDate());
                            DebugLog.d("dbg_song", "set album");
                            setAlbumInfo(selectedAlbum, false);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    public void onLoadError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Normalises dates to yyyy-MM-dd. Example: "2019-5-1" gives "2019-05-01", and "2019-05-01
     * 12:00:00" also gives "2019-05-01" because parse reads only the leading date. Empty or
     * unparseable input is returned unchanged.
     */
    private String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return dateFormat.format(dateFormat.parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Only updates the publish date of an album row that is already cached; with no cached row
     * nothing is written, and the album name is not changed.
     */
    private void saveAlbumName(long albumid, String time) {
        SongEntity songEntity = AlbumInfoDao.getAlbumById(albumid);
        if (songEntity != null) {
            songEntity.setPublishDate(time);
            AlbumInfoDao.update(songEntity);
        }
    }

    @Override
    public void dismiss() {
        if (ugcSubscription != null && !ugcSubscription.isUnsubscribed()) {
            ugcSubscription.unsubscribe();
        }
        if (albumSubscription != null) {
            albumSubscription.unsubscribe();
        }

        if (extraSubscription != null && !extraSubscription.isUnsubscribed()) {
            extraSubscription.unsubscribe();
        }
        super.dismiss();
    }

    @Override
    protected int getOptionRowLayout() {
        return R.layout.songinfo_dialog_option_row_bottom;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.song_info_bottom_dialog_layout;
    }

    /**
     * Declares no methods; setCallback only stores an instance of it.
     */
    public interface OnDismissCallback {

    }
}
