/*
 * Copies each key/value pair from MemoryEvent.attachBusinessInfo into a JSON object and stores its
 * string form on the task result; a null map leaves it "{}".
 */
package com.lordaren.fireeye.memory.analysis

import com.lordaren.fireeye.memory.common.MemoryEvent
import org.json.JSONObject

class BusinessAnalyst : IAnalyst {
    override fun start(task: AnalysisTask) {
        val jsonObject = JSONObject()

        MemoryEvent.attachBusinessInfo()?.let { attachMap ->
            for ((key, value) in attachMap)
                jsonObject.put(key, value)
        }

        task.result.mBusinessInfo = jsonObject.toString()
    }
}
