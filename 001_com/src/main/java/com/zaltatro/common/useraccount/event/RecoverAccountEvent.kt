/*
 * A BaseEvent that carries one String id, set when it is constructed.
 */
package com.zaltatro.common.useraccount.event

import com.zaltatro.fanxing.base.entity.BaseEvent

class RecoverAccountEvent(
    val kugouId: String,
) : BaseEvent
