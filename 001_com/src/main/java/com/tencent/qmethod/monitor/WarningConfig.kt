package com.tencent.qmethod.monitor

/**
 * 配置debug弹窗
 *
 * @param level 当前配置的风险等级
 * @param blackApis 黑名单接口
 * @param interfacePerson 方法负责人
 */
class WarningConfig(
    val level: WarningLevel = WarningLevel.HIGH,
    val blackApis: List<String> = emptyList(),
    val interfacePerson: String = ""
)
