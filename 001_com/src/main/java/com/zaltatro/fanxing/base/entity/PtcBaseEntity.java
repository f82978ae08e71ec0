package com.zaltatro.fanxing.base.entity;

public interface PtcBaseEntity {
}
