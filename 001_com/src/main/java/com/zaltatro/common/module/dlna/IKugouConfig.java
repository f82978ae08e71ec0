package com.zaltatro.common.module.dlna;

/**
 * A sound box that offers the app's own configuration service.
 */
public interface IKugouConfig {
}
