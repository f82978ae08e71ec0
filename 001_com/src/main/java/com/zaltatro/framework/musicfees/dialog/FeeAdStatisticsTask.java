/*
 * Abstract fee dialog that lazily builds a single KPI record and sends it as an order statistic
 * whenever reportKpi is called. setFeeTasks must run before the first getKpiEntity call, because
 * the record takes its hash from the first task's song. Once created, the record is cached in
 * kpiEntity and reused. Later reports overwrite the ad id, success flag and error code on that
 * same object.
 */
package com.zaltatro.framework.musicfees.dialog;

import android.content.Context;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.musicfees.ui.MusicFeeBaseDialog;
import com.zaltatro.framework.musicfees.ui.delegatetask.core.contract.DelegateTaskContract;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.List;

public abstract class FeeAdStatisticsTask extends MusicFeeBaseDialog {

    public abstract MusicPackageAdInfo getAdInfo();

    protected List<FeeTaskItem<?>> feeTasks;
    protected KpiEntity kpiEntity;
    protected DelegateTaskContract delegateTask;


    public FeeAdStatisticsTask(Context context, int theme) {
        super(context, theme);
    }

    // 设置任务
    public void setFeeTasks(List<FeeTaskItem<?>> feeTasks) {
        this.feeTasks = feeTasks;
    }

    /**
     * Builds the record only on the first call. An empty task list leaves the hash unset. The
     * price is always 3000. A pay type of -1 from UserVipHelper is replaced with 2006.
     */
    protected KpiEntity getKpiEntity() {
        if (kpiEntity == null) {
            kpiEntity = new KpiEntity();
            if (feeTasks.size() >= 1) {
                kpiEntity.setHash(feeTasks.get(0).getSong().getHash());
            }
            kpiEntity.setPrice(3000);
            kpiEntity.setPayType(UserVipHelper.getInt10082());
            if (kpiEntity.getPayType() == -1) {
                kpiEntity.setPayType(2006);
            }
        }
        return kpiEntity;
    }


    // 根据收费方式返回统计操作码
    protected int getReportCode() {
        // With the base getFeeType the result is -1. A subclass returning 15 or 1006 gets 2044,
        // one returning 14 or 1001 gets 2042, and any other value gets 2043.
        if (getFeeType() == -1) {
            return -1;
        }
        if (getFeeType() == 15 || getFeeType() == 1006) {
            return 2044;
        } else if (getFeeType() == 14 || getFeeType() == 1001) {
            return 2042;
        }
        return 2043;
    }

    /**
     * Subclasses override this. The base value -1 makes getReportCode return -1.
     */
    protected int getFeeType() {
        return -1;
    }

    /**
     * kpi统计
     */
    protected void reportKpi(boolean isSuccess, int errcode) {
        if (getAdInfo() != null) {
            getKpiEntity().setAdId(String.valueOf(getAdInfo().getId()));
        }
        getKpiEntity().setSuccess(isSuccess);
        // The error code is written only on failure, so a success reported after a failure still
        // carries the earlier code on the cached record.
        if (!isSuccess) {
            getKpiEntity().setErrorCode(errcode);
        }
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(getKpiEntity()));
    }
}
