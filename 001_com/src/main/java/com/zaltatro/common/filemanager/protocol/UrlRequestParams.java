/*
 * Carries the parameters of one URL request as public mutable fields. An instance is built either
 * with create or by chaining the setters, each of which changes and returns the same object.
 */
package com.zaltatro.common.filemanager.protocol;

public class UrlRequestParams {

	public String url;
	public String action;
	public boolean prefetch;
	public String extra;
	public long offset = 0;
	public long size = 0;
	public int priority = 0;
	public long timestamp = 0;

	/**
	 * DEFAULT is one shared instance with url "", action "play", prefetch off and all numbers 0.
	 * The setters modify the object in place, so calling them on DEFAULT changes it for every
	 * reader.
	 */
	public static final UrlRequestParams DEFAULT = create("", "play", false, "", 0, 0, 0, 0);

	/**
	 * Every field is assigned from its argument, replacing the field initialisers.
	 */
	public static UrlRequestParams create(String url, String action, boolean prefetch,
			String extra, long offset, long size, int priority, long timestamp) {
		UrlRequestParams params = new UrlRequestParams();
		params.action = action;
		params.url = url;
		params.prefetch = prefetch;
		params.extra = extra;
		params.offset = offset;
		params.size = size;
		params.priority = priority;
		params.timestamp = timestamp;
		return params;
	}

	public UrlRequestParams setUrl(String url) {
		this.url = url;
		return this;
	}

	public UrlRequestParams setAction(String action) {
		this.action = action;
		return this;
	}

	public UrlRequestParams setPrefetch(boolean prefetch) {
		this.prefetch = prefetch;
		return this;
	}

	public UrlRequestParams setExtra(String extra) {
		this.extra = extra;
		return this;
	}

	public UrlRequestParams setOffset(long offset) {
		this.offset = offset;
		return this;
	}

	public UrlRequestParams setSize(long size) {
		this.size = size;
		return this;
	}

	public UrlRequestParams setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
