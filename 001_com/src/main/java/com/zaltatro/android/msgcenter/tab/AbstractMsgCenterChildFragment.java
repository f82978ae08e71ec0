package com.zaltatro.android.msgcenter.tab;

import com.zaltatro.android.download.dialog.ListMenuDialog;
import com.zaltatro.common.msgcenter.activity.BaseMsgCenterFragment;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;

/**
 * 消息中心子类框架
 */
public abstract class AbstractMsgCenterChildFragment extends BaseMsgCenterFragment {

    //是否初始化数据
    public boolean isLoaded = false;

    /**
     * Subclasses build their views and set their listeners here, from onViewCreated.
     */
    public abstract void setupViews();

    public abstract ListMenuDialog getMenuDialog();

    /**
     * Does nothing by default; only children that react to star-status results override it.
     */
    public void onUserInfoChanged(StarStatusApi.StarStatusResult result) {
    }
}
