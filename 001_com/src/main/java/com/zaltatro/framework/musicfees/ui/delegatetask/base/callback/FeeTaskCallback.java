package com.zaltatro.framework.musicfees.ui.delegatetask.base.callback;

import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

/**
 * What the music package download dialog asks of the fee task that opened it: the coin price of
 * the items (in cents), the fee key of the chosen track, and word of the dialog closing and of
 * its statistics being ready.
 */
public interface FeeTaskCallback {

    int getCoinPrice();

    void setFeeKey(String feeKey);

    void onDialogClosed();

    void onStatEntityReady(KpiEntity statEntity);
}
