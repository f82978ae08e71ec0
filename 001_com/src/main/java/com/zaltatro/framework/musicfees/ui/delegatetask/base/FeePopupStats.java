/*
 * Sends funnel, charge, exposure and network statistics for fee-popup dialogs, picking what to
 * report from the concrete type of the fee task. KPI entities are built with fixed or looked-up
 * ids and passed to CsccStatisticsSender wrapped in a FunnelStatTask. Popup exposures go out as
 * EasyTracePopTask jobs through BackgroundServiceUtil, and several of them also record a source
 * trace that is stored as ViperChargeSource's shared trace task. Network failures reach
 * ListenDownloadApm only for the task types accepted by isStatsEnabled. Both the inherited task
 * field and task arguments passed in are used, depending on the method.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.base;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.AlbumFeeTask;
import com.zaltatro.framework.musicfees.BuyFeeTask;
import com.zaltatro.framework.musicfees.ChargeFeeTask;
import com.zaltatro.framework.musicfees.CloudPlaylistFeesTask;
import com.zaltatro.framework.musicfees.DownloadFeeTask;
import com.zaltatro.framework.musicfees.DownloadFeeTask2;
import com.zaltatro.framework.musicfees.ListenFeeTask;
import com.zaltatro.framework.musicfees.PlayFeeTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmNetReports;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;
import com.zaltatro.framework.statistics.easytrace.task.EasyTracePopTask;
import com.zaltatro.framework.statistics.kpi.ChargeStatParams;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.List;

public abstract class FeePopupStats extends FeeDialogDelegateTask {

    public FeePopupStats(FeeTask task) {
        super(task);
    }

    /**
     * Sends nothing unless a dialog is showing, and nothing for click events; otherwise the entity
     * from buildStatEntity is sent as an order stat.
     */
    protected void reportOrderStat(List<FeeTaskItem<?>> items, boolean success, int errorCode, int type) {
        if (!isAnyDialogShowing())
            return;

        if (type == FunnelStatTask.CLICK_TYPE) {// 点击不需要上报
            return;
        }
        KpiEntity kpiEntity = buildStatEntity(items, success, errorCode);
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(kpiEntity));
    }

    /**
     * The action string is stored in the song-id field, and the error code is set only on failure,
     * so successful records carry no error code.
     */
    protected void reportAction(String action, boolean result, int error_code) {
        KpiEntity kpiEntity = new KpiEntity();
        kpiEntity.setFlag(result);
        if (!result) {
            kpiEntity.setErrorCode(error_code);
        }
        kpiEntity.setKpiId(2007);
        kpiEntity.setSubId(3002);
        kpiEntity.setSongId(action);
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(kpiEntity));
    }

    /**
     * Only the first item is read. Its song id is used first; if that leaves the song id empty,
     * the first item's record song id is used instead. A null or empty list gives an entity with
     * no song id. The KPI id is looked up through UserVipHelper rather than fixed, while the sub
     * id is always 3003.
     */
    protected KpiEntity buildStatEntity(List<FeeTaskItem<?>> items, boolean success, int errorCode) {
        KpiEntity kpiEntity = new KpiEntity();
        int id = UserVipHelper.getInt10082();
        kpiEntity.setKpiId(id);
        kpiEntity.setSubId(3003);
        if (items != null && items.size() > 0) {
            FeeTaskItem<?> feeTaskItem = items.get(0);
            if (feeTaskItem.getSong() != null) {
                kpiEntity.setSongId(String.valueOf(feeTaskItem.getSong().getId()));
            }
        }
        // Fallback for items that have a record but no song, or whose song id came out empty.
        if (TextUtils.isEmpty(kpiEntity.getSongId()) && items != null && items.size() > 0 && items.get(0).getRecord() != null) {
            kpiEntity.setSongId(String.valueOf(items.get(0).getRecord().getSongId()));
        }
        kpiEntity.setFlag(success);
        if (!success)
            kpiEntity.setErrorCode(errorCode);

        return kpiEntity;
    }

    /**
     * A null entity is skipped, so callers can pass a builder result straight in.
     */
    protected void sendKpiEntity(KpiEntity kpiEntity) {
        if (kpiEntity != null) {
            CsccStatisticsSender.sendOrderStat(new FunnelStatTask(kpiEntity));
        }
    }

    /**
     * The first matching instanceof branch wins, and each branch queues one EasyTracePopTask with
     * its own popup id. A null task returns before the shared trace is touched.
     */
    protected void reportPopupExposure(FeeTask task, String fee_source) {
        if (task == null)
            return;

        EasyTraceReporter easyTrackTask = null;
        if (task instanceof PlayFeeTask) {// 收费专辑歌曲播放
            if (DebugLog.enabled)
                DebugLog.error("PopRealtime", "收费专辑歌曲播放弹窗:7");

            TraceType2 sourcePath = new TraceType2(ViperChargeSource.getSourceIdByType(3), TraceType2.SOURCE_LIST, "曝光");
            easyTrackTask = new EasyTraceReporter(sourcePath);
            ViperChargeSource.sendSourceRecord(easyTrackTask);
            BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 7));
        } else if (task instanceof DownloadFeeTask) {// 收费专辑音乐下载
            if (DebugLog.enabled)
                DebugLog.error("PopRealtime", "收费专辑歌曲下载弹窗:8");

            TraceType2 sourcePath;
            if ("audio".equals(fee_source)) {
                sourcePath = new TraceType2(ViperChargeSource.getSourceIdByType(2), TraceType2.SOURCE_FEED, "曝光");
            } else {
                sourcePath = new TraceType2(ViperChargeSource.getSourceIdByType(3), TraceType2.SOURCE_DETAIL, "曝光");
            }
            // The first item's song tags the trace with its hash and id; with no items or no song
            // the trace goes out untagged.
            List<FeeTaskItem<?>> items = getItems();
            if (items != null && items.size() > 0) {
                FeeSong feeSong = items.get(0).getSong();
                if (feeSong != null) {
                    sourcePath.setPageTag(feeSong.getHash());
                    sourcePath.setExtra(String.valueOf(feeSong.getId()));
                }
            }

            easyTrackTask = new EasyTraceReporter(sourcePath);
            ViperChargeSource.sendSourceRecord(easyTrackTask);
            BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 8));
        } else if (task instanceof CloudPlaylistFeesTask) {// 收费专辑音乐收藏
            if (DebugLog.enabled)
                DebugLog.error("PopRealtime", "收费专辑歌曲收藏弹窗:9");

            TraceType2 sourcePath = new TraceType2(ViperChargeSource.getSourceIdByType(3), TraceType2.SOURCE_LIST, "曝光");
            easyTrackTask = new EasyTraceReporter(sourcePath);
            ViperChargeSource.sendSourceRecord(easyTrackTask);
            BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 9));
        } else if (task instanceof AlbumFeeTask) {// 收费专辑音乐购买
            if (DebugLog.enabled)
                DebugLog.error("PopRealtime", "收费专辑歌曲购买弹窗:10");

            BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 10));
        } else if (task instanceof DownloadFeeTask2) {
            TraceType2 sourcePath;
            if ("audio".equals(fee_source)) {
                sourcePath = new TraceType2(ViperChargeSource.getSourceIdByType(2), TraceType2.SOURCE_FEED, "曝光");
            } else {
                sourcePath = new TraceType2(ViperChargeSource.getSourceIdByType(3), TraceType2.SOURCE_DETAIL, "曝光");
            }
            List<FeeTaskItem<?>> items = getItems();
            if (items != null && items.size() > 0) {
                FeeSong feeSong = items.get(0).getSong();
                if (feeSong != null) {
                    sourcePath.setPageTag(feeSong.getHash());
                    sourcePath.setExtra(String.valueOf(feeSong.getId()));
                }
            }

            easyTrackTask = new EasyTraceReporter(sourcePath);
            ViperChargeSource.sendSourceRecord(easyTrackTask);
            BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 10));
        }
        // Runs for every non-null task, including types no branch matches, so the previous shared
        // trace is replaced with null whenever no reporter was built.
        ViperChargeSource.setEasyTraceTask(easyTrackTask);
    }

    /**
     * Returns the charge type that was sent, or 0 when nothing was sent. fee_source must not be
     * null, because equals is called on it. For example, "OPEN_MUSIC" with a PlayFeeTask sends and
     * returns 1013, while "vip" with a PlayFeeTask matches no case and returns 0 without sending.
     */
    protected int reportChargeStat(FeeTask task, String fee_source) {
        if (task == null)
            return 0;

        int type = 0;
        if (fee_source.equals("OPEN_MUSIC")) {
            if (task instanceof PlayFeeTask) {
                type = 1013;
            } else if (task instanceof CloudPlaylistFeesTask) {
                type = 1017;
            } else if (task instanceof BuyFeeTask) {
                type = 1025;
            }
        } else if (fee_source.equals("vip")) {
            if (task instanceof BuyFeeTask) {
                type = 1027;
            }
        } else if (fee_source.equals("coin_buy")) {
            if (task instanceof BuyFeeTask) {
                type = 1026;
            }
        }
        if (type > 0) {
            ChargeStatParams chargeStatParams = new ChargeStatParams(type, 0);
            CsccStatisticsSender.sendChargeStat(chargeStatParams);
        }
        return type;
    }

    /**
     * Success means a non-null response with result code 1. For a null response the error code
     * falls back to 0 and the network info to null.
     */
    protected void reportResponse(MusicFeesResponse musicFeesResponse) {
        boolean result = musicFeesResponse != null && musicFeesResponse.getResultCode() == 1;
        // 接口失败才上报埋点
        if (!(result)) {
            int errorCode = musicFeesResponse != null ? musicFeesResponse.getStatusCode() : 0;
            NetTaskInfo netTaskInfo = musicFeesResponse != null ? musicFeesResponse.getNetInfo() : null;
            reportNetResult(netTaskInfo, errorCode);
        }
    }

    protected void reportNetResult(NetTaskInfo info, int errorCode) {
        reportNetwork(info, errorCode);
    }

    @Override
    public void reportNetwork(NetTaskInfo info, int errorCode) {
        if (isStatsEnabled()) {
            // 200返回默认是成功的
            info = (info == null) || "200".equals(info.getDetail()) ? ApmNetReports.createE2Report(errorCode) : info;
            // Order of the three calls: the result is recorded first, then the flag is set to
            // false, then the fee-dialog measurement is ended.
            ListenDownloadApm.reportNetResult(info);
            ListenDownloadApm.reportFlag(false);
            ListenDownloadApm.endFeeDialog();
        }
    }

    /**
     * Uses the inherited task field, not a parameter. The id and hash tag the source trace, which
     * is stored as the shared trace before it is sent. Any exception is caught and printed, so a
     * failure here never reaches the caller.
     */
    protected void reportDownloadPause(String id, String hash) {
        try {

            if (task == null)
                return;

            if (task instanceof DownloadFeeTask2) {
                if (DebugLog.enabled)
                    DebugLog.error("PopRealtime", "收费歌曲下载暂停弹窗曝光:6");

                BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 6));
            } else if (task instanceof DownloadFeeTask) {
                // The DownloadFeeTask source code selects the popup id: "17" gives 11, "10" gives
                // 12, and anything else, null included, gives 2.
                String fo = ((DownloadFeeTask) task).getSourceCode();
                if ("17".equals(fo)) { // 播放列表中，点击下载收费歌曲，出现弹窗曝光
                    if (DebugLog.enabled)
                        DebugLog.error("PopRealtime", "播放列表中，点击下载收费歌曲，出现弹窗曝光:11");

                    BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 11));
                } else if ("10".equals(fo)) {// 电台歌曲播放过程中，点击下载收费歌曲，出现弹窗曝光
                    if (DebugLog.enabled)
                        DebugLog.error("PopRealtime", "电台歌曲播放过程中，点击下载收费歌曲，出现弹窗曝光:12");

                    BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 12));
                } else { // 收费歌曲(单曲)下载弹窗曝光
                    if (DebugLog.enabled)
                        DebugLog.error("PopRealtime", "收费歌曲(单曲)下载弹窗曝光:2");

                    BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 2));
                }
            }
            // Built for any non-null task, even one matching neither download branch, and always
            // uses source type 2 with the feed list.
            TraceType2 sourcePath = new TraceType2(ViperChargeSource.getSourceIdByType(2), TraceType2.SOURCE_FEED, "曝光");
            sourcePath.setPageTag(hash);
            sourcePath.setExtra(id);
            EasyTraceReporter easyTrackTask = new EasyTraceReporter(sourcePath);
            ViperChargeSource.setEasyTraceTask(easyTrackTask);
            ViperChargeSource.sendSourceRecord(easyTrackTask);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Only "OPEN_MUSIC" reports: PlayFeeTask queues popup id 3 and CloudPlaylistFeesTask queues 4.
     * Other task types and sources send nothing. A null fee_source throws inside the try and is
     * caught and printed.
     */
    protected void reportMusicPackagePopup(FeeTask task, String fee_source) {
        if (task == null) {
            return;
        }
        try {
            if (fee_source.equals("OPEN_MUSIC")) {
                if (task instanceof PlayFeeTask) {
                    if (DebugLog.enabled)
                        DebugLog.error("PopRealtime", "音乐包播放弹窗:3");

                    BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 3));
                } else if (task instanceof CloudPlaylistFeesTask) {
                    if (DebugLog.enabled)
                        DebugLog.error("PopRealtime", "音乐包收藏弹窗:4");

                    BackgroundServiceUtil.trackTask(new EasyTracePopTask(context, 4));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Six task types pass. CloudPlaylistFeesTask and AlbumFeeTask do not, so reportNetwork sends
     * nothing for them.
     */
    protected boolean isStatsEnabled() {
        return (task instanceof DownloadFeeTask) || (task instanceof PlayFeeTask)
                || (task instanceof DownloadFeeTask2) || (task instanceof ListenFeeTask) || (task instanceof BuyFeeTask) || (task instanceof ChargeFeeTask);
    }

    /**
     * Nothing is sent when the builder returns null, which happens for click events.
     */
    protected void reportSongStat(FeeSong feeSong, boolean success, int resultCode, int type) {
        KpiEntity kpiEntity = buildSongEntity(feeSong, success, resultCode, type);
        if (kpiEntity != null) {
            CsccStatisticsSender.sendOrderStat(new FunnelStatTask(kpiEntity));
        }
    }

    /**
     * Returns null for click events. Otherwise it fills fixed KPI ids 2008 and 3004, adds the song
     * id when a song is given, and sets the result code as the error code only on failure.
     */
    protected KpiEntity buildSongEntity(FeeSong feeSong, boolean success, int resultCode, int type) {
        if (FunnelStatTask.CLICK_TYPE == type) {// 点击不需要上报
            return null;
        }

        KpiEntity kpiEntity = new KpiEntity();
        kpiEntity.setFlag(success);
        kpiEntity.setKpiId(2008);
        kpiEntity.setSubId(3004);
        if (feeSong != null) {
            kpiEntity.setSongId(String.valueOf(feeSong.getId()));
        }
        if (!success)
            kpiEntity.setErrorCode(resultCode);
        return kpiEntity;
    }

}
