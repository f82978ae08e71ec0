/*
 * Handler callback placed in front of the activity thread's message handler. For launch-activity,
 * receiver and create-service messages, it rewrites the message's record in place so the framework
 * starts substitute components instead. It then hands the message to the previous callback, if
 * there is one; returning false lets the handler go on with its own processing of the rewritten
 * record.
 */
package com.zaltatro.android.support.dexfail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaltatro.android.support.dexfail.ui.DexFailActivity;
import com.zaltatro.android.support.dexfail.ui.DexFeedBackActivity;
import com.zaltatro.common.diagnostic.ReflectUtils;

/**
 * 拦截ActivityThread.H的消息，把Activity、Service、Receiver重定向到Dex失败时的替代组件。
 */
public class DexFailHandlerCallback implements Handler.Callback {

    public void setDelegate(Handler.Callback delegate) {
        this.delegate = delegate;
    }

    private Handler.Callback delegate = null;

    public DexFailHandlerCallback(Context context){
        this.context = context;
    }

    private Context context;

    private final Class feedBackActivityClass = DexFeedBackActivity.class;

    private final Class failActivityClass = DexFailActivity.class;

    private final Class emptyServiceClass = DexFailEmptyService.class;

    private final Class emptyReceiverClass = DexFailEmptyReceiver.class;


    /**
     * Only the numeric what values 100, 113 and 114 are acted on. A failure while rewriting is
     * caught and printed, so the message still reaches the delegate with the field that failed
     * left as it was.
     */
    public boolean handleMessage(Message message) {
        Log.e("b65536","msg.what = " + message.what);
        try {
            switch (message.what){
                case 100: // LAUNCH_ACTIVITY
                    redirectActivity(message);
                    break;
                case 113: // RECEIVER
                    redirectReceiver(message);
                    break;
                case 114: // CREATE_SERVICE
                    redirectService(message);
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return this.delegate != null ? this.delegate.handleMessage(message) : false;
    }

    private void redirectActivity(Message message) throws Exception{
        Object record = message.obj;
        Intent intent = (Intent)ReflectUtils.getFieldValue(record,"intent");
        ComponentName targetName = intent.getComponent();
        // The feedback activity keeps its target so it can still open; every other activity is
        // sent to DexFailActivity under the target's package name. An intent without an explicit
        // component throws here, and handleMessage catches it.
        if(feedBackActivityClass.getName().equals(targetName.getClassName())){
            return;
        }
        intent.setComponent(new ComponentName(targetName.getPackageName(),failActivityClass.getName()));
    }

    private void redirectService(Message message) throws Exception{
        Object arg = message.obj;
        ServiceInfo info = (ServiceInfo) ReflectUtils.getFieldValue(arg,"info");
        // Renaming the class in the ServiceInfo makes DexFailEmptyService the class the service is
        // created from.
        info.name = emptyServiceClass.getName();
    }

    private void redirectReceiver(Message message) throws Exception{
        Object arg = message.obj;
        Intent intent = (Intent)ReflectUtils.getFieldValue(arg,"intent");
        ComponentName targetName = intent.getComponent();
        // Each receiver delivery with an explicit component is retargeted to DexFailEmptyReceiver
        // in the same package.
        intent.setComponent(new ComponentName(targetName.getPackageName(),emptyReceiverClass.getName()));
    }

}
