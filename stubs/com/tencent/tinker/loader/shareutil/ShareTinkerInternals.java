// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.loader.shareutil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ShareTinkerInternals {
	/**
	 * The throwable's stack trace with its chain of causes, as text.
	 */
	public static String getExceptionCauseString(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
