/*
 * Builds a device-info record for the GDT ad SDK on a background task and hands it to
 * GlobalSetting, but only after privacy consent. The task reads one config switch to decide
 * whether the locally stored OAID and TAID are attached. Any Throwable is passed to
 * DebugLog.printException, so a failure only gets logged.
 */
package com.zaltatro.android.ads.device;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.TGDeviceInfo;
import com.qq.e.comm.util.SystemUtil;

/**
 * 采集广点通广告设备信息
 */
public class GdtDeviceInitializer {
    public static void initGdtDeviceInfo() {
        // Without consent nothing is collected or scheduled, so the device info stays unset until
        // this method is called again after consent.
        if (!PrivacyUtil.isAgreed()) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean useTuringOaid = ConfigManager2.getInstance().getBoolean(AppConfigKeys.listenAdmoduleSplashUseGdtTuringOaid);
                    TGDeviceInfo.DeviceInfoBuilder deviceInfoBuilder = new TGDeviceInfo.DeviceInfoBuilder()
                            .lat("0")
                            .lng("0")
                            .androidId(TextUtils.isEmpty("") ? "-1" : "")
                            .imei("");
                    // When the Turing OAID switch is on, oaid and taid are left unset on the
                    // builder; otherwise both come from SettingPreferences.
                    if (!useTuringOaid) {
                        deviceInfoBuilder.oaid(SettingPreferences.getInstance().getAid()).taid(SettingPreferences.getInstance().getTaid());
                    }
                    TGDeviceInfo tgDeviceInfo = deviceInfoBuilder.build();
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.e("GDTADConfig", "tgDeviceInfo:" + tgDeviceInfo + " useGdtTuringOaid:" + useTuringOaid);
                    }
                    // The device info is registered before the process name is set, and both
                    // happen inside the same try block.
                    GlobalSetting.setTGDeviceInfo(tgDeviceInfo);
                    SystemUtil.setProcessName("com.zaltatro.viper");
                } catch (Throwable e) {
                    DebugLog.printException(e);
                }
            }
        });

    }
}
