/*
 * Runs when the user enters KTV. It marks the session as entered, initialises KtvContext, and then
 * asks the module loader for a KtvTargetManager so that expressions and hidden features can be set
 * up on the main thread.
 */
package com.zaltatro.ktv.android.common.misc;

import android.content.Context;

import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.base.KtvContext;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;

import rx.functions.Action1;

/**
 * 用于ktv进入时的初始化
 */
public class KtvEnterInit {

    public static void init(final Context context){
        // A null context returns early, so the session flag and KtvContext stay untouched.
        if(context == null){
            return;
        }
        KtvUserSession.setKtvEntered(true);
        KtvContext.init(context);
        // The string passed is a caller label for the load; failures are handed to ErrorReporter
        // and the panel setup is skipped.
        KtvModuleLoader.loadOnMain("KtvEnterInitUtil.java#enterKtvInit").subscribe(new Action1<KtvTargetManager>() {
            @Override
            public void call(KtvTargetManager ktvTargetManager) {
                //加载表情和隐蔽功能的初始化
                ktvTargetManager.getPanelDelegate().loadExpressions();
                ktvTargetManager.getPanelDelegate().initHiddenFeatures();
            }
        },new ErrorReporter());
    }

}
