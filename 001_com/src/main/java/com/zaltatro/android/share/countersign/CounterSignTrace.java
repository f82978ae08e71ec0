/*
 * Reports counter-sign statistics: each method builds an EasyTraceTask with an EasyTraceIds id and
 * hands it to BackgroundServiceUtil.trackTask. trackGenerateState and trackPy report only when
 * CounterSignSharer holds a String source label under "mem_cache_stat_fo", and they only peek, so
 * the label stays for later events.
 */
package com.zaltatro.android.share.countersign;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class CounterSignTrace {

  public static void trackPs(String params) {
    BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PS, params));
  }

  public static void trackPt(String source) {
    // The source goes through setSource while the params string is left empty.
    BackgroundServiceUtil.trackTask((new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PT, "")).setSource(source));
  }

  public static void trackPu(String params) {
    BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PU, params));
  }

  public static void trackFs(String s) {
    // Sends the PV id with an empty params string and the value passed in as fs.
    BackgroundServiceUtil.trackTask((new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PV, ""))
        .setFs(s));

  }

  public static void trackPw() {
    BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PW, ""));
  }

  public static void trackGenerateState(String fs) {
    // No label, or a label that is not a String, means no event; an empty String still counts.
    Object source = CounterSignSharer.peekMemory("mem_cache_stat_fo");
    if (source != null && source instanceof String) {
      BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PX, "口令生成状态")
          .setFs(fs)
          .setSource(source.toString()));
    }
  }

  public static void trackByCode(int code) {
    // Codes 0, 1, 3, 4, 5, 6 and 9 each send a PY event with an empty fs; any other code sends
    // nothing.
    switch (code) {
      case 0:
        trackPy("");
        break;
      case 1:
        trackPy("");
        break;
      case 3:
        trackPy("");
        break;
      case 4:
        trackPy("");
        break;
      case 5:
        trackPy("");
        break;
      case 6:
        trackPy("");
        break;
      case 9:
        trackPy("");
        break;
    }
  }

  public static void trackPy(String fs) {
    // The stored source label is attached to the PY event, and fs goes in as its params.
    Object source = CounterSignSharer.peekMemory("mem_cache_stat_fo");
    if (source != null && source instanceof String) {
      BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PY, fs)
          .setSource(source.toString()));
    }
  }

}
