/*
 * A BaseEvent that carries one type string, fixed at construction.
 */
package com.zaltatro.common.useraccount.event

import com.zaltatro.fanxing.base.entity.BaseEvent

class RecoverAccountDialogEvent(val type: String) : BaseEvent
