package com.zaltatro.fanxing.base.entity;

import java.io.Serializable;

/**
 * Marker of the entities that the live-room protocols parse and the list adapters show.
 */
public interface PtcBaseEntity extends Serializable {
}
