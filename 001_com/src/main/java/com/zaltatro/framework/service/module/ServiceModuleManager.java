package com.zaltatro.framework.service.module;

/**
 * The playback service's module manager; the service declares it and calls no member yet.
 */
public class ServiceModuleManager {
}
