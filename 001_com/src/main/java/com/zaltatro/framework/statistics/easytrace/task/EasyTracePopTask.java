package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

/**
 * A download or fee popup was shown. Its number (1 plain download, 2 single fee song, 5 fee batch, 11 from
 * the play queue, 12 from the radio, ...) goes out as ivar1.
 */
public class EasyTracePopTask extends EasyTraceTask {

	public EasyTracePopTask(Context context, int popType) {
		super(context, EasyTraceIds.POP_REALTIME);
		setType(popType);
	}
}
