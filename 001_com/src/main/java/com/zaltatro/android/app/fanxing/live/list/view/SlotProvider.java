/*
 * Gives the total slot count and the array of items held at one slot position.
 */
package com.zaltatro.android.app.fanxing.live.list.view;

import com.zaltatro.android.app.fanxing.live.model.base.Item;

public interface SlotProvider {

    int getTotalCount();

    Item[] getRoomItems(int position);

}
