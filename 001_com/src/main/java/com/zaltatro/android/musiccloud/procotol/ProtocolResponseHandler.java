/*
 * Shared base for the cloud handlers in this package: subclasses call decrypt, which applies the
 * key and iv given at construction with UTF-8, and GetFileListProtocol reads the httpStatus value
 * set here.
 */
package com.zaltatro.android.musiccloud.procotol;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

/**
 * Base response handler for music cloud requests whose bodies are encrypted with a key and iv.
 */
public abstract class ProtocolResponseHandler<T> extends ApmListener<T> {
	protected int httpStatus;
	protected String key = null;
	protected String iv = null;
	protected boolean useEncryption = false;
	public ProtocolResponseHandler(String key, String iv){
		this.key = key;
		this.iv = iv;
	}
	
	protected String decrypt(byte[] resBody)throws Exception{
		return RequestEncryptor.decrypt(resBody, "utf-8", key, iv);
	}
	
	
	@Override
	public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
		if (netTaskInfo != null) {
			// A null NetTaskInfo is ignored, so httpStatus keeps its previous value, which is 0 by
			// default.
			httpStatus = netTaskInfo.getDataSize();
		}
	}
}
