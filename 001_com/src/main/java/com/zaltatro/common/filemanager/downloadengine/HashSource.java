package com.zaltatro.common.filemanager.downloadengine;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The engine's source type of a file, as SourceTypeMapper gives it: 0 to 2.
 */
@IntDef({0, 1, 2})
@Retention(RetentionPolicy.SOURCE)
public @interface HashSource {
}
