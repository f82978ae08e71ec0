/*
 * Builds the key-value record for a login event. It writes the LOGIN trace identifiers, then a
 * VIP-dependent entry and a field chosen from the previously saved login type. It then adds the
 * message carried by the StatValue and a branch chosen by whether its value is -1. EasyTraceTask
 * owns mKeyValueList, and this subclass only fills it when assembleKeyValueList runs.
 */
package com.zaltatro.common.statistics.easytrace.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.entity.StatValue;
import com.zaltatro.common.utils.DebugLog;

public class LoginTask extends EasyTraceTask {
    /**
     * Set at construction and read for its message and value during assembly, so it must be
     * non-null by then.
     */
    private StatValue loginData;

    public LoginTask(Context context, StatValue data) {
        super(context);
        loginData = data;
    }


    /**
     * a=8
     * logintask
     */
    @Override
    protected void assembleKeyValueList() {

        if (DebugLog.enabled)
            DebugLog.log("", "key value line : a=8 logintask path : " +
                    loginData.getMessage());

        mKeyValueList.put("",CommonEasyTraceIds.LOGIN.getEventCode());
        mKeyValueList.put("",CommonEasyTraceIds.LOGIN.getPayload());
        if(UserVipHelper.isVipValid()){
            mKeyValueList.put("ivar7","");
        }else{
            mKeyValueList.put("ivar7","");
        }
        mKeyValueList.put("",CommonEasyTraceIds.LOGIN.getDetail());
        mKeyValueList.put("svar1","");
        //获取登陆方式
        String user_type = "";
        // A switch on a String throws NullPointerException for a null value, so the saved login
        // type must be non-null here.
        String login_type = AudioSettingsPreferences.getInstance().getPreviousLoginType();
        String nicknameType="";
        switch (login_type) {
            // The platform and account-password types share one branch. Only the QQ case also sets
            // nicknameType, so every other type reports it as an empty string.
            case "PLATFORM_KUGOU"://酷狗登录
            case "ACCOUND_PWD":
                user_type = "";
                break;
            case "PLATFORM_SINA"://微博登录
                user_type = "";
                break;
            case "PLATFORM_QQ"://QQ登录
                user_type = "";
                nicknameType="QQ";
                break;
            case "PLATFORM_WECHAT"://微信登录
                user_type = "";
                break;
            default:
                user_type = "";
                break;
        }
        mKeyValueList.put("",user_type);
        mKeyValueList.put("",nicknameType);
        // The message is added only when non-empty; TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(loginData.getMessage())) {
            mKeyValueList.put("", "" + loginData.getMessage());
        }
        // A value of -1 takes the anonymous branch. Any other value takes the normal-user branch,
        // which also records the value itself.
        if(loginData.getValue() == -1){
            //匿名
            mKeyValueList.put("", "");
        }else{
            //普通用户
            mKeyValueList.put("", "");
            mKeyValueList.put("", loginData.getValue());
        }
    }
}
