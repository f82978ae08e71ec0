/*
 * Empty public class with no fields or methods, so it holds no state.
 */
package com.zaltatro.common.config;

public class ConfigEventStub {
}
