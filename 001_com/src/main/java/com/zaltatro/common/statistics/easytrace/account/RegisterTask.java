/*
 * Builds the key-value record for a registration event from a RegisterData. It writes the REGISTER
 * trace identifiers, a field chosen by register type and the path when present. It ends with a
 * result branch chosen by whether the result code is -1. The data must be non-null when assembly
 * runs.
 */
package com.zaltatro.common.statistics.easytrace.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.entity.RegisterData;
import com.zaltatro.common.utils.DebugLog;

public class RegisterTask extends EasyTraceTask {
    private RegisterData registerData;

    public RegisterTask(Context context, RegisterData data) {
        super(context);
        this.registerData = data;
    }


    /**
     * a=8
     * register
     */
    @Override
    protected void assembleKeyValueList() {
        if (DebugLog.enabled)
            DebugLog.log("", "key value line : a=8 register path : " +
                    registerData.getPath());

        mKeyValueList.put("", CommonEasyTraceIds.REGISTER.getEventCode());
        mKeyValueList.put("", CommonEasyTraceIds.REGISTER.getPayload());
        mKeyValueList.put("",CommonEasyTraceIds.REGISTER.getDetail());
        mKeyValueList.put("svar2","");
        //注册方法
        if(registerData.getRegisterType() == 1){
            // Register type 1 takes this branch and type 2 the next. Any other type writes no
            // register-method field at all.
            mKeyValueList.put("","");
        }else if(registerData.getRegisterType() == 2){
            mKeyValueList.put("","");

        }
        // The path is added only when non-empty; null also counts as empty.
        if (!TextUtils.isEmpty(registerData.getPath())) {
            mKeyValueList.put("", "" + registerData.getPath());
        }
        //注册结果
        if (registerData.getResultCode() == -1) {
            // A result code of -1 records no code. Any other code takes the else branch, which
            // also records the code itself.
            mKeyValueList.put("","");
        } else {
            mKeyValueList.put("","");
            mKeyValueList.put("",registerData.getResultCode());
        }
    }
}
