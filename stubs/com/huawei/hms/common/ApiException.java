// Stand-in for the Huawei HMS push SDK and AppGallery Connect, which no registry here serves: only the members this app calls. HMS Core is not on this host, so nothing registers.
package com.huawei.hms.common;

public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}
}
