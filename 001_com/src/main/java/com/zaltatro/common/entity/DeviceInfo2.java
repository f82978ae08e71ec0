package com.zaltatro.common.entity;

/**
 * What the statistics and protocol requests send about the device and the build; made by
 * DeviceInfoUtils.buildDeviceInfo. Several getters hand back the same field under the names
 * that the request builders use.
 */
public class DeviceInfo2 {

	private final String platformId;
	/** The OEM name from res/raw/oem, the seed of the request key. */
	private final String keySeed;
	private final String channel;
	private final String versionCode;
	private final String systemVersion;
	private final int apiVersion;
	private final String model;
	private final String imei;
	private final String networkType;
	/** Screen size as width*height, for example "1080*2340". */
	private final String screenSize;

	public DeviceInfo2(String platformId, String keySeed, String channel, String versionCode, String systemVersion,
					   int apiVersion, String model, String imei, String networkType, String screenSize) {
		this.platformId = platformId;
		this.keySeed = keySeed;
		this.channel = channel;
		this.versionCode = versionCode;
		this.systemVersion = systemVersion;
		this.apiVersion = apiVersion;
		this.model = model;
		this.imei = imei;
		this.networkType = networkType;
		this.screenSize = screenSize;
	}

	public String getPlatId() {
		return platformId;
	}

	public String getPlatform() {
		return platformId;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getKeySeed() {
		return keySeed;
	}

	public String getChannel() {
		return channel;
	}

	public String getVersion() {
		return versionCode;
	}

	public String getVersionName() {
		return versionCode;
	}

	/** The version code as a number; 0 when it is none. */
	public int getVersionCode() {
		try {
			return Integer.parseInt(versionCode);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getSystem() {
		return systemVersion;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public int getApiVer() {
		return apiVersion;
	}

	public int getApiVersion() {
		return apiVersion;
	}

	public String getModel() {
		return model;
	}

	public String getModelRaw() {
		return model;
	}

	public String getImei() {
		return imei;
	}

	public String getDeviceId() {
		return imei;
	}

	public String getNetType() {
		return networkType;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public String getResolution() {
		return screenSize;
	}

	public String getWh() {
		return screenSize;
	}
}
