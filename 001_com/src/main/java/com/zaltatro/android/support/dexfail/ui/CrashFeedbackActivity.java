/*
 * Shows a blocking dialog after a general crash, over a white mask laid above the content of the
 * feedback screen it extends. onCreate marks the crash page as entered and shows either the
 * restart-device dialog or the plain crash dialog depending on an intent extra; onDestroy marks it
 * exited. Choosing feedback removes the mask and keeps the activity open, while quitting or any
 * other dismissal finishes it. killSelfProcess is overridden to only write a log line.
 */
package com.zaltatro.android.support.dexfail.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.crash.CrashMgr;

/**
 * 一般崩溃的弹窗    
 */
public class CrashFeedbackActivity extends DexFeedBackActivity {
    
    public static final String CRASH_INFO 		= "CRASH_INFO";
    public static final String RESTART_DEVICE_CRASH 	= "restart_device_crash";
    
    /**
     * Set to true only by a positive button, so the dismiss listener can tell a feedback choice
     * from any other dismissal.
     */
    private boolean dialogHandled;

    protected void onCreate(Bundle savedInstanceState) {
    
         // Entered before super.onCreate so the page counts as active even when setup throws;
         // onDestroy calls exit after super.onDestroy.
         com.zaltatro.crash.CrashPageState.enter();
    	// Any exception during setup is logged, reported through CrashMgr and ends the activity
    	// instead of propagating.
    	try {
        	super.onCreate(savedInstanceState);
            setMaskHidden(false);
             
			if (getIntent().getBooleanExtra(RESTART_DEVICE_CRASH,false))
				showRestartDevDialog();
			else
            	showCrashDialog();
		} catch (Exception e) {
	 
	    	 	com.zaltatro.crash.zip.CrashLogger.error("DexFeedBackActivity-sendOrSaveTryCrashBean1");
	    	 	CrashMgr.getInstance(this).reportException(e,"CrashFeedbackActivity异常<br />");
	    	 	finish();
		} 
    	
    }
    
	@Override
	protected void killSelfProcess() {
	       Log.i("CrashLog", "killSelfProcess false");
	}
    
    public void onDestroy() {
    	com.zaltatro.crash.zip.CrashLogger.info("------ onDestory1 ---- ");
    	super.onDestroy();
    	com.zaltatro.crash.CrashPageState.exit();
      
    }

    /**
     * Treats the second child of the content frame as the mask: hiding sets it GONE if present,
     * showing creates a full-size white view on first use and makes it visible.
     */
    private void setMaskHidden(boolean hidden) {
        ViewGroup contentView = (ViewGroup)findViewById(android.R.id.content);
        View maskView = contentView.getChildCount() > 1 ? contentView.getChildAt(1) : null;
        if (hidden) {
            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
        } else {
            if (maskView == null) {
                maskView = new View(this);
                maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                maskView.setBackgroundColor(getResources().getColor(android.R.color.white));
                contentView.addView(maskView);
            }
            maskView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 显示 Crash 用户反馈窗口
     */
    public void showCrashDialog() {
        dialogHandled = false;
        final BasePopDialog dialog = new BasePopDialog(this);
        // With cancel and outside touch disabled, the dialog closes only through its buttons or
        // code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("运行异常");
        dialog.setMessage("小乐在工作时出了点意外，反馈一下吗？");
        dialog.setNegativeText("退出");
        dialog.setPositiveText("反馈给乐听");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (dialogHandled) {
                    return;
                }
                finish();
            }
        });
        dialog.setListener(new BasePopDialog.PopDialogListener() {
            @Override
            public void onPositiveClick() {
                // The flag must be set before dismiss, because dismissing runs the listener, which
                // would otherwise finish the activity.
                dialogHandled = true;
                setMaskHidden(true);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                finish();
            }
        });
        dialog.show();
    }
    
    public void showRestartDevDialog() {
        // Same flow as showCrashDialog with a different message that asks the user to restart the
        // phone if the app still fails.
        dialogHandled = false;
        final BasePopDialog dialog = new BasePopDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("运行异常");
        dialog.setMessage("小乐初始化失败啦，您的手机系统可能已经不堪重负了,如您再次打开乐听仍不能正常运行,请尝试重启手机。(重启手机后仍然无法使用,请反馈给乐听)");
        dialog.setNegativeText("退出");
        dialog.setPositiveText("反馈给乐听");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (dialogHandled) {
                    return;
                }
                finish();
            }
        });
        dialog.setListener(new BasePopDialog.PopDialogListener() {
            @Override
            public void onPositiveClick() {
                dialogHandled = true;
                setMaskHidden(true);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected boolean isCrashDialogEnabled() {
        return true;
    }

    @Override
    protected int getDialogType() {
        // Reports dialog type 1 to the base screen, just as isCrashDialogEnabled above returns a
        // fixed true.
        return 1;
    }
}
