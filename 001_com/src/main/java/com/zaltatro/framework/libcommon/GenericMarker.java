package com.zaltatro.framework.libcommon;

/**
 * Marks a type as bound to an element type E; it declares nothing itself.
 */
public interface GenericMarker<E> {
}
