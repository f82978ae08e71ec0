/*
 * Stores the device model from Global.comInfo, the manufacturer and the API level as strings under
 * MODEL, MANUFACTURER and SDK_INT in the task result.
 */
package com.lordaren.fireeye.memory.analysis

import android.os.Build
import com.lordaren.fireeye.lib.base.Global

class ModelInfoAnalyst : IAnalyst {
    override fun start(task: AnalysisTask) {
        val modelInfo = HashMap<String, String>()

        modelInfo["MODEL"] = Global.comInfo.model
        modelInfo["MANUFACTURER"] = Build.MANUFACTURER.toString()
        modelInfo["SDK_INT"] = Build.VERSION.SDK_INT.toString()

        task.result.mModelInfo = modelInfo
    }
}
