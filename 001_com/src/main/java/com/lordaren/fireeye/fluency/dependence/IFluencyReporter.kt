/*
 * Reporting contract that takes a block producing a nullable JSON object, plus a refresh rate.
 */
package com.lordaren.fireeye.fluency.dependence

import org.json.JSONObject

interface IFluencyReporter {
    fun report(block: () -> JSONObject?, refreshRate: Float)
}
