/*
 * Implements ViperActivityEntranceSource by passing the call straight to
 * ViperActivityEntranceProtocol.fetchEntrance and returning its entity unchanged, keeping no cache
 * or state of its own.
 */
package com.zaltatro.hw.biz.repo.impl;

import com.zaltatro.hw.biz.repo.ViperActivityEntranceSource;
import com.zaltatro.hw.biz.repo.entity.ViperActivityEntranceEntity;
import com.zaltatro.hw.biz.repo.recommend.ViperActivityEntranceProtocol;

public class ViperActivityEntranceRepository implements ViperActivityEntranceSource {


    @Override
    public ViperActivityEntranceEntity getActivityEntrance() {
        return ViperActivityEntranceProtocol.fetchEntrance();
    }
}
