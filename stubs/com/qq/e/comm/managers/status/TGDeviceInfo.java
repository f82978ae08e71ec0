// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.comm.managers.status;

/**
 * Device facts handed to the ad SDK, made with its builder.
 */
public class TGDeviceInfo {
	private final String lat;
	private final String lng;
	private final String androidId;
	private final String imei;
	private final String oaid;
	private final String taid;

	private TGDeviceInfo(DeviceInfoBuilder builder) {
		lat = builder.lat;
		lng = builder.lng;
		androidId = builder.androidId;
		imei = builder.imei;
		oaid = builder.oaid;
		taid = builder.taid;
	}

	@Override
	public String toString() {
		return "TGDeviceInfo{lat=" + lat + ", lng=" + lng + ", androidId=" + androidId + ", imei=" + imei
				+ ", oaid=" + oaid + ", taid=" + taid + "}";
	}

	public static class DeviceInfoBuilder {
		private String lat;
		private String lng;
		private String androidId;
		private String imei;
		private String oaid;
		private String taid;

		public DeviceInfoBuilder lat(String lat) {
			this.lat = lat;
			return this;
		}

		public DeviceInfoBuilder lng(String lng) {
			this.lng = lng;
			return this;
		}

		public DeviceInfoBuilder androidId(String androidId) {
			this.androidId = androidId;
			return this;
		}

		public DeviceInfoBuilder imei(String imei) {
			this.imei = imei;
			return this;
		}

		public DeviceInfoBuilder oaid(String oaid) {
			this.oaid = oaid;
			return this;
		}

		public DeviceInfoBuilder taid(String taid) {
			this.taid = taid;
			return this;
		}

		public TGDeviceInfo build() {
			return new TGDeviceInfo(this);
		}
	}
}
