package com.zaltatro.common.database;

/**
 * A provider table that also has a batch URI (batchContentUri), under which many rows are
 * written in one call.
 */
public interface BatchProviderUris extends ViperProviderUris {
}
