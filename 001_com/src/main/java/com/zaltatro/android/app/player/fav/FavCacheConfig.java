/*
 * Entity holding a single long cacheInternal value, zero unless set.
 */
package com.zaltatro.android.app.player.fav;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class FavCacheConfig implements PtcBaseEntity {
    public long cacheInternal = 0;
}
