/*
 * Holds settings for one download as plain mutable fields: a URL, an enabled flag, a hash string,
 * a float ratio, a save path and a file name. Nothing is validated, and unset fields stay null,
 * false or 0.
 */
package com.zaltatro.hw.biz.update;

public class UpdateSettings {

	private String url;

	private boolean enabled;

	private String hash;

	private float ratio;

	private String savePath;

	private String fileName;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public float getRatio() {
		return ratio;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
