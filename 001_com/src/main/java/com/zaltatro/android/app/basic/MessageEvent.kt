package com.zaltatro.android.app.basic

import de.greenrobot.event.EventBus

/**
 * 应用事件消息类，用于在不同组件间传递事件
 */
class MessageEvent {
    
    private val eventName: String
    private val arg: Any?

    /**
     * 构造函数
     *
     * @param name 事件名称
     * @param obj 传递的数据
     */
    constructor(name: String, obj: Any? = null) {
        this.eventName = name
        this.arg = obj
    }

    /**
     * 获取事件名称
     */
    fun getEventName(): String = eventName

    /**
     * Subscribers tell events apart only by the name string, such as "STATE_CHANGED".
     */
    companion object {
        
        /**
         * 发送事件
         *
         * @param event 事件名称
         */
        fun post(event: String) {
            // The posted event carries a null argument.
            EventBus.getDefault().post(MessageEvent(event, null))
        }

        /**
         * 发送事件（带参数）
         *
         * @param event 事件名称
         * @param arg 传递的数据
         */
        fun post(event: String, arg: Any) {
            EventBus.getDefault().post(MessageEvent(event, arg))
        }
    }
}
