/*
 * ApmStartupHandler builds and sends one startup report from static state. startupStatistic stores
 * the boot time and flag and builds key values from the flags other code sets: hasStarted,
 * loadTime, delayTime and the bootState flags. It then sends them through a new ApmModel in the
 * order begin, business params, finish, sets APM flag 45001, and resets the counters. None of the
 * state is synchronized.
 */
package com.zaltatro.common.apm;

import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class ApmStartupHandler {

    /**
     * Does not clear bootTime, bootFlag or the bootState flags, so those carry over into the next
     * report.
     */
    private static void resetData() {
        if(DebugLog.enabled){
            DebugLog.logVerbose("vz-ApmSpecialHandler","resetData");
        }
        startupCount = 0;
        startupType = 2;
        phase = -1;
        stage = 0;
        hasStarted = false;
        loadTime = 0;
        delayTime = 0;
    }

    public static int startupCount = 0;
    public static int startupType = 2;
    private static int phase = -1;
    private static int stage = 0;
    private static long bootTime;
    private static int bootFlag;

    public static boolean hasStarted = false;
    public static long loadTime = 0;
    public static long delayTime = 0;
    public static boolean bootState4Flag = false;
    public static boolean bootState5Flag = false;
    public static boolean bootState7Flag = false;

    /**
     * Sets phase to 0 and then takes the non-quitting path, which sends through ApmModel.
     */
    public static void startupStatistic(long bootTime, int bootFlag) {
        if(DebugLog.enabled){
            DebugLog.logVerbose("vz-ApmSpecialHandler","startupStatistic begin");
        }
        ApmStartupHandler.bootTime = bootTime;
        ApmStartupHandler.bootFlag = bootFlag;
        phase = 0;
        performBootStatistic(false);
    }

    /**
     * Here bootFlag is the startupType passed in by performBootStatistic, so "state_1" is 1 or 2.
     * The status value is 2 when not started. Otherwise it is 6 if flags 5 and 4 are both set, 5
     * or 4 if only that flag is set, else 7 if flag 7 is set, else 1.
     */
    private static HashMap<String, String> buildBootParams(long bootTime, int bootFlag) {
        HashMap<String, String> map = new HashMap<>();

        // The later put of "delay" near the end replaces this value with delayTime.
        map.put("datetime", String.valueOf(bootTime));
        map.put("delay", String.valueOf(""));
        map.put("state", String.valueOf(1));

        // The extra position and stage entries are added only for stages 15 to 17.
        switch (stage) {
            case 15:
            case 16:
            case 17:{
                map.put("", "");
                map.put("position", "1" );
                map.put("", String.valueOf(stage) );
                break;
            }
        }

        map.put("state_1", String.valueOf(bootFlag));

        // 启动状态码：未启动为2，其余由各标记组合决定
        map.put("", !hasStarted ? String.valueOf(2) : (bootState5Flag && bootState4Flag ? String.valueOf(6) : (bootState5Flag && !bootState4Flag ? String.valueOf(5) : (!bootState5Flag && bootState4Flag ? String.valueOf(4) : (bootState7Flag ? String.valueOf(7) : String.valueOf(1))))));

        map.put("loadtime", String.valueOf(loadTime));
        map.put("delay", String.valueOf(delayTime));
        return map;
    }

    private static void performBootStatistic(boolean isQuiting) {
        if(DebugLog.enabled){
            DebugLog.logInfo("vz-ApmSpecialHandler","performBootStatistic begin");
        }
        // A bootFlag of 0 gives startup type 1, and any other value gives 2.
        startupType = bootFlag == 0 ? 1 : 2;

        String actionId = "";
        if (bootFlag == 2) {
            actionId = "";
        }
        HashMap<String, String> map = buildBootParams(bootTime, startupType);
        if (isQuiting) {
            // The quitting path sends the same map in a single sendReport call instead of building
            // a model.
            ApmModel.sendReport(10, actionId, phase, map, true);
        } else {
            if (DebugLog.enabled) {
                DebugLog.logInfo("vz-ApmSpecialHandler", "performBootStatistic 1");
            }

            ApmModel model = ApmModel.create();
            model.begin(actionId);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                model.addBusinessParam(actionId, entry.getKey(), entry.getValue());
            }
            model.finish(actionId);
            ApmReporter.getInstance().setApmFlag(45001, false);
        }
        // Runs after either path, so the next report starts again from the default counters.
        resetData();
    }
}
