/*
 * Decides, around playback of the current song, whether to offer a higher audio quality or a
 * membership prompt, and switches quality on request. checkQualityBeforePlay copies the playing
 * song into fields through loadPlayingInfo and branches on membership state. fetchHighQuality then
 * runs QualityFetchTask, whose result on the main thread refills the shared qualityOptions list
 * and either shows a tip dialog or resumes playback. Dialog callbacks route to the quality
 * chooser, to switchQuality (which runs fee checks through PlaybackServiceUtil), or to the
 * membership page. An APM trace begun by each fetch is closed by at most one sendQualityReport
 * call.
 */
package com.zaltatro.hw.app.quality;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.a.FullStatReport;
import com.zaltatro.android.app.player.domain.qualitysel.QualityItem;
import com.zaltatro.android.app.player.domain.qualitysel.QualitySwitchDialog;
import com.zaltatro.android.app.player.domain.qualitysel.SongQualityDialog;
import com.zaltatro.android.app.player.domain.qualitysel.SongQualityDialogHelper;
import com.zaltatro.android.app.player.event.NotifyEvent;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.ui.dialog.HighQualityTipDialog;
import com.zaltatro.hw.app.ui.dialog.VipPayTipDialog;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 音质切换
 */
public class QualitySelector {

    /**
     * Holds the application context when built from an activity; showVipDialog falls back to it
     * when activity is null.
     */
    private Context context;
    /**
     * Null with the Context constructor; dialogs, openVip, switchQuality and the fold-mode check
     * all read it, so those paths need the activity constructor.
     */
    private FrameworkActivity activity;

    private boolean started = false;
    /**
     * Whether the current checkQualityBeforePlay call came from a user action; it gates the
     * automatic high-quality event for members and the checks for other users.
     */
    private boolean fromUser;
    /**
     * Snapshot of the playing track taken in loadPlayingInfo; fetchHighQuality sends exactly this
     * wrapper to the fetch task.
     */
    private KGMusicWrapper playingWrapper;

    /**
     * True only for a local file whose path has an encrypted audio extension; false for online
     * tracks and for other local files.
     */
    private boolean isLocal;
    private String hash;
    private String albumId;
    private long songId;
    private String songName = null;
    /**
     * Quality code of the last low, high or highest tier added from the fetched sub-songs, reset
     * to 0 on each load; used to preselect a chooser row.
     */
    private int selectedLevel;
    /**
     * Quality of a local track's file, or -1 for online tracks; compared against each option to
     * preselect the chooser.
     */
    private int popQuality = -1;

    /**
     * Item built for a type-2 sub-song, passed to the chooser as its fallback; cleared on each
     * load.
     */
    private QualityItem highQualityItem;
    /**
     * Set to the number of loaded options; a value of 2 makes showQualityChooser switch directly
     * instead of opening the list.
     */
    private int popupType;
    /**
     * Chooses text and button behavior in showQualityDialog: 1 routes to the chooser, 2 to 4 to
     * the membership page, and any other value shows nothing.
     */
    private int dialogType;

    public HighQualityTipDialog qualityDialog;
    private SongQualityDialog qualityChooser;
    /**
     * Chooser callback; positions index into qualityOptions as showQualityChooser left it (sorted,
     * then reversed), which is the same order handed to the chooser. A null entry returns false
     * and switches nothing.
     */
    private QualitySwitchDialog.QualityChecker itemClickListener = new QualitySwitchDialog.QualityChecker() {
        @Override
        public boolean isSelectable(int position) {
            QualityItem item = qualityOptions.get(position);
            if (item == null) {
                return false;
            }
            switchQuality(item);
            qualityChooser.dismiss();
            return true;
        }
    };
    /**
     * Only one task is kept; cancelFetch cancels and clears it before a new fetch starts and
     * whenever the tip dialog is dismissed.
     */
    private QualityFetchTask fetchTask;

