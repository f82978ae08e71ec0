package com.zaltatro.common.base.mvp;

/**
 * Marks an MVP view that may be built with new (not only inflated): such a view calls
 * initByNewMethod right after its super constructor.
 */
public interface CreatableByNew {
}
