package com.zaltatro.framework.service;

import android.content.ContentProviderOperation;

/**
 * One database operation that a caller queues in the background service under a batch key;
 * applyOperations turns each into a ContentProviderOperation and applies the batch at once.
 */
public interface KGContentProviderOperation {

    ContentProviderOperation toContentProviderOperation();
}