    /**
     * Shared by the fetch result, the chooser and the dialog callbacks; cleared at the start of
     * each result and sorted or reversed in place by the dialogs.
     */
    private List<QualityItem> qualityOptions = new ArrayList<>(4);

    private String statCode;  //开启会员时的渠道
    /**
     * statEvent and statId are set together with statCode only in showVipDialog and nothing here
     * clears them, so once set they are reused by later membership dialogs.
     */
    private String statEvent;
    private String statId;
    private VipPayTipDialog vipDialog;
    /**
     * Filled by loadPlayingInfo and also placed in the tip dialog title for dialog types 3 and 4.
     */
    private String qualityText;  //当前歌曲对应的音质类型

    /**
     * Keeps the activity for dialogs and navigation and uses its application context for
     * resources.
     */
    public QualitySelector(FrameworkActivity activity){
        this.activity =activity;
        this.context =activity.getApplicationContext();
    }

    /**
     * Leaves activity null; only paths that do not touch activity work with an instance built this
     * way.
     */
    public QualitySelector(Context context){
        this.context =context;
    }

    /**
     * Refreshes the per-song fields from the playback service. selectedLevel and highQualityItem
     * are reset first, but when the song or wrapper is missing it returns early and hash, songId
     * and the other fields keep values from the previous song.
     */
    private void loadPlayingInfo(){
        selectedLevel = 0;
        highQualityItem = null;
        playingWrapper = PlaybackServiceUtil.getCurrentWrapper();
        KGSong kgSong = PlaybackServiceUtil.getCurrentSong();
        if(kgSong == null || playingWrapper == null){
            if (DebugLog.enabled) {
                DebugLog.log("quality_debug", "kgSong or wrapper is null");
            }
            return;
        }
        hash = playingWrapper.getHash();
        albumId = String.valueOf(playingWrapper.getAlbumId());
        songId = kgSong.getSongId();
        songName = playingWrapper.getSongName();

        // A local track keeps its own file quality as popQuality so the chooser can mark the
        // matching row; online tracks use -1.
        if(playingWrapper.isLocal()){
            isLocal = FileTypeUtils.hasEncryptedAudioExtension(playingWrapper.getFilePath());
            popQuality = playingWrapper.getMusic().getQuality();
        }else{
            isLocal = false;
            popQuality = -1;
        }
        // Read from the playing music whether it is local or online; used in the tip dialog text.
        qualityText = StringUtils.getQualityName(playingWrapper.getMusic().getQuality(), false);
    }


    /**
     * 播放前的准备
     * @param fromUser 是否由用户触发
     * @param fetchResource 是否需要查询资源
     * @return 始终为 false
     */
    public boolean checkQualityBeforePlay(final boolean fromUser, final boolean fetchResource) {
        // Must run before fetchHighQuality and the dialogs, since they read the fields filled
        // here.
        loadPlayingInfo();
        this.fromUser = fromUser;
        // Three membership cases: active, lapsed with daysUntilExpiry at least -93, and everyone
        // else. In the active case play is reached regardless of fetchResource; in the other two,
        // a false fetchResource returns before play.
        if (UserVipHelper.isVipValid()) {
            // For members, the automatic path raises the high-quality flag, posts a NotifyEvent to
            // EventBus subscribers and marks the dialog as already shown.
            if (!this.fromUser && isHighQualityAllowed()) {
                SettingPreferences.getInstance().setHighQualityEvent(true);
                EventBus.getDefault().post(new NotifyEvent());
                SettingPreferences.getInstance().setHighQualityDialogShow(true);
            }
        } else if (UserVipHelper.isVipExpired() &&     //vip过期
                (CommonUtils.daysUntilExpiry(UserVipHelper.getVipEndTime()) >= -93) ) {   //过期时间不超过三个月
            // Returning here skips play, so starting playback is left to the caller.
            if (!fetchResource) {
                return false;
            }
            if (!this.fromUser || isLocal) {
                isHighQualityAllowed();
            }
        } else {        //从未开通过的用户
            if (!fetchResource) {
                return false;
            }
            if (!this.fromUser && !isHighQualityAllowed()) {
                if (UserVipHelper.getInt104() == 0) {
                    UserVipHelper.getInt105();
                }
            }
        }
        // Reached by members always and by others only when fetchResource is true; the result is
        // false on every path.
        PlaybackServiceUtil.play();
        return false;
    }

