package com.zaltatro.framework.musicfees.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that names the kind of download dialog a fee message is built for.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DownloadFilesType {
}
