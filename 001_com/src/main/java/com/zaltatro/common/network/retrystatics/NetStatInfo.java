/*
 * Parcelable holder for diagnostic details of one network exchange. It keeps request and response
 * headers, taken from either Apache Header arrays or OkHttp Headers, along with the URL, server
 * IP, a reason and an error message. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.zaltatro.common.network.retrystatics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import okhttp3.Headers;

import org.apache.http.Header;

public class NetStatInfo implements Parcelable {

	/**
	 * Maps are keyed by header name, so a name repeated in the input keeps only the value put
	 * last.
	 */
	private HashMap<String, String> requestHeaders = new HashMap<String, String>() ;
	private String url = null ;
	private HashMap<String, String> responseHeaders = new HashMap<String, String>() ;
	private String serverIp ;
	private String reason = "" ;
	private String errorMessage ;

	public NetStatInfo() {
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	protected NetStatInfo(Parcel in) {
		// The maps travel through the parcel as Serializable, and the cast restores the HashMap
		// type that writeToParcel wrote.
		requestHeaders = (HashMap<String, String>) in.readSerializable();
		url = in.readString();
		responseHeaders  = (HashMap<String, String>) in.readSerializable();
		serverIp = in.readString() ;
		reason = in.readString();
		errorMessage = in.readString() ;
	}
	
	public HashMap<String, String> getRequestHeaders() {
		return requestHeaders;
	}
	
	/**
	 * A null or empty array leaves the map unchanged, and later calls add to what earlier calls
	 * put.
	 */
	public void addRequestHeaders (Header[] headers) {
		if (headers != null && headers.length > 0 ) {
			for (Header header: headers) {
				this.requestHeaders.put(header.getName(), header.getValue()) ;
			}
		}
	}
	
	
	/**
	 * OkHttp Headers are walked by index, so each occurrence of a repeated name overwrites the
	 * previous one in the map.
	 */
	public void addRequestHeaders (Headers headers) {
		if (headers != null && headers.size() > 0 ) {
			int count = headers.size() ;
			for (int i = 0; i < count ; ++i) {
				this.requestHeaders.put(headers.name(i), headers.value(i)) ;
			}
		}
	}
	
	
	public void addResponseHeaders (Header[] headers) {
		if (headers != null && headers.length > 0 ) {
			for (Header header: headers) {
				this.responseHeaders.put(header.getName(), header.getValue()) ;
			}
		}
	}
	
	public void addResponseHeaders (Headers headers) {
		if (headers != null && headers.size() > 0 ) {
			int count = headers.size() ;
			for (int i = 0; i < count ; ++i) {
				this.responseHeaders.put(headers.name(i), headers.value(i)) ;
			}
		}
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public HashMap<String, String> getResponseHeaders() {
		return responseHeaders;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(requestHeaders) ;
		dest.writeString(url) ;
		dest.writeSerializable(responseHeaders) ;
		dest.writeString(serverIp) ;
		dest.writeString(reason) ;
		dest.writeString(errorMessage);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}
	
	/**
	 * Android looks up this static field to rebuild instances, and createFromParcel delegates to
	 * the parcel constructor.
	 */
	public static final Creator<NetStatInfo> CREATOR = new Creator<NetStatInfo>() {
		@Override
		public NetStatInfo createFromParcel(Parcel in) {
			return new NetStatInfo(in);
		}

		@Override
		public NetStatInfo[] newArray(int size) {
			return new NetStatInfo[size];
		}
	};
}
