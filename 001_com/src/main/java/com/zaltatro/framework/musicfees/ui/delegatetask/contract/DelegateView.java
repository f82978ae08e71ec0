/*
 * Declares the view side of a delegate fee task. It shows, dismisses, resets and releases the
 * dialog, and controls loading indicators, notices, cancelability and an error code. It posts
 * Runnables now or after a delay and removes them. It loads or selects FeeTaskItems by an int
 * type, and it exposes a FeeCallback and a BuyResultEntity.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.contract;

import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.framework.musicfees.ui.delegatetask.entity.BuyResultEntity;

import java.util.List;

public interface DelegateView {

    void setErrorCode(int errorCode);

    void setDelay(long i);

    void postTask(Runnable runnable);

    void postTaskDelayed(Runnable runnable, long delay);

    void showNotice(String notice);

    void setCancelable(boolean cancelable);

    List<FeeTaskItem<?>> loadItemsByType(int type);

    void removeTask(Runnable runnable);

    void dismiss();

    void show();

    void startLoad();

    void stopLoad();

    FeeCallback getCallback();

    BuyResultEntity getBuyResult();

    void reset();

    void release();

    List<FeeTaskItem<?>> selectItems(List<FeeTaskItem<?>> items, int type);

    /** The album whose goods the next purchase is for, as the first item's song names it. */
    void setFeeAlbum(String albumId);


}
