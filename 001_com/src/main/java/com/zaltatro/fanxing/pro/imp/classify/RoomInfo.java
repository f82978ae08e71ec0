package com.zaltatro.fanxing.pro.imp.classify;

public class RoomInfo {
}
