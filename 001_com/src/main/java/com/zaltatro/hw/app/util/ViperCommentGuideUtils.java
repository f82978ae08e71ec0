/*
 * Keeps a per-user record of how many consecutive days have been seen for the comment-guide
 * dialog, and sends click statistics for that dialog. All records live in one JSON object in a
 * private file, keyed by user id. updateGuideModel reads the current user's record through
 * getModel, then creates or advances it at most once per calendar day. It writes the whole object
 * back through saveModel, so other users' records in the file are kept. The allowed maximum comes
 * from remote config via getMaxCount and is copied into new records, while trace maps small int
 * codes to labels for two trace events.
 */
package com.zaltatro.hw.app.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.model.ViperCommentGuideModel;
import com.zaltatro.hw.app.ui.model.ViperListenDurationModel;
import com.zaltatro.hw.biz.protocol.ViperListenDurationProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ViperCommentGuideUtils {

    /**
     * One file is shared by every user; its content is a JSON object mapping user id strings to
     * serialized models.
     */
    private static final String commentGuideCachePath = KGCommonApplication.getContext().getFilesDir().toString()
            + "/viper_comment_guide_model";

    // 按用户 id 保存弹窗记录
    public static void saveModel(ViperCommentGuideModel viperCommentGuideModel) {
        // Reads the whole file, replaces only the current user's entry and rewrites everything; an
        // empty or absent file starts from a fresh object. If the stored content is not valid
        // JSON, the JSONException is printed and nothing is written.
        String storeStr = FileUtils.readFile(commentGuideCachePath, "utf-8");
        try {
            JSONObject jsonObject = TextUtils.isEmpty(storeStr) ? new JSONObject() : new JSONObject(storeStr);
            jsonObject.put(String.valueOf(UserVipHelper.getUserId()), viperCommentGuideModel.toJson());
            FileUtils.writeFile(jsonObject.toString(), commentGuideCachePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ViperCommentGuideModel getModel() {
        String storeStr = FileUtils.readFile(commentGuideCachePath, "utf-8");
        if (TextUtils.isEmpty(storeStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(storeStr);
            // When the current user has no entry, get throws JSONException and the method returns
            // null, just as for an empty file, so callers treat both as never recorded.
            JSONObject userModelJSONObj = (JSONObject) jsonObject.get(String.valueOf(UserVipHelper.getUserId()));
            return ViperCommentGuideModel.fromJson(userModelJSONObj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Restarts the streak: create and last-update times both become currentTime and the count
     * becomes 1. The listen duration is copied only when a cached duration model exists; otherwise
     * the model keeps its previous value.
     */
    public static void resetModel(long currentTime, ViperCommentGuideModel viperCommentGuideModel) {
        viperCommentGuideModel.setCreateTime(currentTime);
        viperCommentGuideModel.setLastUpdateTime(currentTime);
        viperCommentGuideModel.setSeriesLoginDay(1);
        ViperListenDurationModel viperListenDurationModel = ViperListenDurationProtocol.getCachedModel();
        if (viperListenDurationModel != null) {
            viperCommentGuideModel.setListenDuration(viperListenDurationModel.getDuration());
        }
    }

    public static void updateGuideModel() {
        // A configured maximum of 0 or less turns the feature off, so nothing is read or written.
        if (getMaxCount() < 1) {
            if (DebugLog.isDebug())
                DebugLog.debug("ViperCommentGuideUtils", "最多弹窗次数小于1，即不需要弹窗");
            return;
        }
        ViperCommentGuideModel viperCommentGuideModel = getModel();
        long currentTime = DisplayUtils.getCurrentTime();


        // 如果 Model 为空，则标示尚未记录过
        if (viperCommentGuideModel == null) {
            viperCommentGuideModel = new ViperCommentGuideModel();
            resetModel(currentTime, viperCommentGuideModel);
            // maxCount is fixed when the record is created; later config changes only matter
            // through the range check below.
            viperCommentGuideModel.setMaxCount(getMaxCount());
            if (DebugLog.isDebug())
                DebugLog.debug("ViperCommentGuideUtils", "model:" + viperCommentGuideModel.toString() + " viperCommentGuideMaxCount" + getMaxCount());
            saveModel(viperCommentGuideModel);
            return;
        }

        // 如果今天已经更新过，则返回
        boolean isToday = DateUtils.isToday(viperCommentGuideModel.getLastUpdateTime());
        if (isToday) {
            if (DebugLog.isDebug())
                DebugLog.debug("ViperCommentGuideUtils", "今天已更新过数据");
            return;
        }

        // 弹窗次数不在有效范围内则直接返回
        if (viperCommentGuideModel.getMaxCount() <= 0 || viperCommentGuideModel.getMaxCount() > getMaxCount()) {
            return;
        }
        if (DebugLog.isDebug())
            DebugLog.debug("ViperCommentGuideUtils", "currentTime： " + currentTime + " model:" + viperCommentGuideModel.toString() + " daysBetween:" + DateCheckUtils.daysBetween(currentTime, viperCommentGuideModel.getCreateTime()));
        // 如果当前时间距离记录时间之差 大于 间隔天数，则标记 model 为最新数据
        if (DateCheckUtils.daysBetween(currentTime, viperCommentGuideModel.getCreateTime()) > viperCommentGuideModel.getSeriesLoginDay()) {
            resetModel(currentTime, viperCommentGuideModel);
        } else {
            // 否则，累加次数
            viperCommentGuideModel.setSeriesLoginDay(viperCommentGuideModel.getSeriesLoginDay() + 1);
            viperCommentGuideModel.setLastUpdateTime(currentTime);
        }
        if (DebugLog.isDebug())
            DebugLog.debug("ViperCommentGuideUtils", "model:" + viperCommentGuideModel.toString());
        saveModel(viperCommentGuideModel);
    }

    public static int getMaxCount() {
        // The default of 2 applies when the config key has no value.
        int count = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_VIPER_COMMENT_GUIDE_POP_TIMES, 2);

        return count;
    }

    public static void trace(int type, int clickPosition) {
        trace(type, clickPosition, -1);
    }

    /**
     * Type 0 sends EVENT_20148 with only the dialog name, type 1 sends EVENT_20147 with the option
     * name as well, and any other type sends nothing. The cmtId of -1 from the two-argument
     * overload maps to an empty option name.
     */
    public static void trace(int type, int clickPosition, int cmtId) {
        if (type == 0){
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20148)
                    .setFt(getDialogName(clickPosition)));
        } else if (type == 1){
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20147)
                    .setFt(getDialogName(clickPosition))
                    .setSvar1(getOptionName(cmtId)));
        }
    }

    /**
     * Positions other than 0 and 1 map to an empty string.
     */
    private static String getDialogName(int clickPosition) {
        if (clickPosition == 0) {
            return "引导评论弹窗";
        }
        if (clickPosition == 1) {
            return "评论弹窗引导B";
        }
        return "";
    }

    private static String getOptionName(int cmtId) {
        if (cmtId == 0) {
            return "喜欢";
        } else if (cmtId == 1) {
            return "想吐槽";
        } else if (cmtId == 2) {
            return "打赏个好评";
        } else if (cmtId == 3) {
            return "反馈问题";
        } else if (cmtId == 4) {
            return "关闭弹窗";
        } else return "";
    }

}
