/*
 * Empty package-private class that only implements GenericMarker for element type E.
 */
package com.zaltatro.framework.musichunter;

class GenericHolder<E> implements com.zaltatro.framework.libcommon.GenericMarker<E> {
}
