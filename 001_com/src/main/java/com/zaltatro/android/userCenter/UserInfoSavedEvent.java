package com.zaltatro.android.userCenter;

/**
 * 用户信息保存时发送的消息
 */
public class UserInfoSavedEvent {
}
