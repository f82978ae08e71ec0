/*
 * Shows a paid-membership prompt for high-quality audio and records statistics for it. The
 * constructor picks the button background, adjusts margins on some devices, sets the tip and buy
 * text plus the statId and statType codes from feeType, quality and dialogType, then fills the
 * title and content labels from the source code. Showing the dialog reports a show event and a KPI
 * record. The ad and buy buttons either hand off to the action listener or open the VIP info page
 * through onPromptAction, then report a click event; an exposure trace the constructor may store
 * in ViperChargeSource is later reused and relabelled by onPromptAction.
 */
package com.zaltatro.framework.musicfees.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskListener;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.ParamsStatTask;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

public class HiFiPromptDialog extends MusicFeeDialog {
    private static final String TAG4 = "k";
    /**
     * Song hash passed to the VIP page launcher, the KPI entity and the click trace's extra field.
     */
    String hash;
    private FeeTaskListener feeCallback;
    /**
     * statType and statId stay 0 unless setupPromptByMode matches a known feeType and quality;
     * statAction is set only when a button leads to onPromptAction.
     */
    int statType;
    int statId;
    int statAction;
    /**
     * Set to true by an ad click and to false by a buy click, so it records which button was
     * pressed last.
     */
    public boolean shown = false;
    private int dialogType = 0;
    /**
     * The default is always replaced by the constructor's quality argument before any method reads
     * it.
     */
    private int quality4 = AudioQuality.QUALITY_SUPER.getCode();
    private int source = -1;
    private String title = "";
    private String content = "";

    /**
     * The order matters: the margin and text steps use tipText and buyButton directly, so those
     * views must already exist when the superclass constructor returns. bindClickListeners runs
     * last and only fills title and content, which the show and click statistics read later.
     */
    public HiFiPromptDialog(Context context, int feeType, int quality, int dialogType, FeeTaskListener feeCallback, int source, String hash) {
        super(context, feeType, quality);
        this.quality4 = quality;
        this.feeCallback = feeCallback;
        this.dialogType = dialogType;
        this.source = source;
        this.hash = hash;
        loadBackground();
        applySpecialMargins();
        setupPromptByMode();
        bindClickListeners();
    }

    @Override // com.zaltatro.framework.musicfees.ui.MusicFeeDialog
    protected void initViews() {
        super.initViews();
    }

    private void loadBackground() {
        // feeType 2 gets the SVIP-styled button background; every other fee type gets the default
        // one.
        if (this.feeType == 2) {
            this.buyButton.setBackgroundResource(R.drawable.kg_music_down_svip_btn_bg);
        } else {
            this.buyButton.setBackgroundResource(R.drawable.kg_music_down_btn_bg);
        }
    }

    // Builds the statistics path describing the page that opened the dialog
    private void bindClickListeners() {
        // Only QUALITY_HIGHEST counts as the higher tier here; any other quality, including
        // QUALITY_SUPER, takes the second label of each pair.
        boolean needSuperSong = this.quality4 == AudioQuality.QUALITY_HIGHEST.getCode();
        String isHigh = needSuperSong ? "高品音质下载" : "无损音质下载";
        this.title = "开通音乐包/开通豪华VIP";
        // Each known source code maps to a fixed slash-separated path ending in the quality label,
        // for example source 10003 with QUALITY_HIGHEST gives the play-page download path ending
        // in the higher-tier download label. An unlisted source, including the default -1, leaves
        // content as the empty string.
        if (this.source == 10001) {
            this.content = "本地音乐/" + (needSuperSong ? "升级为高品音质" : "升级为无损音质");
        } else if (this.source == 10003) {
            this.content = "歌曲播放页/下载歌曲/" + isHigh;
        } else if (this.source == 10002) {
            this.content = "歌曲播放页/切换播放音质/" + (needSuperSong ? "高品音质" : "无损音质");
        } else if (this.source == 10004) {
            this.content = "搜索/下载歌曲/" + isHigh;
        } else if (this.source == 10005) {
            this.content = "歌单/下载歌曲/" + isHigh;
        } else if (this.source == 10006) {
            this.content = "我喜欢/下载歌曲/" + isHigh;
        } else if (this.source == 10007) {
            this.content = "乐库/歌手/歌手页/" + isHigh;
        } else if (this.source == 10008) {
            this.content = "乐库/歌单/歌单页/" + isHigh;
        } else if (this.source == 10009) {
            this.content = "乐库/排行/排行页/" + isHigh;
        } else if (this.source == 10010) {
            this.content = "乐库/新歌首发/" + isHigh;
        } else if (this.source == 10011) {
            this.content = "乐库/新碟上架/" + isHigh;
        } else if (this.source == 10012) {
            this.content = "听歌识曲/" + isHigh;
        } else if (this.source == 10013) {
            this.content = "高潮挑歌/" + isHigh;
        } else if (this.source == 10014) {
            this.content = "最近播放/" + isHigh;
        } else if (this.source == 10015) {
            this.content = "下载管理/" + isHigh;
        } else if (this.source == 10016) {
            this.content = "播放列表/" + isHigh;
        }
    }

