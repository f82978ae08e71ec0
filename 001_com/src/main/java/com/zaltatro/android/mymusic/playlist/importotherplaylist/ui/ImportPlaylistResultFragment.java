package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.custom.SongListNameDialog;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.SongListAdapter;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.util.PlaylistImportUtils;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.util.PlaylistNameUtils;
import com.zaltatro.android.netmusic.discovery.recommend.AutoBreakTextView;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FeeRequestUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.ui.MusicFeesImpl;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.hw.app.ui.state.MarkerState;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every click on the page goes through the onClick switch, so a new clickable view needs both a
 * setOnClickListener(this) call in initViews and a case there.
 */
public class ImportPlaylistResultFragment extends DelegateFragment implements View.OnClickListener {
    private RelativeLayout contentLayout;
    private LinearLayout emptyLayout;
    private KGCircleAndPercentButton reMatchButton;
    private KGCircleAndPercentButton importButton;
    private LinearLayout editBar;
    private SkinCustomCheckbox selectAllCheckbox;
    private TextView selectNumText;
    private AutoBreakTextView playlistNameView;
    private String playlistName;
    private String displayName;
    private TextView matchCountText;
    private View bgView;
    private TextView tipsText;
    private FavSuccessReceiver favReceiver;
    private int importCount;
    private KgListView resultListView;
    private HashMap<String, Integer> matchedSongIds = new HashMap<String, Integer>();
    /**
     * Maps a song hash to a quality or tag value for hi-res songs. It only feeds the count in the
     * success dialog and does not change which songs are added.
     */
    private HashMap<String, Integer> hiResSongIds = new HashMap<String, Integer>();
    /**
     * Full matched list. Its size is the denominator in both count texts and decides between the
     * empty view and the content view, so it must be non-null before initViews runs.
     */
    private ArrayList<KGMusicForUI> songs;
    private MessageDialog successDialog;
    private String coverUrl;
    private SongListAdapter adapter;
    private Subscription importSubscription;
    /**
     * Runs the network fee query on the io thread; cancelled in onDestroy so its main-thread
     * callback cannot touch a destroyed fragment.
     */
    private Subscription matchSubscription;
    /**
     * Holds the wait-then-fill subscription started from onViewCreated; cancelled in onDestroy as
     * well.
     */
    private Subscription bindSubscription;
    private RecyclerScrollListener scrollListener;
    /**
     * Chooses the filtering path in checkImportPrivilege: true uses the local tag maps
     * synchronously, false runs a fee query in the background.
     */
    private boolean checkPrivilege;

    QualityIconHelper qualityHelper;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_import_otherplaylist_result_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        qualityHelper = QualityIconHelper.getInstance(getContext());

        enableTitleDelegate(null);
        initDelegates();

        getTitleDelegate().setTitleBarStyle(0);
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setSecondRightIconVisible(false);

        // Must come before initViews, which reads songs.size() and importCount right away.
        initArguments();

        initViews(view);

        getTitleDelegate().setTitle("选择要导入的歌曲");

        getActivity().getWindow().setSoftInputMode(50);

        // Called after initViews because setSongs fills the adapter that initViews creates.
        waitAndShowSongs(songs);

