/*
 * Records end-of-period reports, with "te" from E1 to E4, for an ApmDataEnum type on the shared
 * ApmReporter and then resets that type's state. Each report method writes "te", "position" and
 * "fs", and E4 also writes "para1". Each then calls finishApm, which chooses a full or basic reset
 * from the nofinish flag. A null type makes every report method return before anything is written.
 */
package com.zaltatro.common.apm;

public class ApmReportHelper
{

    /**
     * 重置APM
     */
    public static void resetApm(ApmDataEnum type)
    {
        // Clears the report flag first, then sets the end, interval, elapsed, local end and
        // network end times to -2 for this type.
        ApmReporter.getInstance().reportFlag(type, false);
        ApmReporter.getInstance().setEndTime(type, -2L);
        ApmReporter.getInstance().setIntervalTime(type, -2L);
        ApmReporter.getInstance().setElapsedTime(type, -2L);
        ApmReporter.getInstance().setLocalEndTime(type, -2L);
        ApmReporter.getInstance().setNetworkEndTime(type, -2L);
    }

    public static void resetBasicApm(ApmDataEnum type)
    {
        // Only the flag and the end time are reset; the interval, elapsed, local end and network
        // end times keep their values.
        ApmReporter.getInstance().reportFlag(type, false);
        ApmReporter.getInstance().setEndTime(type, -2L);
    }

    /**
     * E1期间上报
     *
     * @param type
     * @param position   详细位置
     * @param cmd        命令值
     * @param nofinish   为true时只重置基础数据
     */
    public static void reportPositionE1(ApmDataEnum type, String position, int cmd, boolean nofinish)
    {
        if (type == null)
        {
            return;
        }
        //状态码，必须要有
        ApmReporter.getInstance().addKeyValue(type, "te", "E1");
        //上报详细位置
        ApmReporter.getInstance().addKeyValue(type, "position", position);
        // Known command values map to small "fs" codes: 1000005 gives "2", and both 1000011 and
        // 1000180 give "4". Any unlisted value, such as 42, gives "8".
        if (cmd == 1000005)
        {
            ApmReporter.getInstance().addKeyValue(type, "fs", "2");
        } else if (cmd == 1000006)
        {
            ApmReporter.getInstance().addKeyValue(type, "fs", "3");
        } else if (cmd == 1000011 || cmd == 1000180)
        {
            ApmReporter.getInstance().addKeyValue(type, "fs", "4");
        } else if (cmd == 1000001)
        {
            ApmReporter.getInstance().addKeyValue(type, "fs", "5");
        } else if (cmd == 1000170)
        {
            ApmReporter.getInstance().addKeyValue(type, "fs", "6");
        } else if (cmd == 1000032)
        {
            ApmReporter.getInstance().addKeyValue(type, "fs", "9");
        } else if (cmd == 10)
        {
            ApmReporter.getInstance().addKeyValue(type, "fs", "10");
        } else
        {
            ApmReporter.getInstance().addKeyValue(type, "fs", "8");     //未定义
        }
        // The reset runs after the key-values are added, so they are written against the type
        // before its times are cleared.
        finishApm(type, nofinish);
    }

    public static void finishApm(ApmDataEnum type, boolean nofinish)
    {
        // true keeps the detailed times and resets only the flag and end time; false clears all
        // six fields.
        if (nofinish)
        {
            resetBasicApm(type);
        } else
        {
            resetApm(type);
        }
    }


    /**
     * E2期间上报
     *
     * @param type
     * @param position   详细位置
     * @param cmd        命令值
     * @param nofinish   为true时只重置基础数据
     */
    public static void reportE2(ApmDataEnum type, String position, int cmd, boolean nofinish)
    {
        // Unlike reportPositionE1, this writes the raw command into "fs" as decimal text, so cmd
        // 1000005 is sent as "1000005", not "2".
        if (type == null)
        {
            return;
        }
        //状态码，必须要有
        ApmReporter.getInstance().addKeyValue(type, "te", "E2");
        //上报详细位置
        ApmReporter.getInstance().addKeyValue(type, "position", position);
        //上报命令值
        ApmReporter.getInstance().addKeyValue(type, "fs", cmd + "");
        finishApm(type, nofinish);
    }

    /**
     * E3期间上报
     *
     * @param type
     * @param position   详细位置
     * @param cmd        命令值
     * @param nofinish   为true时只重置基础数据
     */
    public static void reportE3(ApmDataEnum type, String position, int cmd, boolean nofinish)
    {
        // Same steps as reportE2; only the "te" value differs.
        if (type == null)
        {
            return;
        }
        //状态码，必须要有
        ApmReporter.getInstance().addKeyValue(type, "te", "E3");
        //上报详细位置
        ApmReporter.getInstance().addKeyValue(type, "position", position);
        //上报命令值
        ApmReporter.getInstance().addKeyValue(type, "fs", cmd + "");
        finishApm(type, nofinish);
    }

    /**
     * E4期间上报
     *
     * @param type
     * @param position   详细位置
     * @param cmd        命令值
     * @param nofinish   为true时只重置基础数据
     * @param para1      参数1
     */
    public static void reportE4(ApmDataEnum type, String position, int cmd, boolean nofinish, String para1)
    {
        if (type == null)
        {
            return;
        }
        //状态码，必须要有
        ApmReporter.getInstance().addKeyValue(type, "te", "E4");
        //上报详细位置
        ApmReporter.getInstance().addKeyValue(type, "position", position);
        //上报命令值
        ApmReporter.getInstance().addKeyValue(type, "fs", cmd + "");
        // para1 is added after the shared fields and is passed through as given, then the reset
        // follows.
        ApmReporter.getInstance().addKeyValue(type, "para1", para1);
        finishApm(type, nofinish);
    }

}
