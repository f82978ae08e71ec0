/*
 * Accepts posted actions; FluencyModule gets one from the configuration for asynchronous frame
 * work.
 */
package com.lordaren.fireeye.fluency.dependence

interface ISerialDispatcher {
    fun post(action: () -> Unit)
}
