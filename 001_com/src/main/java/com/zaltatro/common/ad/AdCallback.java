package com.zaltatro.common.ad;

import com.zaltatro.common.ad.entity.AdItemWrapper;

/**
 * Hears the items a rotating place hands on (the bubble presenter's dispatchItem).
 */
public interface AdCallback {

    void onItemDispatched(AdItemWrapper wrapper);
}
