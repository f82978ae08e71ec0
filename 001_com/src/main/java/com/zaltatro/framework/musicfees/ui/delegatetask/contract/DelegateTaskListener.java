/*
 * Extends FeeTaskListener with reads of records and price, and with notices for showing, a
 * fee-type selection with a count, KPI reports, status codes and result codes.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.contract;

import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.framework.FeeTaskListener;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.List;

public interface DelegateTaskListener extends FeeTaskListener {
    List<FeeTaskItem<?>> getRecords();

    void onShown();

    int getPrice();

    void onSelect(int feeType, int count);

    void onReport(KpiEntity kpi);

    void onStatus(int code);

    void onResult(int resultCode);
}
