/*
 * Single lookup that maps a network type string to an untyped Object.
 */
package com.zaltatro.common.filemanager.downloadengine;

public interface CacheResolver {

    Object lookup(String networkType);
}
