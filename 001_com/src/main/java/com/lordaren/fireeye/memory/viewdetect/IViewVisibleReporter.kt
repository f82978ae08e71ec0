package com.lordaren.fireeye.memory.viewdetect

interface IViewVisibleReporter {
    fun report(
        pageName: String,
        viewStubViews: ArrayList<String>,
        invisibleViews: ArrayList<String>,
        visibleViews: ArrayList<String>
    )
}