    /**
     * 触发获取不同音质资源
     */
    public void fetchHighQuality(){
        // Runs only on pads; elsewhere no fetch, trace or dialog happens. It uses playingWrapper
        // from the last loadPlayingInfo, so checkQualityBeforePlay must come first.
        if (DisplayUtils.isPad()) {
            // Cancelling first means an older task gets onCancelled instead of onPostExecute, so
            // its result never refills qualityOptions.
            cancelFetch();
            beginApmTrace();
            KGMusicWrapper[] wrappers = {playingWrapper};
            fetchTask = new QualityFetchTask();
            fetchTask.execute(wrappers);
        }
    }

    /**
     * 是否支持极高音质
     */
    private boolean isHighQualityAllowed(){
        // Returns false on non-pad devices. In fold mode it needs the Wi-Fi quality setting to
        // equal the highest code; otherwise any 2G quality setting except DSD, Hi-Res and super
        // allows it.
        if (DisplayUtils.isPad()) {
            if (DisplayUtils.isFoldMode(activity)) {
                if(SettingPreferences.getInstance().getPlayWifiQuality()== AudioQuality.QUALITY_HIGHEST.getCode()){
                    return true;
                }
            }else {
                if (SettingPreferences.getInstance().getPlay2gQuality() != AudioQuality.QUALITY_DSD.getCode() &&
                        SettingPreferences.getInstance().getPlay2gQuality() != AudioQuality.QUALITY_HI_RES.getCode() &&
                        SettingPreferences.getInstance().getPlay2gQuality() != AudioQuality.QUALITY_SUPER.getCode()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示开通会员的弹窗
     */
    public void showVipDialog(String title,String msg){
        // Only one membership dialog is kept; an open one is dismissed before the new one replaces
        // it.
        if(vipDialog!=null){
            vipDialog.dismiss();
            vipDialog =null;
        }

        // Prefers the activity as the dialog's context and falls back to the stored context when
        // built from a Context.
        vipDialog = new VipPayTipDialog(activity != null ? activity : context);
        if (!TextUtils.isEmpty(title)) {
            // Both must hold: the message is exactly the settings-quality string and the play
            // source contains the online-settings marker text.
            if (context.getResources().getString(R.string.viper_quality_setting_dialog_message).equals(msg) &&
                    !TextUtils.isEmpty(UserVipHelper.getPlaySource()) &&
                    UserVipHelper.getPlaySource().contains("设置在线")) {
                //设置界面开通会员 需要上报
                statCode = ViperChargeSource.getSourceIdByType(5);
                statEvent = TraceType2.SOURCE_BACK;
                statId = "3021";
            }
            vipDialog.setTitleText(title);
            vipDialog.setMessage(msg);
        } else {
            vipDialog.setMessage("应版权方要求，播放 " + songName + "需要开通会员");
        }
        vipDialog.setNegativeText("取消");
        vipDialog.setCanceledOnTouchOutside(false);
        vipDialog.setTitleVisible(false);
        vipDialog.setQualityContrastVisible(false);
        vipDialog.setButtonMode(4);
        vipDialog.setPositiveText("开通");
        if(vipDialog.getVipTimeLimitImage() != null){
            vipDialog.getVipTimeLimitImage().setVisibility(View.GONE);
        }
        // Confirm path closes the dialog, opens the membership page with the stored context and,
        // when report fields are set, sends a click record with song hash and id blanked.
        vipDialog.setActionListener(new VipPayTipDialog.VipPayTipListener() {
            @Override
            public void onLoginRequired() {
                if (vipDialog != null){
                    vipDialog.dismiss();
                }
                NavigationUtils.startHiFiVipInfoDefault(context);
                if (!TextUtils.isEmpty(statCode)) {
                    TraceType2 easytraceinfo = new TraceType2(statCode, statEvent, statId, "点击");
                    EasyTraceReporter task = new EasyTraceReporter(easytraceinfo);
                    ViperChargeSource.setEasyTraceTask(task);
                    ViperChargeSource.setSongHash("");
                    ViperChargeSource.setSongId("");
                    ViperChargeSource.sendSourceRecord(task);
                }

            }

            @Override
            public void onPayTipClosed() {
                if(vipDialog!=null){
                    vipDialog.dismiss();
                }
            }
        });
        vipDialog.show();

        // Exposure record sent after show with the same fields, once for each dialog shown.
        if (!TextUtils.isEmpty(statCode)) {
            TraceType2 easytraceinfo = new TraceType2(statCode, statEvent, "曝光");
            EasyTraceReporter task = new EasyTraceReporter(easytraceinfo);
            ViperChargeSource.setEasyTraceTask(task);
            ViperChargeSource.setSongHash("");
            ViperChargeSource.setSongId("");
            ViperChargeSource.sendSourceRecord(task);
        }
    }

    /**
     * 按 dialogType 显示音质提示对话框
     */
    private void showQualityDialog(){
        // title stays null for a dialogType outside 1 to 4, and then nothing is shown or reported.
        String title = null;
        String msg = null;
        switch (dialogType){
            case 1:
            {
                msg = activity.getString(R.string.viper_vip_songs_play_dialog_msg);
                title = "尊贵的会员";
            }
                break;
            case 2:
            {
                title = activity.getString(R.string.viper_out_date_play_title);
            }
                break;
            case 3:
            case 4:
            {
                // Types 3 and 4 format the title from songName followed by qualityText.
                title = activity.getString(R.string.viper_song_play_dialog_title, songName+qualityText);
                msg = activity.getString(R.string.viper_out_date_vip_play_dialog_msg);
            }
                break;
            default:
                break;
        }
        if (title != null) {
            DebugLog.log("最高音质"+"==="+popupType);
            // dismissDialog also cancels any pending fetch before the new dialog replaces the old
            // one.
            dismissDialog();
            qualityDialog = new HighQualityTipDialog(activity);
            qualityDialog.setButtonMode(4);
            qualityDialog.setCanceledOnTouchOutside(false);
            qualityDialog.setTitleVisible(false);
            qualityDialog.showContent(title, msg, dialogType, popupType, qualityText);
            qualityDialog.setOptionListener(new HighQualityTipDialog.QualityOptionListener() {
                @Override
                public void onFirstOption() {
                    // Every callback first records the dialog as shown. All paths resume playback
                    // except the type-1 first option and a type-1 quality pick, which hand off to
                    // the chooser or to switchQuality.
                    SettingPreferences.getInstance().setHighQualityDialogShow(true);
                    switch (dialogType) {
                        case 1: {
                            // Opens the chooser, which either switches directly when there are two
                            // options or shows the list; the tip dialog is dismissed right after.
                            showQualityChooser();
                        }
                        break;
                        case 2:
                        case 3:
                        case 4:
                        {
                            openVip();
                            resumePlayback();
                        }
                        break;
                    }
                    dismissDialog();
                }

                @Override
                public void onSecondOption() {
                    SettingPreferences.getInstance().setHighQualityDialogShow(true);
                    switch (dialogType) {
                        case 2:
                        case 3:
                        case 4:
                        {
                            // Declining under types 2 to 4 lowers both the Wi-Fi and the 2G
                            // quality settings to super before playback resumes.
                            SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_SUPER.getCode());
                            SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_SUPER.getCode());
                        }
                        break;
                        default:
                            break;
                    }

                    dismissDialog();
                    resumePlayback();
                }

                @Override
                public void onQualitySelected(int position) {
                    SettingPreferences.getInstance().setHighQualityDialogShow(true);
                    if (dialogType == 1) {
                        // Sorted again because showQualityChooser may have reversed the list in
                        // place. The position is 1-based here: position 2 reads index 1.
                        Collections.sort(qualityOptions);
                        QualityItem item = qualityOptions.get(position - 1);
                        if (item != null) {
                            switchQuality(item);
                        }
                    } else {
                        openVip();
                        resumePlayback();
                    }
                    dismissDialog();
                }

                @Override
                public void onCancel() {
                    SettingPreferences.getInstance().setHighQualityDialogShow(true);
                    dismissDialog();
                    resumePlayback();
                }
            });
            qualityDialog.show();
            // Counts the dialog being shown as the success outcome of the APM trace begun by the
            // fetch.
            sendQualityReport(true, false, -1);
        }
    }

    private void dismissDialog(){
        // Callable when no dialog is open; it still cancels the fetch so a closed dialog is not
        // followed by a late result.
        if(qualityDialog != null){
            qualityDialog.dismiss();
            qualityDialog =null;
        }
        cancelFetch();
    }

    private void resumePlayback() {
        PlaybackServiceUtil.play();
    }

    //开启会员的处理
    private void openVip(){
        // Uses activity, so it needs the activity constructor.
        NavigationUtils.startHiFiVipInfoDefault(activity);
    }

    //设置音质的弹窗
    private void showQualityChooser(){
        // Needs at least two options; with one or none a toast reports that no switchable quality
        // was found.
        if (qualityOptions != null && qualityOptions.size() > 1) {
            // Sorted by QualityItem's own ordering before either branch.
            Collections.sort(qualityOptions);
            // popupType is the option count, so 2 means exactly two tiers; index 1 of the sorted
            // list is then chosen without asking the user.
            if (popupType == 2) {
                QualityItem item = qualityOptions.get(1);
                if (item != null) {
                    switchQuality(item);
                }
            } else {
                // Reversed in place: itemClickListener reads qualityOptions by the chooser's
                // position, so the list must keep the order passed to setOptions.
                Collections.reverse(qualityOptions);
                if (qualityChooser == null) {
                    qualityChooser = new SongQualityDialog(activity);
                }
                // Clearing the reference on dismiss makes the next call build a fresh chooser.
                qualityChooser.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        qualityChooser = null;
                    }
                });
                qualityChooser.setDialogListener(itemClickListener);

                // Stays -1 when no row matches. A row matches the local file's quality, or matches
                // selectedLevel when popQuality is below the super code; the loop does not stop
                // early, so the last match wins.
                int mSelectedIndex = -1;
                for (int i = 0; i < qualityOptions.size(); i++) {
                    QualityItem item = qualityOptions.get(i);
                    if(DebugLog.enabled){
                        DebugLog.log("quality_debug", "hashType ===> label: " + item.label + "  quality: "+item.quality+ " lqType:"+selectedLevel+" popDialogSongQuality:"+ popQuality);
                    }
                    if (item.quality == popQuality || (popQuality < AudioQuality.QUALITY_SUPER.getCode() && item.quality == selectedLevel)) {
                        mSelectedIndex = i;
                    }
                }

                qualityChooser.setOptions(qualityOptions.toArray(new QualityItem[qualityOptions.size()]));
                qualityChooser.setFallback(highQualityItem);
                KGSong song = PlaybackServiceUtil.getCurrentSong();
                // Shown only if the same song is still playing and the activity is not finishing,
                // since the fetch may complete after the track changed.
                if(song!=null && song.getSongId()==songId) {
                    if (!activity.isFinishing()){
                        qualityChooser.showWithSelection(mSelectedIndex);
                    }
                }
            }
        } else {
            ToastUtils.showToast(KGApplication.getContext(), "没有找到可切换的音质");
        }
    }

    private void switchQuality(QualityItem item) {
        // Starts from an empty param object and switches to the item's own transfer params when
        // its goods carry them.
        MusicTransParamEnenty enenty = new MusicTransParamEnenty();
        if (item.getGoods() != null && item.getGoods().getTransParam() != null) {
            enenty = item.getGoods().getTransParam();
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();

        // feeType stays 0 when nothing is playing.
        int feeType = 0;

        if(wrapper != null){

            feeType = (int) wrapper.getFeeType();
        }

        // The paid-tier branch covers only super, highest, Hi-Res and DSD items whose goods
        // FeeChecker marks as needing a fee; it copies fee key and name into the params and makes
        // an extra checkPlayFee call when QualityPrivilege denies listening.
        if ((item.quality == AudioQuality.QUALITY_SUPER.getCode() || item.quality == AudioQuality.QUALITY_HIGHEST.getCode()
                || item.quality == AudioQuality.QUALITY_HI_RES.getCode() || item.quality == AudioQuality.QUALITY_DSD.getCode())
                			&& item.getGoods() != null && FeeChecker.isFeeRequired(item.getGoods())) {
            if (enenty != null) {
                enenty.setFeeKey(item.getGoods().getFeeKey());
                enenty.setName(item.getGoods().getName());
            }
            if (!QualityPrivilege.hasListenQualityPrivilege(item.quality, feeType, enenty)) {
                PlaybackServiceUtil.checkPlayFee(wrapper, item.name, item.quality, true, enenty, true, activity.getMusicFeesDelegate());
            }
        }
        // This checkPlayFee call runs for every item, including after the extra call above.
        PlaybackServiceUtil.checkPlayFee(wrapper, item.name, item.quality, false, enenty, false, activity.getMusicFeesDelegate());
    }
    /**
     * 请求当前歌曲的各音质资源
     */
    private class QualityFetchTask extends AsyncTask<KGMusicWrapper[], Void, MusicFeesResponse> {
        /**
         * The request runs on the background thread; the result, possibly null, goes to
         * onQualitiesLoaded on the main thread, where dialogs and qualityOptions can be touched.
         */
        @Override
        protected MusicFeesResponse doInBackground(KGMusicWrapper[]... params) {
            return requestQualities(params);
        }

        @Override
        protected void onPostExecute(MusicFeesResponse response) {
            onQualitiesLoaded(response);
        }

        protected MusicFeesResponse requestQualities(KGMusicWrapper[]... wrapperParams) {
            // Varargs must hold exactly one element, the wrapper array passed by fetchHighQuality.
            ErrorReporter.require(wrapperParams != null && wrapperParams.length == 1);

            DebugLog.log("请求最高音质资源");
            KGMusicWrapper[] wrappers = wrapperParams[0];
            List<MediaItemEntity> items = FeeChecker.mediaItemsFromWrappers(Arrays.asList(wrappers));
            ListUtils request = new ListUtils();
            // Only the first wrapper's type chooses the quality label for the play-fee query.
            return request.fetchFees(items, MusicFeesHelper.getQualityLabel(wrappers[0].getType()), "play", 1, 0);
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after a cancel; reports the trace as a network failure
            // and loads no options.
            super.onCancelled();
            sendQualityReport(false, true, -1);
            if (DebugLog.enabled) {
                DebugLog.log("quality_debug", "RequestHighQualityTask onCancelled");
            }
        }

        /**
         * 查询资源后的回调
         * @param response 可能为空
         */
        protected void onQualitiesLoaded(MusicFeesResponse response) {
            // Each result starts from an empty list, so options from an earlier song never remain.
            qualityOptions.clear();
            boolean isTopQuality = false;
            // A null response or status 0 is a failure, reported with the response's error code or
            // 0 when null; playback then resumes below because no top tier was found.
            if (response == null || response.getStatus() == 0) {
                if (response != null) {
                    sendQualityReport(false, false, response.getErrorCode());
                } else {
                    sendQualityReport(false, false, 0);
                }
            } else {
                List<FeeSong> datas = response.getSongs();
                if (datas != null && datas.size() != 0 && datas.get(0) != null) {
                    // Sub-songs are read only for members or for songs that are not pay-blocked;
                    // otherwise the method returns with no report and without calling play.
                    if (UserVipHelper.isVipValid() || !FeeChecker.isPayBlocked(datas.get(0))) {
                        List<FeeSong> options = datas.get(0).getSubSongs();
                        if (options != null && options.size() != 0) {
                            // Each sub-song type maps to one option: 4 to highest (labeled with
                            // the high text), 2 to high, 1 to low only off Wi-Fi, and 5, 6, 7 to
                            // super, Hi-Res and DSD. contains relies on QualityItem.equals, so a
                            // duplicate is skipped or moved to the end.
                            for (FeeSong option : options) {
                                int lqType = option.getQualityType();
                                // selectedLevel follows the last of these tiers added; for
                                // sub-songs of type 4 then 2 it ends at the high code, not the
                                // highest.
                                if (option.getQualityType() == 4) {
                                    QualityItem high = new QualityItem(option.getName(), StringUtils.getQualityText(AudioQuality.QUALITY_HIGH.getCode()),
                                            SongQualityDialogHelper.formatSize(option), AudioQuality.QUALITY_HIGHEST.getCode());
                                    high.setGoods(option);
                                    if (!qualityOptions.contains(high)) {
                                        qualityOptions.add(high);
                                        selectedLevel = AudioQuality.QUALITY_HIGHEST.getCode();
                                    }else{
                                        // On a duplicate, the older item is replaced only when the
                                        // highest code exceeds selectedLevel, which moves the item
                                        // to the end.
                                        if(AudioQuality.QUALITY_HIGHEST.getCode()>selectedLevel){
                                            qualityOptions.remove(high);
                                            qualityOptions.add(high);
                                            selectedLevel = AudioQuality.QUALITY_HIGHEST.getCode();
                                        }
                                    }
                                } else if (lqType == 2) {
                                    QualityItem high = new QualityItem(option.getName(), StringUtils.getQualityText(AudioQuality.QUALITY_HIGH.getCode()),
                                            SongQualityDialogHelper.formatSize(option), AudioQuality.QUALITY_HIGH.getCode());
                                    high.setGoods(option);
                                    if (!qualityOptions.contains(high)) {
                                        qualityOptions.add(high);
                                        selectedLevel = AudioQuality.QUALITY_HIGH.getCode();
                                    }else{
                                        if(AudioQuality.QUALITY_HIGHEST.getCode()>selectedLevel){
                                            qualityOptions.remove(high);
                                            qualityOptions.add(high);
                                            selectedLevel = AudioQuality.QUALITY_HIGH.getCode();
                                        }
                                    }
                                    // Set for every type-2 sub-song, so the last one wins as the
                                    // chooser's fallback.
                                    highQualityItem = high;
                                } else if (lqType == 1 && !NetworkUtils.isWifi(KGApplication.getContext())) {
                                    QualityItem item = new QualityItem(option.getName(), StringUtils.getQualityText(AudioQuality.QUALITY_LOW.getCode()),
                                            SongQualityDialogHelper.formatSize(option), AudioQuality.QUALITY_LOW.getCode());
                                    item.setGoods(option);
                                    if (!qualityOptions.contains(item)) {
                                        selectedLevel = AudioQuality.QUALITY_LOW.getCode();
                                        qualityOptions.add(item);
                                    }else{
                                        if(AudioQuality.QUALITY_LOW.getCode()>selectedLevel){
                                            qualityOptions.remove(item);
                                            qualityOptions.add(item);
                                            selectedLevel = AudioQuality.QUALITY_LOW.getCode();
                                        }
                                    }
                                }
                                // Types 5, 6 and 7 are checked apart from the chain above and
                                // never change selectedLevel; any of them marks the result as
                                // having a top tier.
                                if (lqType == 5) {//极高音质
                                    QualityItem superQuality = new QualityItem(option.getName(), StringUtils.getQualityText(AudioQuality.QUALITY_SUPER.getCode()),
                                            SongQualityDialogHelper.formatSize(option), AudioQuality.QUALITY_SUPER.getCode());
                                    superQuality.setGoods(option);
                                    if (!qualityOptions.contains(superQuality)) {
                                        qualityOptions.add(superQuality);
                                    }
                                    isTopQuality = true;
                                }
                                if (lqType == 6) {//hires音质
                                    QualityItem hiresQuality = new QualityItem(option.getName(), StringUtils.getQualityText(AudioQuality.QUALITY_HI_RES.getCode()),
                                            SongQualityDialogHelper.formatSize(option), AudioQuality.QUALITY_HI_RES.getCode());
                                    hiresQuality.setGoods(option);
                                    if (!qualityOptions.contains(hiresQuality)) {
                                        qualityOptions.add(hiresQuality);
                                    }
                                    isTopQuality = true;
                                }
                                if (lqType == 7) {//DSD音质
                                    QualityItem dsdQualityItem = new QualityItem(option.getName(), StringUtils.getQualityText(AudioQuality.QUALITY_DSD.getCode()),
                                            SongQualityDialogHelper.formatSize(option), AudioQuality.QUALITY_DSD.getCode());
                                    dsdQualityItem.setGoods(option);
                                    if (!qualityOptions.contains(dsdQualityItem)) {
                                        qualityOptions.add(dsdQualityItem);
                                    }
                                    isTopQuality = true;
                                }
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    // A success status with no usable first song is reported as failure code 0.
                    sendQualityReport(false, false, 0);
                }
            }
            // A dialog appears only when a super, Hi-Res or DSD tier exists, with popupType set to
            // the option count. Example: sub-songs of types 2 and 5 give two options, so popupType
            // is 2 and the first dialog option switches straight to index 1 of the sorted list.
            // Without a top tier playback resumes.
            if (isTopQuality) {
                popupType = qualityOptions.size();
                showQualityDialog();
            } else {
                PlaybackServiceUtil.play();
            }

        }

    }

    public void cancelFetch(){
        // cancel(true) may interrupt the background request; the field is cleared either way, so a
        // repeat call does nothing.
        if(fetchTask != null){
            fetchTask.cancel(true);
        }
        fetchTask = null;
    }

    //----performance report----//

    String apmTag = null;

    private void beginApmTrace(){
        // A non-null tag marks an open trace, which sendQualityReport closes.
        apmTag = "5078";
        ApmModel.create().begin(apmTag);
    }

    private void sendQualityReport(boolean isSuccess, boolean isNetworkError, int responseCode) {
        // No open trace means the outcome was already reported or no fetch started, which keeps
        // each trace to one report.
        if (apmTag == null) {
            return;
        }
        FullStatReport report = new FullStatReport(apmTag);
        report.setState2Code(2);
        report.setSapCode(2);
        report.setHash(hash);
        // albumId goes into the report's format field.
        report.setFormat(albumId);
        if(isSuccess) {
            report.report();
        }else{
            NetTaskInfo netTaskInfo;
            // Failure info comes three ways: the default for cancellation, a hand-built E4 record
            // when the code is -1, and AccountErrorUtil.createErrorInfo for any other code,
            // including 0 for a null or empty response.
            if(isNetworkError){
                netTaskInfo = AccountErrorUtil.getDefault();
            }else {
                if (responseCode == -1)
                {
                    netTaskInfo = new NetTaskInfo();
                    netTaskInfo.setCode("E4");
                    netTaskInfo.setDetail(""+responseCode);
                    netTaskInfo.setRetryCount(0);
                } else
                    netTaskInfo = AccountErrorUtil.createErrorInfo("" + responseCode, 0);
            }
            report.setSuccess(false);
            report.setNetInfo(netTaskInfo);
            report.report();
        }
        // Cleared after either outcome, so a second call for the same trace does nothing.
        apmTag = null;
    }


}
