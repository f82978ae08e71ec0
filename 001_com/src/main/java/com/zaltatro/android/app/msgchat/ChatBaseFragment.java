/*
 * Serves as an abstract base for message chat screens, holding a presenter of type T that receives
 * resume and skin-change events once it is set. It implements the page callbacks that open the
 * gallery, open the picture preview and start KTV sharing. In kuqun mode it asks KuqunUtils to
 * resume playback after launching the gallery or preview. Several callbacks are left empty for
 * subclasses to override, and error and retry toasts go through helpers that first check the
 * network or switch to the UI thread.
 */
package com.zaltatro.android.app.msgchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.msgchat.picture.PictureActivity;
import com.zaltatro.android.app.uiloader.core.UiLoaderConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import rx.functions.Action1;

import java.util.ArrayList;

/**
 * 消息聊天页面基类
 */
public abstract class ChatBaseFragment<T extends ChatPresenter> extends DelegateFragment implements
        ChatPageCallbacks.Callback {

    protected View contentView;

    /**
     * When true, launching the gallery or the picture preview is followed by
     * KuqunUtils.tryResumePlayback.
     */
    protected boolean kuqunMode = false;
    protected com.zaltatro.android.kuqun.kuqunchat.KuqunChatController kuqunChat;
    protected ArrayList<com.zaltatro.android.app.msgchat.bean.ChatMsgBean> messageBeans = new ArrayList<>();
    /**
     * May stay null; every use in this class checks it first.
     */
    protected T presenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract int getLayoutId();

    @Override
    public void onResume() {
        super.onResume();
        UiLoaderConstants.notifyResume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (presenter != null) {
            presenter.onFragmentResume();
        }
    }

    @Override
    public boolean isFinishable() {
        return true;
    }

    public boolean isAvailable() {
        return NetworkUtils.isAvailable(getContext());
    }

    /**
     * With no network, the no-network tip is shown instead of the code-specific tip, whatever the
     * error code.
     */
    protected void showErrorToast(int errorCode) {
        if (!DisplayUtils.isNetworkConnected(getActivity())) {
            showToast(com.zaltatro.android.app.msgchat.tips.ChatErrorTips.getNoNetworkTip());
        } else {
            showToast(com.zaltatro.android.app.msgchat.tips.ChatErrorTips.getErrorTip(errorCode));
        }
    }

    protected void dispatchKuqunEvent(int paramInt, String paramString) {
        KuqunUtils.updateNoNetTip(this, paramInt, paramString);
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (presenter != null) {
            presenter.onSkinChanged();
        }
    }

    @Override
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(18);
    }

    /**
     * Acts only below SDK 19: true restores the mode from onInitSoftInputMode and false applies
     * mode 50; newer versions keep the current mode.
     */
    protected void adjustSoftInput(boolean paramBoolean) {
        // 仅在 API 19 以下调整软键盘模式
        if (DisplayUtils.getSdkInt() < 19) {
            if (paramBoolean) {
                onInitSoftInputMode();
                return;
            }
            getActivity().getWindow().setSoftInputMode(50);
        }
    }

    @Override
    public void openGallery() {
        // Request code 11 here and 12 in openPicturePreview keep the two results apart in
        // onActivityResult.
        GalleryBuilder.with(this).startForResult(11);
        if (kuqunMode) {
            KuqunUtils.tryResumePlayback();
        }

    }

    @Override
    public void openPicturePreview() {
        Intent localIntent = new Intent();
        localIntent.setClass(getActivity(), PictureActivity.class);
        localIntent.putExtra("mode", 1);
        startActivityForResult(localIntent, 12);
        if (kuqunMode) {
            KuqunUtils.tryResumePlayback();
        }
    }

    @Override
    public void shareKtvClick() {
        // The progress dialog stays up until the KTV module loads and the page starts, or until a
        // failure shows the retry toast, which also dismisses it.
        showProgressDialog();
        KtvModuleLoader.loadOnMain("ChatBaseFragment#OnShareKTVClick").subscribe(new Action1<KtvTargetManager>() {
            @Override
            public void call(KtvTargetManager manager) {
                Bundle bundle = new Bundle();
                // Passes this fragment's id to the opened page in the bundle under
                // "ChatFragmentID".
                bundle.putInt("ChatFragmentID", getId());
                if (manager.getPanelDelegate().startPage("MyOpusListFragment", bundle))
                    dismissProgressDialog();
                else
                    showToastOnUi("请重试");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showToastOnUi("请重试");
            }
        });
    }

    /**
     * Dismisses the progress dialog and then shows the message, both inside runOnUITread, so the
     * failure paths of shareKtvClick can call it directly.
     */
    public void showToastOnUi(final String str) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showToast(str);
            }
        });
    }

    /**
     * No-op default for a subclass to override; the empty callbacks below work the same way.
     */
    @Override
    public void onEditModeChanged(boolean paramBoolean) {

    }

    @Override
    public void onMessagesLoaded(String paramString, ArrayList<com.zaltatro.android.kuqun.kuqunchat.entities.KuqunChatEntity> paramArrayList) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onScreenStateChanged(int paramInt) {

    }

    @Override
    public void onFragmentPause2() {

    }
}
