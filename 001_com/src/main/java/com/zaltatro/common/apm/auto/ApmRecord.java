/*
 * Base class for the result of a finished operation. report turns its times, state, codes and
 * transaction map into business values on the foreground ApmModel under one key. Subclasses add
 * their own values through fillExtras before the key is finished.
 */
package com.zaltatro.common.apm.auto;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * apm记录实体
 */
public abstract class ApmRecord {

    public long startTime;
    public long endTime;

    public String parameters;
    public String resultCode;
    public String state = "1";
    public String errorCode;
    public String position = "1";

    public HashMap<String, String> transaction = new HashMap<String, String>();

    /**
     * 上报该对象的总数据
     *
     * @param clazz  业务key
     * @param record 要上报的记录
     */
    public void report(String clazz, ApmRecord record) {
        if (TextUtils.isEmpty(clazz) || record == null) {
            return;
        }

        long duration = 0;
        String fs = "";

        // The foreground model is used whatever process this runs in, and begin resets any earlier
        // data for the key.
        ApmModel model = ApmForegroundModel.getInstance();

        model.begin(clazz);

            duration = record.endTime - record.startTime;
            model.addBusinessParam(clazz, "datetime", String.valueOf(duration));
            model.addBusinessParam(clazz, "state", record.state);

            // A state other than "1" counts as success only when resultCode is "200", which adds
            // state "1" again; otherwise the failure details are added. Example: state "0" with no
            // resultCode and no errorCode gives fs "0", te "E0" and state "0".
            if (!"1".equals(record.state)) {
                if (!TextUtils.isEmpty(record.resultCode) && "200".equals(record.resultCode)) {
                    model.addBusinessParam(clazz, "state", "1");
                } else {
                    fs = TextUtils.isEmpty(record.resultCode) ? "0"
                            : record.resultCode;
                    model.addBusinessParam(clazz, "fs", fs);
                    String para = record.parameters == null ? "" : record.parameters;
                    model.addBusinessParam(clazz, "para", para);
                    String pos = record.position == null ? "0" : record.position;
                    model.addBusinessParam(clazz, "position", pos);
                    if (TextUtils.isEmpty(record.errorCode)) {
                        // This default is written back into the record as well as into the report.
                        record.errorCode = "E0";
                    }
                    model.addBusinessParam(clazz, "te", record.errorCode);
                    model.addBusinessParam(clazz, "state", "0");
                }
            }

        Gson gson = new Gson();
        // The whole transaction map is sent as one JSON string.
        String gsonData = gson.toJson(record.transaction);
        model.addBusinessParam(clazz, "transaction", gsonData);

        //额外参数由子类传入
        fillExtras(clazz);


        model.finish(clazz);
    }

    /**
     * 额外参数填充器
     *
     * @param clazz 业务参数填充
     */
    protected abstract void fillExtras(String clazz);


}
