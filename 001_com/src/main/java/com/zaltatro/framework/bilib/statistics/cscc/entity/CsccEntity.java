/*
 * Holds one statistics record in one of three forms chosen by the constructor: text (category,
 * action and raw payload), a parameter map sent as JSON, or prebuilt binary data. Each record is
 * stamped at creation with the time, network type, user and channel. toBytes picks a builder by
 * dataType and puts a tab-separated header, led by the body's byte length, in front of the body.
 * Records cross processes as Parcelables that CsccEntityCreator reads back, and the callback,
 * which is not parcelled, gets the server's answer through report or a failure through
 * reportFailure.
 */
package com.zaltatro.framework.bilib.statistics.cscc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CsccEntity implements Parcelable {

	int channelId;
	/**
	 * Selects the builder in toBytes and is written to the header's data-type column.
	 */
	protected int dataType = TYPE_TXT;

	boolean encrypted;
	/**
	 * Text records keep TYPE_REGULAR; the map and binary constructors overwrite it with their
	 * argument.
	 */
	int flag = TYPE_REGULAR;

	String category;

	String action;

	byte[] payload;

	byte[] mData;

	int code;
	boolean ready;
	Map<String, Object> params;
	long timestamp;
	/**
	 * 1 for wifi, 2, 3 or 4 for 2G, 3G or 4G, and 0 for anything else.
	 */
	int networkType;
	long userId;
	int sourceId;
	/**
	 * Not written to the parcel, so a copy rebuilt by CsccEntityCreator has no callback until
	 * setCallback is called.
	 */
	private ICsccCallback listener;

	public static final Parcelable.Creator<CsccEntity> CREATOR = new CsccEntityCreator();

	/**
	 * For CsccEntityCreator: it skips the private constructor, so no time, network or user is
	 * sampled here and every field is filled from the parcel instead.
	 */
	CsccEntity() {
	}

	/**
	 * Text record; the argument replaces the shared constructor's ready of true, and flag stays
	 * TYPE_REGULAR.
	 */
	public CsccEntity(int code, ICsccCallback cb, String category,
			String action, byte[] payload, boolean encrypt, boolean ready) {
		this(cb);
		this.dataType = TYPE_TXT;
		this.code = code;
		this.category = category;
		this.action = action;
		this.payload = payload;
		this.encrypted = encrypt;
		this.ready = ready;
	}

	/**
	 * A statistics request relayed through the channel, as a text record: the method, the URL and
	 * the request body (null for none). The request's own headers are not part of a text record.
	 * ready tells whether the sender waits for the server's answer.
	 */
	public CsccEntity(int code, ICsccCallback cb, String method, String url, byte[] body,
			org.apache.http.Header[] headers, boolean ready) {
		// method fills the category column and url the action column, so the body reads method,
		// tab, url, tab, body; such a record is never marked encrypted.
		this(code, cb, method, url, body, false, ready);
	}

	/**
	 * flag becomes 0 here, not TYPE_REGULAR.
	 */
	public CsccEntity(int code, ICsccCallback cb, Map<String, ?> params, boolean encrypt) {
		this(code, cb, params, encrypt, 0);
	}

	/** Map record; params are copied, so later changes to the caller's map are not sent. */
	public CsccEntity(int code, ICsccCallback cb, Map<String, ?> params, boolean encrypt, int flag) {
		this(cb);
		this.dataType = TYPE_PARAMMAP;
		this.code = code;
		// A null map stays null; buildParamsPayload then sends an empty JSON object, {}.
		this.params = params == null ? null : new java.util.HashMap<String, Object>(params);
		this.encrypted = encrypt;
		this.flag = flag;
	}

	/**
	 * Binary record: data is sent as the body unchanged (already compressed or encoded by the
	 * caller).
	 */
	public CsccEntity(int code, ICsccCallback cb, byte[] data, boolean encrypt, int flag) {
		this(cb);
		this.dataType = TYPE_BYTEARRAY;
		this.code = code;
		this.mData = data;
		this.encrypted = encrypt;
		this.flag = flag;
	}

	/** The callback told how the upload ended; null when nobody waits for it. */
	public ICsccCallback getCallback() {
		return listener;
	}

	/** Replaces the callback; a parcelled copy arrives without one, so the receiver sets it again. */
	public void setCallback(ICsccCallback cb) {
		this.listener = cb;
	}

	/** Tells the callback that the record could not be sent. Without a callback, does nothing. */
	public void reportFailure(String error) {
		try {
			if (this.listener != null) {
				this.listener.onFailed(error);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every public constructor starts here, so each record carries the time, network and identity
	 * of the moment and process it was created in.
	 */
	private CsccEntity(ICsccCallback cb) {
		this.listener = cb;
		this.ready = true;
		this.timestamp = System.currentTimeMillis();
		String type = DisplayUtils.getNetworkType(KGCommonApplication.getContext());
		if ("wifi".equals(type)) {
			this.networkType = 0x1;
		} else if ("4G".equals(type)) {
			this.networkType = 0x4;
		} else if ("3G".equals(type)) {
			this.networkType = 0x3;
		} else if ("2G".equals(type)) {
			this.networkType = 0x2;
		} else {
			this.networkType = 0x0;
		}
		this.userId = UserVipHelper.getUserId();
		this.channelId = parseChannel(DisplayUtils.getChannelId(KGCommonApplication.getContext()));
		// The app reports no source of its own.
		this.sourceId = 0;
	}

	/** The install channel as a number; 0 when it is not one. */
	private static int parseChannel(String channel) {
		try {
			// " 12 " gives 12 after the trim; "abc" and null give 0.
			return channel == null ? 0 : Integer.parseInt(channel.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The record's time as the header carries it: local "yyyy-MM-dd HH:mm:ss". */
	private static String formatTime(long time) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
				.format(new java.util.Date(time));
	}

	/**
	 * Keeps only entries with a non-empty String key and a non-null value; an entry that
	 * JSONObject rejects, such as a NaN or infinite number, is printed and left out.
	 */
	public static String toJsonString(CsccEntity d) {
		JSONObject object = new JSONObject();

		for (Map.Entry<String, Object> entry : d.getParams().entrySet()) {
			if (entry.getKey() instanceof String) {
				String s = (String) entry.getKey();
				Object val = entry.getValue();
				if (!TextUtils.isEmpty(s) && val != null) {

					try {
						object.put(entry.getKey(), val);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return object.toString();
	}

	// Tab-separated header line: body length, code, data type, time,
	// network type, user, channel and source.
	private String buildHeader(int length) {
		return new StringBuilder().append(length).append(COLUMN_SPLIT)
				.append(code).append(COLUMN_SPLIT).append(dataType)
				.append(COLUMN_SPLIT)
				.append(formatTime(timestamp))
				.append(COLUMN_SPLIT).append(networkType).append(COLUMN_SPLIT)
				.append(userId).append(COLUMN_SPLIT).append(channelId)
				.append(COLUMN_SPLIT).append(sourceId).append(ROW_SPLIT)
				.toString();
	}

	/**
	 * A null category or action becomes an empty column. Example: "play", "click" and a 3-byte
	 * payload make 11 bytes of text plus 3 of payload, so the header's length column is 14.
	 */
	private byte[] buildTextPayload() {

		StringBuilder sb = new StringBuilder();
		if (category != null) {
			sb.append(category);
		}
		sb.append(COLUMN_SPLIT);
		if (action != null) {
			sb.append(action);
		}
		sb.append(COLUMN_SPLIT);
		String tem = sb.toString();
		byte[] temp = null, bytes = null;
		try {
			temp = tem.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (payload != null) {
			bytes = new byte[temp.length + payload.length];
			System.arraycopy(temp, 0, bytes, 0, temp.length);
			System.arraycopy(payload, 0, bytes, temp.length, payload.length);
		} else {
			bytes = temp;
		}
		String header = buildHeader(bytes.length);
		try {
			temp = header.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte[] bytes2 = new byte[temp.length + bytes.length];
		System.arraycopy(temp, 0, bytes2, 0, temp.length);
		// header.length() counts chars but is used as a byte offset; the two agree because the
		// header holds only digits, tabs, dashes, colons, a space and CRLF, each one byte in
		// UTF-8.
		System.arraycopy(bytes, 0, bytes2, header.length(), bytes.length);
		return bytes2;
	}

	/**
	 * Uses the same entry filter as toJsonString. Example: a map of a to 1 becomes the 7-byte body
	 * {"a":1}, and the header starts with 7.
	 */
	private byte[] buildParamsPayload() {

		JSONObject object = new JSONObject();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getKey() instanceof String) {
					String s = (String) entry.getKey();
					Object val = entry.getValue();
					if (!TextUtils.isEmpty(s) && val != null) {

						try {
							object.put(entry.getKey(), val);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		String temp = object.toString();
		byte[] bytes = new byte[0];
		try {
			bytes = temp.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String header = buildHeader(bytes.length);
		byte[] temphead2 = new byte[0];
		try {
			temphead2 = header.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte[] bytes2 = new byte[temphead2.length + bytes.length];
		System.arraycopy(temphead2, 0, bytes2, 0, temphead2.length);
		System.arraycopy(bytes, 0, bytes2, header.length(), bytes.length);

		return bytes2;
	}

	/**
	 * Null mData yields null instead of a header-only record, and toBytes passes that null on.
	 */
	private byte[] buildBinaryPayload() {
		if (mData == null)
			return null;
		String header = buildHeader(mData.length);
		byte[] temphead2 = new byte[0];
		try {
			temphead2 = header.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte[] bytes2 = new byte[temphead2.length + mData.length];
		System.arraycopy(temphead2, 0, bytes2, 0, temphead2.length);
		System.arraycopy(mData, 0, bytes2, header.length(), mData.length);
		return bytes2;
	}

	public boolean isReady() {
		return this.ready;
	}

	public int getCode() {
		return this.code;
	}

	public int getFlag() {
		return this.flag;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * Any dataType other than 0, 3 or 4, such as one read from a parcel, leaves the result null.
	 */
	public byte[] toBytes() {
		byte[] bs = null;
		switch (dataType) {
		case TYPE_TXT:
			bs = buildTextPayload();
			break;
		case TYPE_PARAMMAP:
			bs = buildParamsPayload();
			break;
		case TYPE_BYTEARRAY:
			bs = buildBinaryPayload();
			break;

		}
		return bs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * Hands the server's response string to the callback's onResult; without a callback nothing
	 * happens, and a RemoteException is printed rather than thrown.
	 */
	public void report(String response) {
		try {
			if (this.listener != null) {
				this.listener.onResult(response);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The write order here is the read order in CsccEntityCreator, so changing one without the
	 * other misreads every later field. A length of -1 marks a null array. params go into the
	 * Bundle only when the map is Serializable, as the HashMap copy made by the map constructors
	 * is; otherwise the reader gets null params.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(dataType);
		out.writeInt(code);
		out.writeLong(timestamp);
		out.writeInt(networkType);
		out.writeLong(userId);
		out.writeInt(channelId);
		out.writeInt(sourceId);
		out.writeInt(flag);
		out.writeString(category);
		out.writeString(action);
		if (payload == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(payload.length);
			// writeByteArray writes its own length as well; the explicit length before it lets the
			// reader size the array it reads into.
			out.writeByteArray(payload);
		}
		if (mData == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(mData.length);
			out.writeByteArray(mData);
		}

		out.writeInt(encrypted ? 1 : 0);

		out.writeInt(ready ? 1 : 0);
		Bundle params = new Bundle();
		if (this.params instanceof Serializable) {
			params.putSerializable(KEY_PARAMS, (Serializable) this.params);
		}
		out.writeBundle(params);
	}

	/**
	 * Separate the header's columns and end the header; text bodies also use COLUMN_SPLIT between
	 * category, action and payload.
	 */
	public final static String COLUMN_SPLIT = "\t";
	public final static String ROW_SPLIT = "\r\n";

	/**
	 * These numbers are what the header's data-type column and the parcel carry.
	 */
	public final static int TYPE_TXT = 4, TYPE_BYTEARRAY = 0, TYPE_PARAMMAP = 3;
	public final static int TYPE_REGULAR = 0x01;

	static final String KEY_PARAMS = "param";

}
