/*
 * Weak reference whose hash is fixed when it is created, so it stays stable after collection.
 * Equality compares current referents, so two cleared references are equal.
 */
package com.lordaren.fireeye.fluency.framework

import java.lang.ref.WeakReference

class ClearWeakRef<T>(referent: T) : WeakReference<T?>(referent) {
    private val hashCode: Int = referent?.hashCode() ?: 0

    override fun hashCode(): Int = hashCode
    override fun equals(other: Any?): Boolean {
        return if (other is ClearWeakRef<*>) {
            other.get() == get()
        } else false
    }
}
