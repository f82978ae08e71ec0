// Stand-in for the Huawei HMS push SDK and AppGallery Connect, which no registry here serves: only the members this app calls. HMS Core is not on this host, so nothing registers.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

/**
 * A config stream that is opened only when the config is read.
 */
public abstract class LazyInputStream {
	private final Context context;

	public LazyInputStream(Context context) {
		this.context = context;
	}

	public abstract InputStream get(Context context);

	InputStream open() {
		return get(context);
	}
}
