package com.zaltatro.framework.musicfees.ui.delegatetask;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.framework.FeeSubTask;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.musicfees.framework.FeeTaskRunner;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.FeeEntityUtils;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.PlaybackHelper;
import com.zaltatro.framework.musicfees.ui.delegatetask.contract.DelegateView;
import com.zaltatro.framework.musicfees.ui.delegatetask.entity.BuyResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a fee delegate, which the delegate makes where it is attached to its screen: it runs
 * the delegate's dialog work on the main thread, loads the task's fees again (after the delay set)
 * and hands the items back to the delegate, and gives the task's fee items by resource type. It buys
 * nothing: its buy result is the billing stand-in's, unpaid.
 */
public class DelegateController implements DelegateView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlaybackHelper delegate;
    private int errorCode;
    private long delay;
    private boolean cancelable = true;
    private boolean loading;
    /** The album whose goods the next purchase is for. */
    private String feeAlbum;

    /** The task's fees are queried again on the fee manager's thread; the items go back on the main thread. */
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            FeeTaskManager.getInstance().postCallback(new FeeSubTask() {
                @Override
                public void run() {
                    FeeTaskRunner.querySongs(delegate.getTask());
                    postTask(loaded);
                }
            });
        }
    };

    private final Runnable loaded = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                loading = false;
                delegate.onItemsLoaded(loadItemsByType(8));
            }
        }
    };

    public DelegateController(PlaybackHelper delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The next load waits this long (a pay or login broadcast: the service takes a moment to know of it). */
    @Override
    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public void postTask(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postTaskDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    @Override
    public void showNotice(final String notice) {
        postTask(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(KGApplication.getContext(), notice);
            }
        });
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * The task's items of a resource type: 8 those that need fee handling, 7 those of them to pay
     * for, and of these by how they are had: 3 forbidden, 4 with their album, 5 free to a VIP, 1 in
     * the music package, 6 with a music package, 2 from the wallet. Other types have none.
     */
    @Override
    public List<FeeTaskItem<?>> loadItemsByType(int type) {
        List<FeeTaskItem<?>> list = new ArrayList<>();
        List<FeeTaskItem<?>> items = delegate.getItems();
        for (int i = 0; items != null && i < items.size(); i++) {
            FeeTaskItem item = items.get(i);
            if (item == null || !((FeeTask) delegate.getTask()).isItemValid(item)) {
                continue;
            }
            FeeSong song = item.getSong();
            if (type == 8 || type == 7 && FeeChecker.isNeedPay(song) || song != null && type == typeOf(song)) {
                list.add(item);
            }
        }
        return list;
    }

    private static int typeOf(FeeSong song) {
        if (FeeChecker.isSpecial(song)) {
            return 3;
        } else if (FeeChecker.needAlbumBuy(song)) {
            return 4;
        } else if (FeeChecker.isVipFee(song)) {
            return UserVipHelper.isVipMember() ? 5 : UserVipHelper.isMusicPackageUser() ? 1 : 6;
        }
        return FeeChecker.needSingleBuy(song) ? 2 : 0;
    }

    @Override
    public void removeTask(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void dismiss() {
        postTask(new Runnable() {
            @Override
            public void run() {
                delegate.dismissProgress();
            }
        });
    }

    @Override
    public void show() {
        delegate.showProgress(cancelable);
    }

    @Override
    public void startLoad() {
        loading = true;
        handler.removeCallbacks(load);
        handler.postDelayed(load, delay);
    }

    @Override
    public void stopLoad() {
        loading = false;
        handler.removeCallbacks(load);
    }

    @Override
    public FeeCallback getCallback() {
        return delegate.getTask().getCallback();
    }

    @Override
    public BuyResultEntity getBuyResult() {
        return new BuyResultEntity(0, errorCode, loadItemsByType(8).size());
    }

    @Override
    public void reset() {
        stopLoad();
        errorCode = 0;
        delay = 0;
        feeAlbum = null;
    }

    /** The view lets go: its load stops and the delegate ends (its dialogs close, its task is released). */
    @Override
    public void release() {
        stopLoad();
        delegate.onDestroy();
    }

    /** The items that have goods at the quality (an AudioQuality code). */
    @Override
    public List<FeeTaskItem<?>> selectItems(List<FeeTaskItem<?>> items, int type) {
        List<FeeTaskItem<?>> list = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getSong() != null
                    && FeeEntityUtils.getSongForQuality(items.get(i).getSong(), AudioQuality.fromCode(type)) != null) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    @Override
    public void setFeeAlbum(String albumId) {
        this.feeAlbum = albumId;
    }
}
