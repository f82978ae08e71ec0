package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * The download engine's answer to a task's seed (P2P source) query, as SeedResponseListener
 * receives it. No code reads a field of it yet, so it holds none.
 */
public class SeedResponseInfo {
}
