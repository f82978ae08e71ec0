/*
 * Holds one flag recording whether an update check has already run.
 */
package com.zaltatro.android.update

class UpdateState {
    /**
     * 是否检查过
     */
    var checked = false
}
