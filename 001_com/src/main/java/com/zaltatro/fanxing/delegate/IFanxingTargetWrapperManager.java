package com.zaltatro.fanxing.delegate;

import com.zaltatro.fanxing.delegate.wrapper.AbsFanxingModule;

/**
 * Holds the loaded live module.
 */
public interface IFanxingTargetWrapperManager {
    AbsFanxingModule getFanxingTargetWrapper();
}
