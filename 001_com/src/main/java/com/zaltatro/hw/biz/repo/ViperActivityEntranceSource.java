/*
 * Declares one call that returns the HIFI activity entrance entity.
 */
package com.zaltatro.hw.biz.repo;

import com.zaltatro.hw.biz.repo.entity.ViperActivityEntranceEntity;

/**
 * HIFI 活动专区布局相关接口
 */
public interface ViperActivityEntranceSource {

    ViperActivityEntranceEntity getActivityEntrance();

}
