/*
 * Reports install-source details, once, on devices whose brand matches isHuaweiBrand; the details
 * come from the app market's content provider. checkAndReport is the entry point. needReport gates
 * on the brand and on a persisted flag. queryTrackInfo then fills trackId, taskId and enterTime
 * from the provider row and the JSON inside it. A trace event carrying those three values is
 * queued, and only then is the flag set. The three fields are state shared between the query and
 * the report, so the report must run after the query.
 */
package com.zaltatro.android.app.channel;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiReportManager {

    public final String tag = "HuaweiReportManager";
    /**
     * Stays "-1" when the provider gives nothing usable; checkAndReport treats exactly that value
     * as nothing to report.
     */
    private String trackId = "-1";//渠道id
    private String taskId;//任务id
    private String enterTime;//进入华为应用市场的时间

    /**
     * Reads the first row the provider returns for this package, and the column count picks the
     * layout. For example, 5 or more columns take the track JSON from column 4, 3 or 4 columns
     * take it from column 0, and fewer leave trackId at "-1". Any exception, such as getString on
     * an empty cursor, is logged by the outer catch and leaves the fields as they were.
     */
    private void queryTrackInfo() {
        Cursor cursor = null;
        try {
            if (DebugLog.enabled) {
                DebugLog.debug(tag, "getInfo");
            }
            Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
            String packageName = KGApplication.getAppPackageName();
            // The package name is the only selection argument; the projection, selection and sort
            // order are null.
            cursor = ContactsMonitor.query(KGApplication.getContext().getContentResolver(),
                    uri,
                    null,
                    null,
                    new String[]{packageName},
                    null);
            // 处理获取的数据
            if (cursor != null) {
                if (DebugLog.enabled) {
                    DebugLog.debug(tag, "cursor is not null");
                }
                cursor.moveToFirst();
                if (cursor.getColumnCount() > 4) {
                    if (DebugLog.enabled) {
                        DebugLog.debug(tag, "new version");
                    }
                    trackId = cursor.getString(4);
                    enterTime = cursor.getString(1);

                    if (DebugLog.enabled) {
                        DebugLog.info(tag, "referrer=" + cursor.getString(0));
                    }
                    if (DebugLog.enabled) {
                        DebugLog.info(tag, "enter appgallery time=" + cursor.getString(1));
                    }
                    if (DebugLog.enabled) {
                        DebugLog.info(tag, "donwload time=" + cursor.getString(2));
                    }
                    if (DebugLog.enabled) {
                        DebugLog.info(tag, "track id=" + cursor.getString(4));
                    }
                } else if (cursor.getColumnCount() > 2) {
                    if (DebugLog.enabled) {
                        DebugLog.debug(tag, "old version");
                    }
                    trackId = cursor.getString(0);
                    enterTime = cursor.getString(1);

                    if (DebugLog.enabled) {
                        DebugLog.info(tag, "referrer=" + cursor.getString(0));
                    }
                    if (DebugLog.enabled) {
                        DebugLog.info(tag, "enter appgallery time=" + cursor.getString(1));
                    }
                    if (DebugLog.enabled) {
                        DebugLog.info(tag, "donwload time=" + cursor.getString(2));
                    }
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.debug(tag, "appgallery not support");
                    }
                }

                // Here trackId holds JSON text, and its "channel" and "taskid" values replace it
                // through optString, so a missing key gives an empty string rather than "-1". When
                // trackId is still "-1", the JSONObject constructor throws because the text is not
                // an object, the catch swallows it, and the value stays "-1".
                if (!TextUtils.isEmpty(trackId)) {
                    try {
                        JSONObject obj = new JSONObject(trackId);
                        trackId = obj.optString("channel");
                        taskId = obj.optString("taskid");

                        if (DebugLog.enabled) {
                            // getString and get throw on a missing key, but they run after the
                            // assignments, so only the remaining log lines are skipped.
                            DebugLog.info(tag, "json channel id=" + obj.getString("channel"));
                        }
                        if (DebugLog.enabled) {
                            DebugLog.info(tag, "json callback=" + obj.get("callback"));
                        }
                        if (DebugLog.enabled) {
                            DebugLog.info(tag, "json taskid=" + obj.get("taskid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (DebugLog.enabled) {
                    DebugLog.debug(tag, "cursor is null");
                }
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logException(e);
            }
        } finally {
            // Closed in finally so the cursor is released on every path, including thrown
            // exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * On an eligible device this queries the provider and reports unless trackId is still "-1". In
     * that case the flag stays unset, so a later call tries again. An empty channel string is not
     * "-1" and is still reported.
     */
    public void checkAndReport() {
        if (DebugLog.enabled) {
            DebugLog.debug(tag, "checkAndReport");
        }
        if (needReport()) {
            if (DebugLog.enabled) {
                DebugLog.debug(tag, "need report");
            }
            queryTrackInfo();
            if (DebugLog.enabled) {
                DebugLog.debug(tag, "mTrackId:" + trackId);
            }

            if ("-1".equals(trackId)) {
                return;
            }

            if (DebugLog.enabled) {
                DebugLog.debug(tag, "svar1:" + trackId + "|svar2:" + taskId + "|svar3:" + enterTime);
            }
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceEvent.EVENT_20222)
                    .setSvar1(trackId)
                    .setSvar2(taskId)
                    .setAbsSvar3(enterTime));
            // Set only after the task is queued, so needReport returns false from then on.
            SettingPreferences.getInstance().setHasReportHuaweiTrackInfo(true);
        } else {
            if (DebugLog.enabled) {
                DebugLog.debug(tag, "no need report");
            }
        }
    }

    /**
     * 检测是否需要进行华为渠道量统计上报
     */
    private boolean needReport() {
        boolean hasReportd = SettingPreferences.getInstance().hasReportHuaweiTrackInfo();
        // Both conditions are needed: a non-matching brand never reports, and a set flag stops
        // repeats.
        return (isHuaweiBrand() && !hasReportd);
    }

    /**
     * 判断是否是华为设备
     */
    private boolean isHuaweiBrand() {
        String manufacturer = Build.BRAND;
        // The match ignores case and looks for a substring, so a lower-case brand or one with
        // extra text around the name still qualifies.
        if (manufacturer != null && (manufacturer.toUpperCase().contains("HUAWEI") ||
                manufacturer.toUpperCase().contains("HONOR"))) {
            return true;
        }
        return false;
    }
}
