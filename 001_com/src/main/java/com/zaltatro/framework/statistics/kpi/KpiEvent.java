package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

/**
 * A KPI record (KpiStatTask) of a type and sub type that also names where the action started
 * ("source": the ringtone dialog sends 9 from the player page, 1 from a song menu) and carries a
 * flag (1 on).
 */
public class KpiEvent extends KpiStatTask {

    private final int source;

    public KpiEvent(Context context, int type, int subType, int source, int flag) {
        super(context, type, subType);
        this.source = source;
        setFlag(flag == 1);
    }

    @Override
    public void prepare() {
        super.prepare();
        params.put("source", String.valueOf(source));
    }
}
