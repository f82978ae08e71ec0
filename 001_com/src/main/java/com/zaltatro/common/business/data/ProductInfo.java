/*
 * Bundles a product's name, url, summary and icon with one DetailInfo and one ExpiringToken called
 * extra. The setters keep the passed references, so changes made through getDetail or getExtra
 * show up in this object too.
 */
package com.zaltatro.common.business.data;

public class ProductInfo {
	private String name;
	private String url;
	private String summary;
	private String icon;

	private DetailInfo detail;
	private ExpiringToken extra;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }

	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }

	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }

	public DetailInfo getDetail() { return detail; }
	public void setDetail(DetailInfo detail) { this.detail = detail; }

	public ExpiringToken getExtra() { return extra; }
	public void setExtra(ExpiringToken extra) { this.extra = extra; }
}