    private void applySpecialMargins() {
        // Only the text and button margins change, both to the same dimension on each side; other
        // devices keep the layout's own margins.
        if (isHuaweiDevice()) {
            RelativeLayout.LayoutParams layoutParamsText = (RelativeLayout.LayoutParams) this.tipText.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsButton = (RelativeLayout.LayoutParams) this.buyButton.getLayoutParams();
            int paddingMargin = this.context.getResources().getDimensionPixelOffset(R.dimen.kg_loss_less_dialog_inner_special_margin);
            layoutParamsText.leftMargin = paddingMargin;
            layoutParamsText.rightMargin = paddingMargin;
            layoutParamsButton.leftMargin = paddingMargin;
            layoutParamsButton.rightMargin = paddingMargin;
            this.tipText.setLayoutParams(layoutParamsText);
            this.buyButton.setLayoutParams(layoutParamsButton);
        }
    }

    private boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer string is lowercased before the substring checks, so matching ignores
        // case; a null or empty value counts as no match.
        return !TextUtils.isEmpty(manufacturer) && (manufacturer.toLowerCase().contains("huawei") || manufacturer.toLowerCase().contains("honor"));
    }

    /**
     * feeType 0 and 2 follow the same table. Example: feeType 2, QUALITY_SUPER, dialogType 0 sends
     * the exposure trace, sets the download text, statId 2009 and statType 3005. dialogType 1
     * switches to the playback text, prefixed with a login hint when no user is logged in. Any
     * other feeType or quality sets no text and leaves the stat codes at 0.
     */
    private void setupPromptByMode() {
        if (this.feeType == 0) {
            setTipText("开通HiFi会员");
            if (this.quality4 == AudioQuality.QUALITY_HIGHEST.getCode()) {
                if (this.dialogType == 1) {
                    setBuyText((UserVipHelper.hasLoginUser() ? "" : "登录后") + "开通HiFi会员即享CD与HiRes音质播放特权");
                    this.statId = 2011;
                } else {
                    setBuyText("开通HiFi会员即享CD与HiRes音质下载特权");
                    this.statId = 2010;
                }
                this.statType = 3006;
            } else if (this.quality4 == AudioQuality.QUALITY_SUPER.getCode()) {
                if (this.dialogType == 1) {
                    setBuyText((UserVipHelper.hasLoginUser() ? "" : "登录后") + "开通HiFi会员即享CD与HiRes音质播放特权");
                    this.statId = 2012;
                } else {
                    sendExposureStat();
                    setBuyText("开通HiFi会员即享CD与HiRes音质下载特权");
                    this.statId = 2009;
                }
                this.statType = 3005;
            }
        } else if (this.feeType == 2) {
            setTipText("开通HiFi会员");
            if (this.quality4 == AudioQuality.QUALITY_HIGHEST.getCode()) {
                if (this.dialogType == 1) {
                    setBuyText((UserVipHelper.hasLoginUser() ? "" : "登录后") + "开通HiFi会员即享CD与HiRes音质播放特权");
                    this.statId = 2011;
                } else {
                    sendExposureStat();
                    setBuyText("开通HiFi会员即享CD与HiRes音质下载特权");
                    this.statId = 2010;
                }
                this.statType = 3006;
            } else if (this.quality4 == AudioQuality.QUALITY_SUPER.getCode()) {
                if (this.dialogType == 1) {
                    setBuyText((UserVipHelper.hasLoginUser() ? "" : "登录后") + "开通HiFi会员即享CD与HiRes音质播放特权");
                    this.statId = 2012;
                } else {
                    sendExposureStat();
                    setBuyText("开通HiFi会员即享CD与HiRes音质下载特权");
                    this.statId = 2009;
                }
                this.statType = 3005;
            }
        }
    }

    private void sendExposureStat() {
        // The reporter is stored as the shared trace task before being sent, so a later
        // onPromptAction can fetch it, change its sub code, description and extra, and send it
        // again as the click record.
        String source = ViperChargeSource.getSourceIdByType(0);
        TraceType2 traceType = new TraceType2(source, TraceType2.SOURCE_SEARCH, "曝光");
        EasyTraceReporter reporter = new EasyTraceReporter(traceType);
        ViperChargeSource.setEasyTraceTask(reporter);
        ViperChargeSource.sendSourceRecord(reporter);
    }

    /**
     * Changing the type after construction affects only the show and click statistics and the
     * isFeeBlocked check; the buy text and statId chosen in the constructor stay as they were.
     */
    public void setDialogType(int type) {
        this.dialogType = type;
    }

    public void onPromptAction(boolean needFifty) {
        EasyTraceReporter reporter = ViperChargeSource.getEasyTraceTask();
        // If no exposure trace was stored, or it has no params, the click trace is skipped but
        // navigation and KPI reporting still run.
        if (reporter != null && reporter.getParams() != null) {
            reporter.getParams().setSubCode(TraceType2.CHANNEL_SWITCH);
            reporter.getParams().setDescription("点击");
            reporter.getParams().setExtra(this.hash);
            ViperChargeSource.sendSourceRecord(reporter);
        }
        if (this.feeType == 0) {
            VipInfoLauncher.startVipInfoWithApmEnter(this.context, 0, 0, 3, this.hash, this.statId);
            // statAction encodes fee type and button: an ad click (needFifty true) gives 4004 for
            // both fee types, while a buy click gives 4000 for feeType 0 and 4001 for feeType 2.
            // Other fee types do not navigate and send no KPI record.
            this.statAction = !needFifty ? 4000 : 4004;
            reportKpi(false);
        } else if (this.feeType == 2) {
            VipInfoLauncher.startVipInfoWithFunnelAndEnter(this.context, 6, 0, 3, this.hash, this.statId);
            this.statAction = !needFifty ? 4001 : 4004;
            reportKpi(false);
        }
    }

    @Override // com.zaltatro.framework.musicfees.ui.MusicFeeDialog
    protected void onAdClicked() {
        super.onAdClicked();
        this.shown = true;
        // With a listener set, the inherited isFeeBlocked check decides whether payment goes
        // through the listener's onPayRequested or the built-in VIP page; without a listener the
        // VIP page is used. The click statistic is reported in every case.
        if (this.actionListener != null) {
            if (isFeeBlocked(this.dialogType, this.quality4)) {
                this.actionListener.onPayRequested();
            } else {
                onPromptAction(true);
            }
        } else {
            onPromptAction(true);
        }
        reportClickStat();
    }

    @Override // com.zaltatro.framework.musicfees.ui.MusicFeeDialog
    protected void onBuyClicked() {
        super.onBuyClicked();
        this.shown = false;
        if (this.actionListener != null) {
            if (isFeeBlocked(this.dialogType, this.quality4)) {
                this.actionListener.onPayRequested();
            } else {
                onPromptAction(false);
            }
        } else {
            onPromptAction(false);
        }
        reportClickStat();
    }

    @Override // com.zaltatro.framework.musicfees.ui.MusicFeeDialog
    protected void onCloseClicked(View view) {
        super.onCloseClicked(view);
    }

    @Override // com.zaltatro.framework.musicfees.ui.MusicFeeDialog
    protected int getIconResId(int feeType) {
        return super.getIconResId(feeType);
    }

    @Override
    public void show() {
        // The show statistic reads title and content, and the KPI record reads statId, statType
        // and hash, all of which the constructor has already set.
        super.show();
        reportShowStat();
        reportKpi(true);
    }

    private void reportKpi(boolean isShow) {
        KpiEntity entity = new KpiEntity();
        entity.setShow(isShow);
        // A show record carries no action code; only click records include statAction.
        if (!isShow) {
            entity.setAction(this.statAction);
        }
        entity.setStatId(this.statId);
        entity.setHash(this.hash);
        entity.setStatType(this.statType);
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(entity));
    }

    private void reportShowStat() {
        // Types 1 and 2 send the same show event; types 3 and 4 send nothing silently, and any
        // other type only logs an error in debug builds.
        if (this.dialogType == 1) {
            BackgroundServiceUtil.trackTask(new ParamsStatTask(KGCommonApplication.getContext(), EasyTraceIds.MUSIC_FEE_DIALOG_SHOW, this.title, "成功", this.content));
        } else if (this.dialogType == 2) {
            BackgroundServiceUtil.trackTask(new ParamsStatTask(KGCommonApplication.getContext(), EasyTraceIds.MUSIC_FEE_DIALOG_SHOW, this.title, "成功", this.content));
        } else if (this.dialogType != 3 && this.dialogType != 4 && DebugLog.isDebug) {
            DebugLog.e(TAG4, "onShowStatistics not set dialog type.");
        }
    }

    private void reportClickStat() {
        // Mirrors reportShowStat with the click event id and an empty result field instead of the
        // success label.
        if (this.dialogType == 1) {
            BackgroundServiceUtil.trackTask(new ParamsStatTask(KGCommonApplication.getContext(), EasyTraceIds.MUSIC_FEE_DIALOG_CLICK, this.title, "", this.content));
        } else if (this.dialogType == 2) {
            BackgroundServiceUtil.trackTask(new ParamsStatTask(KGCommonApplication.getContext(), EasyTraceIds.MUSIC_FEE_DIALOG_CLICK, this.title, "", this.content));
        } else if (this.dialogType != 3 && this.dialogType != 4 && DebugLog.isDebug) {
            DebugLog.e(TAG4, "onClickStatistics not set dialog type.");
        }
    }
}
