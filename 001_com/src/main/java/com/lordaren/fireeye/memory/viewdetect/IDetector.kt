package com.lordaren.fireeye.memory.viewdetect

import android.view.View

/** Visits each view of a laid-out tree: beforeDetect, detect for every view, endDetect. */
interface IDetector {
    fun beforeDetect()
    fun detect(pageName: String, viewChain: String, view: View)
    fun endDetect()
}
