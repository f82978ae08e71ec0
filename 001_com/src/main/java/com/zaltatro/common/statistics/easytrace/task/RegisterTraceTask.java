/*
 * Reports a registration using the fixed REGISTER event code and payload. It then adds entries
 * chosen by the register type, the path and the result code of a RegisterData.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.entity.RegisterData;
import com.zaltatro.common.utils.DebugLog;

public class RegisterTraceTask extends EasyTraceTask {
    private RegisterData registerInfo;

    public RegisterTraceTask(Context context, RegisterData registerInfo) {
        super(context);
        this.registerInfo = registerInfo;
    }

    @Override
    protected void assembleKeyValueList() {
        if (DebugLog.enabled) {
            DebugLog.log("", "key value line : a=8 register path : " + this.registerInfo.getPath());
        }
        this.mKeyValueList.addIntParam("", CommonEasyTraceIds.REGISTER.getEventCode());
        this.mKeyValueList.addStringParam("", CommonEasyTraceIds.REGISTER.getPayload());
        // registerInfo must not be null, since its fields are read here whether or not debug
        // logging is on. Only register types 1 and 2 add an entry; other types add none.
        if (this.registerInfo.getRegisterType() == 1) {
            this.mKeyValueList.addStringParam("", "");
        } else if (this.registerInfo.getRegisterType() == 2) {
            this.mKeyValueList.addStringParam("", "");
        }
        if (!TextUtils.isEmpty(this.registerInfo.getPath())) {
            this.mKeyValueList.addStringParam("", this.registerInfo.getPath());
        }
        // 注册状态码，-1 时不上报具体值
        if (this.registerInfo.getResultCode() == -1) {
            this.mKeyValueList.addStringParam("", "");
        } else {
            // Any code other than -1 adds two entries, the second holding the numeric code itself;
            // for example, 0 is sent as 0.
            this.mKeyValueList.addStringParam("", "");
            this.mKeyValueList.addIntParam("", this.registerInfo.getResultCode());
        }
    }
}
