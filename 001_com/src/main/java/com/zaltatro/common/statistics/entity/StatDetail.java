package com.zaltatro.common.statistics.entity;

/**
 * Plain holder for one statistics detail. Every field starts at the Java default (false, 0 or
 * null), and no getter replaces it.
 */
public class StatDetail {
	private boolean success;

	/**
	 * netType is an int here, while the requests pass network type as a string to mapNetworkType.
	 */
	private int netType;

	/**
	 * No unit is fixed for delay or size; each is stored exactly as the caller passes it.
	 */
	private int delay;

	/**
	 * The wifi flag is kept apart from netType, and nothing here keeps the two consistent.
	 */
	private boolean wifi;

	/**
	 * The ip, host and url fields are independent; setting one never fills the others.
	 */
	private String ip;

	private String host;

	private String url;

	private String extra;

	/**
	 * 版本
	 */
	private String version;
	/**
	 * 渠道
	 */
	private String channel;
	/**
	 * 平台
	 */
	private String platform;

	private int size;

	private int count;

	private String sessionId;

	private int level;
	/**
	 * 标记
	 */
	private String tag;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/*
	 * The search page (SearchMainFragment, BaseSearchResult, SearchResultAdapter) also uses this
	 * record for one search. DetailedStatTask reads only the network fields above, so these search
	 * fields are kept on the record but not sent by it.
	 */
	private String source;

	private int eventType;

	private int resultCount;

	private boolean resultCountSet;

	private String keyword;

	private int clickType;

	private final java.util.List<String> events = new java.util.ArrayList<String>();

	/** True once a keyword and a result count have been set. */
	public boolean isValid() {
		return keyword != null && keyword.length() > 0 && resultCountSet;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
		this.resultCountSet = true;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	/** Adds one named user action taken on the result page. */
	public void addEvent(String event) {
		events.add(event);
	}

	/*
	 * The song tab's click record (SongSearchResult.reportClick): the last click's name, area and
	 * content, the first click's, whether a song was clicked, and the result-count text.
	 */
	private String clickName;

	private String clickArea;

	private String clickContent;

	private String firstClickName;

	private String firstClickArea;

	private String firstClickContent;

	private boolean clicked;

	private boolean songClick;

	private String resultText;

	/** 1 once the record's deciding action happened (a correction tap, or a play queued after a song click). */
	public int getClickType() {
		return clickType;
	}

	public boolean isSongClick() {
		return songClick;
	}

	public void setSongClick(boolean songClick) {
		this.songClick = songClick;
	}

	public String getClickName() {
		return clickName;
	}

	public void setClickName(String clickName) {
		this.clickName = clickName;
	}

	public void setClickArea(String clickArea) {
		this.clickArea = clickArea;
	}

	public void setClickContent(String clickContent) {
		this.clickContent = clickContent;
	}

	/** True once a first click was kept. */
	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public void setFirstClickName(String firstClickName) {
		this.firstClickName = firstClickName;
	}

	public void setFirstClickArea(String firstClickArea) {
		this.firstClickArea = firstClickArea;
	}

	public void setFirstClickContent(String firstClickContent) {
		this.firstClickContent = firstClickContent;
	}

	/** The result counts as text: the related-info row count and the song total ("n,total"), or "-1", "-2", "0", "null". */
	public String getResultText() {
		return resultText;
	}

	public void setResultText(String resultText) {
		this.resultText = resultText;
	}


}
