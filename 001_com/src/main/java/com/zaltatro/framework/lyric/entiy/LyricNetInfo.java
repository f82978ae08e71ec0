package com.zaltatro.framework.lyric.entiy;

/**
 * 一次歌词请求(搜索或下载)的网络情况, LyricLoader 在请求结束和失败时交给回调; 现在的回调只把它传下去,
 * 不读其中的内容, 所以它不带字段。
 */
public class LyricNetInfo {
}
