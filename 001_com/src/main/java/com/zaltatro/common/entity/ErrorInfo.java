/*
 * Mutable holder for the details of one crash, such as class name, time, exception text,
 * native-crash flag, and three generic values. Instances are built up through setters and append
 * methods, then read back by report builders. The feature string is computed lazily: if nothing
 * was set, getFeature derives one from a stack summary. toString lists most fields but not feature
 * or sequenceId.
 */
package com.zaltatro.common.entity;

import android.text.TextUtils;

import com.zaltatro.crash.adapter.collector.StackTraceAdapter;

public class ErrorInfo
{
    private String className;
    /**
     * Starts as "" so appendExceptionInfo can concatenate right away. After
     * setExceptionInfo(null), Java string concatenation would prefix the literal "null".
     */
    private String exceptionInfo = "";

    private String value1 = "";
    private String value2 = "";
    private String value3 = "";
    private boolean isNdk;
    private String ndkName;
    private String logSendLog = "";
    public long sequenceId = -1;
    private String feature = "";
    private String time;

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getExceptionInfo()
    {
        return exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo)
    {
        this.exceptionInfo = exceptionInfo;
    }

    public void appendExceptionInfo(String exceptionInfo)
    {
        // Appends with no separator, so callers must supply their own line breaks between pieces.
        this.exceptionInfo += exceptionInfo;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getValue1()
    {
        return value1;
    }

    public void setValue1(String value1)
    {
        this.value1 = value1;
    }

    public String getValue2()
    {
        return value2;
    }

    public void setValue2(String value2)
    {
        this.value2 = value2;
    }

    public String getValue3()
    {
        return value3;
    }

    public void setValue3(String value3)
    {
        this.value3 = value3;
    }

    public boolean isNdk()
    {
        return isNdk;
    }

    public void setNdk(boolean isNdk)
    {
        this.isNdk = isNdk;
    }

    public String getNdkName()
    {
        return ndkName;
    }

    public void setNdkName(String ndkName)
    {
        this.ndkName = ndkName;
    }

    public String getLogSendLog()
    {
        return logSendLog;
    }

    public void appendLogSendLog(String logSendLog)
    {
        this.logSendLog += logSendLog;
    }

    public String getFeature()
    {
        // A null or empty feature triggers computeFeature(null). After that the summary is stored
        // and reused.
        if (TextUtils.isEmpty(feature))
            computeFeature(null);
        return feature;
    }

    public void computeFeature(Throwable throwable)
    {
        // With no throwable, a new Throwable is created here, so the summary reflects the call
        // stack at this point rather than the crash itself.
        if (throwable == null)
            throwable = new Throwable("NoFeature");
        feature = StackTraceAdapter.summarizeStack(throwable);
    }

    public void setFeature(String feat)
    {
        // Null or empty input is ignored, so an existing feature can never be cleared through this
        // setter.
        if (!TextUtils.isEmpty(feat))
            this.feature = feat;
    }

    /**
     * 构造函数
     */
    public ErrorInfo()
    {
    }

    /**
     * 构造函数
     * 
     * @param exception 异常信息
     * @param dtm 时间串
     */
    public ErrorInfo(String exception, String dtm)
    {
        this.exceptionInfo = exception;
        this.time = dtm;
    }

    /**
     * @return 字符串值，展示描述各字段。
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("errorInfo: className=").append(this.className)
                .append(" time=").append(this.time).append(" isNdk=").append(this.isNdk)
                .append(" value1=").append(this.value1).append(" value2=").append(this.value2)
                .append(" value3=").append(this.value3).append(" ndkName=").append(this.ndkName)
                .append(" logSendLog=").append(this.logSendLog).append(" exceptionInfo=").append(this.exceptionInfo);
        return builder.toString();
    }
}