        // The matching unregister call is in onDestroy.
        registerFavReceiver();
    }

    private void initArguments() {
        // An empty or missing name falls back to a default new-playlist name, so playlistName is
        // never empty from here on.
        playlistName = getArguments().getString("playlistname");
        if (TextUtils.isEmpty(playlistName)) {
            playlistName = "新建歌单";
        }
        // importCount is only displayed and traced next to songs.size(); it takes no part in the
        // import itself.
        importCount = getArguments().getInt("count");
        coverUrl = getArguments().getString("url");
        checkPrivilege = getArguments().getBoolean("isCheckPrivilege");
        songs = ViperUtils.getMusicList();
    }

    private void waitAndShowSongs(final ArrayList<KGMusicForUI> songs) {
        // A single null item serves only as a trigger. The map step blocks a computation thread in
        // waitForFragmentFirstStart, and the subscriber then fills the list on the main thread. As
        // a result, setSongs runs only after the fragment has started, never directly from
        // onViewCreated.
        bindSubscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        waitForFragmentFirstStart();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        setSongs(songs);
                    }
                });
    }

    private void initViews(View view) {
        bgView = findViewById(R.id.view_bg);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        reMatchButton = (KGCircleAndPercentButton) findViewById(R.id.btn_re_match);
        reMatchButton.setOnClickListener(this);
        // An empty match list shows only the empty layout, where the re-match button that closes
        // this page is the way on.
        if (songs.size() == 0) {
            //显示空页面
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        editBar = (LinearLayout) view.findViewById(R.id.ll_edit_bar);
        // Tapping anywhere on the edit bar toggles select-all, so the checkbox is only a display
        // of the state.
        editBar.setOnClickListener(this);
        selectAllCheckbox = (SkinCustomCheckbox) view.findViewById(R.id.cb_select_all);
        selectAllCheckbox.applySkin();
        selectNumText = (TextView) view.findViewById(R.id.tv_select_num);


        playlistNameView = (AutoBreakTextView) view.findViewById(R.id.tv_playlist_name);
        // Draws the formatted name first without the edit icon. The line-change callback below
        // then redraws it with the icon once the view knows how the text fits.
        refreshPlaylistName();
        playlistNameView.setOnClickListener(this);
        // The view reports the text that fits and whether it had to be cut. setPlaylistNameText
        // then appends an ellipsis and the edit icon to match.
        playlistNameView.setOnTextlineChanged(new AutoBreakTextView.OnTextLineChangedListener() {
            @Override
            public void onTextLineChanged(String s, boolean b) {
                setPlaylistNameText(s, b);
            }
        });

        matchCountText = (TextView) view.findViewById(R.id.tv_match_count);
        //将数字变大
        String showText = String.format(getString(R.string.kg_import_playlist_count), importCount, songs.size());
        // The true flag makes 16 a size in dip, so the numbers scale with screen density.
        AbsoluteSizeSpan importBigSpan = new AbsoluteSizeSpan(16, true);
        AbsoluteSizeSpan matchedBigSpan = new AbsoluteSizeSpan(16, true);
        SpannableStringBuilder style = new SpannableStringBuilder(showText);
        int indexImport = showText.indexOf(String.valueOf(importCount));
        int indexMatched = showText.indexOf(String.valueOf(songs.size()));
        style.setSpan(importBigSpan, indexImport, indexImport + String.valueOf(importCount).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(matchedBigSpan, indexMatched, indexMatched + String.valueOf(songs.size()).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        matchCountText.setText(style);

        DisplayUtils.fitStatusBar(bgView, getContext(), (int) getResources().getDimension(R.dimen.kg_import_playlist_bg), 0, 0, 0, 0);

        tipsText = (TextView) view.findViewById(R.id.tv_tips_1000);
        // A non-zero max_size replaces the tip with a text that names that limit; zero keeps the
        // text set in the layout.
        int maxSize = getArguments().getInt("max_size");
        if (maxSize == 0) {
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(getString(R.string.kg_import_playlist_max_size, maxSize));
        }


        importButton = (KGCircleAndPercentButton) findViewById(R.id.btn_import);

        importButton.setOnClickListener(this);
        resultListView = (KgListView) findViewById(R.id.lv_import);
        adapter = new SongListAdapter(getContext());
        resultListView.setAdapter(adapter);
        // A row tap flips only that row's selection and then refreshes the checkbox, the count and
        // the import button.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSongSelection(position);
            }
        });

        // Traces the page view with the source count and the matched count.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceEvent.EVENT_20144).setSvar1(String.valueOf(importCount)).setSvar2(String.valueOf(songs.size())));
    }

    private void toggleSongSelection(int position) {
        // The adapter is redrawn before updateSelectionState reads the new selection.
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * Appends either an ellipsis and two spaces or just two spaces, then replaces the final space
     * with the edit icon. For example, Rock becomes Rock plus two spaces, six characters, with the
     * icon on index 5.
     */
    private void setPlaylistNameText(String playName, boolean showMoreFlag) {
        playlistNameView.setTextColor(Color.WHITE);
        playlistNameView.setTextSize(22);
        displayName = playName;
        SpannableString spannableString;
        String showName;
        if (showMoreFlag) {
            showName = displayName + "...  ";
        } else {
            showName = displayName + "  ";
        }
        spannableString = new SpannableString(showName);
        ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.kg_import_playlist_edit_name, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, showName.length() - 1, showName.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        playlistNameView.setBreakText(spannableString, true);
        // Posted so the check runs after layout. getLayout can still be null before the first
        // layout pass, hence the null test.
        playlistNameView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = playlistNameView.getLayout();
                if (playlistNameView.getLineCount() == 2 && layout != null) {
                    int lineStart = layout.getLineStart(1);
                    int line2Length = layout.getLineEnd(1) - lineStart;
                    // A second line only one character long holds only the icon. The name is then
                    // split before its last three characters with a newline, so more text moves
                    // down to the second line, and the icon span goes on the last character again.
                    if (line2Length == 1) {
                        int len = displayName.length();
                        String newName = displayName.substring(0, len - 3) + "\n" + displayName.substring(len - 3);
                        SpannableString spannableString1 = new SpannableString(newName);
                        ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.kg_import_playlist_edit_name, ImageSpan.ALIGN_BASELINE);
                        spannableString1.setSpan(imageSpan, newName.length() - 1, newName.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                        playlistNameView.setBreakText(spannableString1, true);
                    }
                }
            }
        });
    }

    private void refreshPlaylistName() {
        // The formatted result is stored back into playlistName, so the import and the rename
        // dialog use the same text the header shows.
        playlistName = PlaylistNameUtils.formatPlaylistName(playlistName);
        displayName = playlistName;
        playlistNameView.setTextColor(Color.WHITE);
        playlistNameView.setBreakText(displayName, false);
    }

    private void toggleSelectAll() {
        // setSongs calls this once after filling the adapter, so the page opens with the selection
        // the toggle produces from the adapter's fresh state.
        adapter.toggleSelectAll();
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    private void updateSelectionState() {
        int selectCount = adapter.getSelectedPositions().size();
        editBar.setClickable(true);
        // The checkbox only mirrors the adapter's state; it is never the source of the selection.
        if (adapter.isAllSelected()) {
            selectAllCheckbox.setChecked(true);
        } else {
            selectAllCheckbox.setChecked(false);
        }
        updateSelectCountText(selectCount);
        // The import button stays disabled while nothing is selected, so an import always starts
        // with at least one song.
        if (selectCount == 0) {
            setImportEnabled(0);
        } else
            setImportEnabled(1);
    }

    /**
     * 0 禁用
     * 1 启用
     *
     * @param flag
     */
    private void setImportEnabled(int flag) {
        // 0 disables the button; any other value enables it.
        if (flag == 0) {
            importButton.setDisableMode(true);
        } else {
            importButton.setDisableMode(false);
        }
        // Clickability follows the disabled look, so a greyed-out button really ignores taps.
        importButton.setClickable(flag == 0 ? false : true);
    }

    private void setSongs(ArrayList<KGMusicForUI> list) {
        scrollListener = new RecyclerScrollListener(this);
        adapter.setSongs(list);
        toggleSelectAll();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Re-match just closes this page. Import traces the source and selected counts first,
            // then starts the import.
            case R.id.btn_re_match:
                finish();
                break;
            case R.id.btn_import:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceEvent.EVENT_20145).setSvar1(String.valueOf(importCount)).setSvar2(String.valueOf(adapter.getSelectedSongs().size())));
                importPlaylist();
                break;
            case R.id.ll_edit_bar:
                toggleSelectAll();
                break;
            case R.id.tv_playlist_name:
                renamePlaylist();
                break;
            default:
                break;

        }
    }

    private void updateSelectCountText(int selected) {
        // The grey span runs from index 2 to the end, so only the first two characters keep the
        // default colour. EXCLUSIVE_INCLUSIVE lets text appended at the end stay grey.
        String textHint = String.format(getString(R.string.kg_import_playlist_select_count), selected, songs.size());
        int txtColor = Color.parseColor("#888888");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(txtColor);
        SpannableString spannableString = new SpannableString(textHint);
        spannableString.setSpan(colorSpan, 2, textHint.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        selectNumText.setText(spannableString);
    }


    private void importPlaylist() {
        // The progress dialog is shown first, and each early return below dismisses it again.
        showProgressDialog(true, getString(R.string.kg_import_playlist_importing));
        boolean listExist = KGPlayListDao.hasPlaylistName(playlistName.trim(), 2);
        if (DebugLog.isDebug)
            DebugLog.log("import_play_name", listExist + " 1 " + playlistName.trim());
        if (listExist) {//判断重名
            // Lengths are counted in bytes in the default charset, which is UTF-8 on Android, so
            // 20 CJK characters at 3 bytes each already reach the 60-byte cap.
            if (playlistName.getBytes().length >= 60) {//超过歌单名称长度
                showToast(getString(R.string.kg_tip_create_new_playlist_failure_Repeat));
                dismissProgressDialog();
                return;
            }
            // Appends a 12-digit minute timestamp. A 50-byte name becomes 62 bytes, which exceeds
            // the cap and sends the name to the fallback rename below.
            String dateStr = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(new Date());
            String tempname = playlistName.trim() + dateStr;
            if (tempname.getBytes().length > 60) {//自动拼接后的名称超过长度
                String rectifyName = KGPlayListDao.getUniqueNameWithFallback(
                        playlistName.trim(), getString(R.string.fav_other_playlist_rename),
                        playlistName);
                // The fallback name is checked against the same 60-byte cap; if it exceeds it, the
                // import stops with a toast.
                if (rectifyName.trim().getBytes().length > 60) {//拼接编号超过长度
                    showToast(getString(R.string.kg_tip_create_new_playlist_failure_Repeat));
                    dismissProgressDialog();
                    return;
                } else
                    playlistName = rectifyName;
            } else {
                playlistName = tempname;
                listExist = KGPlayListDao.hasPlaylistName(playlistName.trim(), 2);
                if (listExist) { // 拼接时间后仍然重名
                    // The whole method runs again with the timestamped name, so a clash adds one
                    // more timestamp each round. A 30-byte name grows to 42 and then 54 bytes. The
                    // next attempt would reach 66 bytes, so the fallback branch handles it.
                    importPlaylist();
                    return;
                }
            }
        }
        // The button is disabled before the check starts so a second tap cannot start another
        // import. The failure paths in checkImportPrivilege enable it again.
        setImportEnabled(0);
        checkImportPrivilege();
    }

    private void renamePlaylist() {
        // Renaming needs a logged-in user; otherwise the login page opens and the dialog is not
        // shown.
        if (!UserVipHelper.hasLoginUser()) {
            NavigationUtils.startLogin(getContext());
            return;
        }
        final SongListNameDialog dialog = new SongListNameDialog(getActivity());
        dialog.setSkinBackground(false, R.drawable.skin_dialog_bg);
        dialog.setTitle(getResources().getString(R.string.kg_menu_rename_cloud_list));
        dialog.setInputText(playlistName.trim());
        dialog.setClickListener(new DialogClickListener() {


            @Override
            public void onPositiveClick() {
                // The name is trimmed, and an empty result keeps the old name with a toast. The
                // dialog closes in both cases.
                String newName = dialog.releaseBlur().getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    showToast("歌单名不能为空");
                } else {
                    playlistName = newName;
                    // refreshPlaylistName reformats the new name and redraws the header.
                    refreshPlaylistName();
                }
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });

        // releaseBlur returns the input field that onPositiveClick also reads, so the text colour
        // is applied to the field being edited.
        dialog.releaseBlur().setTextColor(getResources().getColor(R.color.skin_primary_text));

        dialog.show();
    }

    /**
     * Holds the fragment only weakly so the listener cannot keep it alive, and each callback
     * returns early once the fragment is gone or no longer alive.
     */
    private static class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        private WeakReference<ImportPlaylistResultFragment> fragmentRef;

        public RecyclerScrollListener(ImportPlaylistResultFragment fragment) {
            fragmentRef = new WeakReference<ImportPlaylistResultFragment>(fragment);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) return;
            // Scroll-state changes are forwarded to the fragment's edit-mode delegate.
            fragmentRef.get().getRecyclerEditModeDelegate().onScrollStateChanged();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) return;
            LinearLayoutManager mLayoutManager = ((KGRecyclerView) recyclerView).getLinearLayoutManager();
            mLayoutManager.findFirstVisibleItemPosition();
            mLayoutManager.findLastVisibleItemPosition();
        }
    }

    private void registerFavReceiver() {
        // The action string is checked again in the receiver, so both places must stay the same.
        IntentFilter filter = new IntentFilter("com.zaltatro.viper.add_net_fav_success");
        favReceiver = new FavSuccessReceiver(this);
        BroadcastUtils.registerLocal(favReceiver, filter);
    }

    /**
     * Reacts only to the fav-success action and does nothing once the fragment has been collected.
     */
    private static class FavSuccessReceiver extends BroadcastReceiver {
        private WeakReference<ImportPlaylistResultFragment> fragmentRef;

        public FavSuccessReceiver(ImportPlaylistResultFragment fragment) {
            fragmentRef = new WeakReference<ImportPlaylistResultFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (fragmentRef.get() == null) return;
            if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                fragmentRef.get().onFavAddSuccess(intent);
            }
        }

    }

    private void reportImportedSongs() {
        // Sends one trace event per song in the current selection, tagged with the shown playlist
        // name.
        ArrayList<KGMusicForUI> list = adapter.getSelectedSongs();
        for (KGMusicForUI data : list) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceEvent.IMPORT_PLAYLIST_SONG_IMPORTED).setFt(displayName).setSty("音频").
                    setSn(data.getDisplayName()).setSh(data.getHashValue()).setFo("/导入外部歌单"));
        }
    }

    private void onFavAddSuccess(final Intent intent) {
        dismissProgressDialog();
        // The progress dialog from importPlaylist ends here, on the success broadcast.
        PlaylistImportUtils.unsubscribeSafely(importSubscription);

        // Any success dialog still on screen is closed before a new one replaces it.
        if (successDialog != null && successDialog.isShowing())
            successDialog.dismiss();
        successDialog = new MessageDialog(getContext());
        successDialog.setTitle(R.string.kg_import_playlist_import_succ);
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.setCancelable(false);
        int skipSize = matchedSongIds.size();
        int hiresSize = hiResSongIds.size();
        StringBuilder content = new StringBuilder();
        if (skipSize > 0) {
            // The imported count is the selection minus the filtered songs. For example, 20
            // selected with 3 restricted reports 17 and appends that 3 were filtered.
            content.append(getString(R.string.kg_import_playlist_import_succ_tips, adapter.getSelectedSongs().size() - skipSize) + ",已过滤" + skipSize + "首无版权歌曲");
        } else {
            content.append(getString(R.string.kg_import_playlist_import_succ_tips, adapter.getSelectedSongs().size()));
        }

        if (hiresSize > 0) {
            // A second line appears only when at least one hi-res song was found.
            content.append("\n" + getString(R.string.kg_import_playlist_import_succ_hires_tips, hiresSize));
        }
        successDialog.setMessage(content.toString());

        successDialog.setNegativeTextRes(R.string.kg_import_playlist_import_succ_dialog_cancel);
        successDialog.setPositiveTextRes(R.string.kg_import_playlist_import_succ_dialog_ok);
        // The dialog cannot be cancelled, so the user must choose between opening the new playlist
        // (positive) and leaving the page (negative).
        successDialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                startPlaylistPage(intent);
            }

            @Override
            public void onNegativeClick() {
                exitPage();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        successDialog.show();
        // Posts a MarkerState event on the default EventBus for its subscribers.
        EventBus.getDefault().post(new MarkerState());
        reportImportedSongs();
    }

    /**
     * Builds the playlist from the current trimmed name and the cover URL, then adds only the
     * songs not in matchedSongIds. The result dialog is driven by the broadcast handled in
     * onFavAddSuccess, not by anything returned here.
     */
    private void createCloudPlaylist(final ArrayList<KGMusicForUI> songs) {
        final Playlist playlist = new Playlist();
        playlist.setName(playlistName.trim());
        if (DebugLog.isDebug)
            DebugLog.log("import_play_name", "save " + playlistName.trim());
        playlist.setIconUrlTemplate(coverUrl);
        playlist.setPlayMode(1);
        playlist.setIntroduction(UserVipHelper.getNickname());
        playlist.setCreateTime(UserVipHelper.getUserId());
        playlist.setListType(0);
        try {
            // Without an activity nothing is created. The fees delegate is reached by casting the
            // activity to AbsBaseActivity.
            if (getActivity() != null) {
                MusicFeesImpl musicFeesDelegate = (MusicFeesImpl) ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                CloudMusicModel musicModel = new CloudMusicModel(true, true, "",
                        null, true);
                musicModel.setSelectionMode(MusicActionTask.SelectionMode.ALl);
                musicModel.setSourceName("歌单");
                ArrayList<KGMusicForUI> trueSongs = new ArrayList<KGMusicForUI>();
                ArrayList<KGMusicForUI> skipSongs = new ArrayList<KGMusicForUI>();
                // The removal works on the copy trueSongs, so the list passed in stays unchanged.
                trueSongs.addAll(songs);
                for (KGMusicForUI song : trueSongs) {
                    if (matchedSongIds.containsKey(song.getHashValue())) {
                        skipSongs.add(song);
                    }
                }
                if (skipSongs.size() > 0)
                    trueSongs.removeAll(skipSongs);
                CloudPlaylistManager.getInstance().addMusicToPlaylist(playlist, getContext(), musicModel, trueSongs, musicFeesDelegate);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private void checkImportPrivilege() {
        // Both maps are cleared first so results from an earlier attempt cannot leak into this
        // one.
        matchedSongIds.clear();
        hiResSongIds.clear();
        // The limit check runs once, on the calling thread, and its result is captured for both
        // paths below.
        final boolean allowed = CloudPlaylistManager.getInstance().checkPlaylistLimit(getContext());

        final ArrayList<KGMusicForUI> songs = adapter.getSelectedSongs();
        if (checkPrivilege) {
            if (!allowed) {
                dismissProgressDialog();
                setImportEnabled(1);
            } else {
                // In the local path, a song found in the tag map counts as restricted, and the
                // continue stops it from also counting as hi-res.
                HashMap<String, Integer> tmpHashmap = ViperUtils.getTagMap();
                HashMap<String, Integer> hiResSong = ViperUtils.getTagIndexMap();
                for (KGMusicForUI song : songs) {
                    if (tmpHashmap.containsKey(song.getHashValue())) {
                        matchedSongIds.put(song.getHashValue(), song.getPrivilegeType());
                        continue;
                    }
                    if (hiResSong.containsKey(song.getHashValue())) {
                        hiResSongIds.put(song.getHashValue(), hiResSong.get(song.getHashValue()));
                    }
                }
                //当选择的歌曲导入成功后刚好全部都已过滤
                if (matchedSongIds.size() == songs.size()) {
                    showToast("因合作方要求，该歌单/专辑资源无法播放，我们正在努力争取中~");
                    dismissProgressDialog();
                    setImportEnabled(1);
                    finish();
                    return;
                }
                createCloudPlaylist(songs);
            }
        } else {
            // Runs the fee query off the main thread and returns a Boolean that tells the
            // subscriber whether it may go on.
            matchSubscription = Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            if (!allowed) {
                                return false;
                            } else {
                                ListUtils listUtils = new ListUtils();
                                ArrayList<MediaItemEntity> actualSongs =
                                        PlaylistImportUtils.toMusicEntities(songs);
                                MusicFeesResponse response = listUtils.queryFees(actualSongs,
                                        "import_playlist",
                                        "download", 1,
                                        FeeRequestUtils.getRequestId(), true);
                                // Only a non-null response with status 1 counts as success.
                                // Restricted songs go into matchedSongIds, and songs with quality
                                // type 6 or 7 go into hiResSongIds.
                                if (response != null && response.getStatus() == 1) {
                                    for (FeeSong song : response.getSongs()) {
                                        if (FeeChecker.isCopyrightRestricted(song)) {
                                            matchedSongIds.put(song.getHash(), song.getPrivilegeType());
                                        } else if (song.getQualityType() == 6 || song.getQualityType() == 7) {
                                            hiResSongIds.put(song.getHash(), song.getQualityType());
                                        }
                                    }
                                    return true;
                                } else {
                                    showToast("导入失败，请检查网络后重试");
                                    return false;
                                }

                            }

                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            Boolean result = (Boolean) o;
                            // This runs before the result check. After a failed query the map is
                            // empty, so for a non-empty selection control falls through to the
                            // branch below.
                            if (matchedSongIds.size() == songs.size()) {//当选择的歌曲导入成功后刚好全部都已过滤
                                showToast("因合作方要求，该歌单/专辑资源无法播放，我们正在努力争取中~");
                                dismissProgressDialog();
                                setImportEnabled(1);
                                finish();
                                return;
                            }

                            // A failed limit check or a failed query re-enables the button and
                            // keeps the page open for another try.
                            if (!allowed || !result) {
                                dismissProgressDialog();
                                setImportEnabled(1);
                            } else {
                                createCloudPlaylist(songs);
                            }
                        }
                    }, new Action1() {
                        // Any exception in the chain lands here: the button is re-enabled and the
                        // page closes.
                        @Override
                        public void call(Object o) {
                            showToast("导入失败，请检查网络后重试");
                            dismissProgressDialog();
                            setImportEnabled(1);
                            finish();
                        }
                    });
        }
    }

    private void startPlaylistPage(Intent intent) {
        // Uses the extras of the success broadcast as the arguments for the playlist page; without
        // extras nothing opens.
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;
        bundle.putLong("list_user_id", UserVipHelper.getUserId());
        bundle.putBoolean("from_discovery", false);
        bundle.putString("list_user_name", UserVipHelper.getNickname());
        // The id comes from the broadcast's playlistId extra and is copied to the key the playlist
        // page reads.
        bundle.putInt("playlist_id", bundle.getInt("playlistId"));
        bundle.putString("playlist_name", playlistName);
        bundle.putString("key_custom_identifier", "自建歌单");
        bundle.putString("list_user_pix_path", coverUrl);
        long userId = UserVipHelper.getUserId();
        // A zero user id is sent as -1. This put and the next one replace the list_user_id and
        // list_user_name values written above.
        if (userId == 0) {
            userId = -1;
        }
        bundle.putLong("list_user_id", userId);
        bundle.putString("list_user_name", UserVipHelper.getUserName());
        bundle.putInt("list_type", 0);
        // The stored value picks which host fragment the playlist page opens in. 0 and 1 to 3 are
        // handled, and any other value opens nothing.
        int target = VariableStore.getInstance().getInt(106, 0);
        if (target == 0) {
            startFragmentWithTarget(getDelegate().findTargetFragment(FavMainFragment.class), MyCloudMusicListFragment.class, bundle);
        } else if (target == 1 || target == 3 || target == 2) {
            startFragmentWithTarget(getDelegate().findTargetFragment(MainFragmentContainer.class), MyCloudMusicListFragment.class, bundle);
        }
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three subscriptions are cancelled so no callback runs against a destroyed fragment,
        // and the receiver registered in onViewCreated is removed.
        PlaylistImportUtils.unsubscribeSafely(importSubscription);
        PlaylistImportUtils.unsubscribeSafely(matchSubscription);
        PlaylistImportUtils.unsubscribeSafely(bindSubscription);
        BroadcastUtils.unregisterReceiver(favReceiver);
    }
}
