package com.zaltatro.fanxing.base.entity;

/**
 * The title bar state a BaseTitleFragment keeps; nothing reads or sets a value of it yet.
 */
public class CommonTitleEntity {
}
