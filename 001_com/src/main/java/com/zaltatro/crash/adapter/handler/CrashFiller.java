/*
 * Contract for steps that add details to, or act on, a crash record, given the app context.
 */
package com.zaltatro.crash.adapter.handler;

import android.content.Context;

import com.zaltatro.crash.CrashBean;

/**
 * 填充crash信息接口
 * 
 */
public interface CrashFiller {

    public void fill(CrashBean crashBean, Context context);
}
