package com.zaltatro.common.config;

/**
 * 用于通知配置已经更新
 */
public class ConfigUpdateEvent {

}
