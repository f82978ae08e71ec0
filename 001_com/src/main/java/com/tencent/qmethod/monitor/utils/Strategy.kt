package com.tencent.qmethod.monitor.utils

/**
 * 频率控制通用接口
 */
interface Strategy {

    /**
     * 是否在限制中
     *
     * @param key 标识
     * @param limitCount 频率限制数量
     *
     * @return true: 被限制了；false: 没被限制；
     */
    fun isLimit(key: String, limitCount: Int): Boolean

    /**
     * 记录当前次数
     *
     * @param key 标识
     *
     * @return true: 记录成功；false: 记录失败；
     */
    fun record(key: String): Boolean

    /**
     * 回滚到上一次的状态
     * @param key 标识
     *
     * @return true: 回滚成功；false: 回滚失败；
     */
    fun rollBack(key: String): Boolean {
        // Rollback reports failure unless overridden; both shown strategies override it to undo
        // one record.
        return false
    }
}
