/*
 * Declares a validity check for a status and its mapping to a code.
 */
package com.zaltatro.android.download;

public interface DownloadStatusProvider {

	boolean isStatusValid(int status);

	int getStatusCode(int status);

}
