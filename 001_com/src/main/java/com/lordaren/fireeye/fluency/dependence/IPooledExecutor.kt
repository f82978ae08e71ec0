/*
 * Runs submitted actions; the default serial dispatcher hands its work to this.
 */
package com.lordaren.fireeye.fluency.dependence

interface IPooledExecutor {
    fun execute(action: () -> Unit)
}
