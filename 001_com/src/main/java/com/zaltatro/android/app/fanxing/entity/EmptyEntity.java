/*
 * Holds no fields or methods; FanxingRoomEntry uses it as its extra slot.
 */
package com.zaltatro.android.app.fanxing.entity;

public class EmptyEntity {
}
