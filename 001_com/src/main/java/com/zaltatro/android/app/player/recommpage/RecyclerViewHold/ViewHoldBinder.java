/*
 * Contract for card holders: bindData passes a list with its total count, and reset clears them.
 */
package com.zaltatro.android.app.player.recommpage.RecyclerViewHold;

import java.util.List;

/**
 * 卡片数据的绑定与重置
 */

public interface ViewHoldBinder<T> {

    void bindData(List<T> data, int totalCount);
    void reset();

}
