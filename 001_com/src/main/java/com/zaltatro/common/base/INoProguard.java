package com.zaltatro.common.base;

/**
 * Marks a class whose fields are read by name (JSON models): a shrinker must keep its names.
 */
public interface INoProguard {
}
