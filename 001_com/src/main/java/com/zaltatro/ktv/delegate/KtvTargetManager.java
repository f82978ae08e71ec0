/*
 * Entry point into the loaded KTV module, produced by KtvModuleLoader. Each getter returns one
 * facade the host calls into, covering routing, dialogs, the service controller, message center
 * and comment sender; getPlayerDelegate takes the calling Activity.
 */
package com.zaltatro.ktv.delegate;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.msgcenter.activity.MsgCenterDelegate;

public interface KtvTargetManager {
    FragmentRouter getFragmentRouter();
    DialogDelegate getPanelDelegate();
    IWXAPIEventHandler getWxApi();
    KtvServiceController getServiceController();
    KtvStateListener getStateListener();
    AbsFrameworkFragment getCurrentFragment();
    MsgCenterDelegate getMsgCenter();
    MessageDelegate getMessageDelegate();
    KtvPlayingCallback getPlayerDelegate(Activity mThisActivity);
    AuditionDelegate getAuditionDelegate();
    CommentSender getCommentSender();

}
