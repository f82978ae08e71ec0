/*
 * Base for responses whose body arrives encrypted: setContent runs the raw bytes through decrypt
 * with the key and iv given at construction and keeps the plain text as responseText. It also
 * offers a static helper that records or clears the last-area pair that ProtocolRequest and
 * SignedRequest later send back.
 */
package com.zaltatro.framework.mymusic.cloud;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.json.JSONObject;

public abstract class DecryptingRequest<Objects> extends ApmListener<Objects> {
    protected String key = null;
    protected String iv = null;
	protected boolean encrypted = false;

    public DecryptingRequest(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

	public boolean isEncrypted() {
		return encrypted;
	}

	/**
     * 解密返回内容
     */
    protected String decrypt(byte[] content) throws Exception {
        return RequestEncryptor.decrypt(content, "utf-8", key, iv);
    }

    /**
     * Keeps the decrypted body as responseText; a failed decrypt leaves it null.
     */
    @Override
    public void setContent(byte[] data) {
        try {
            responseText = decrypt(data);
        } catch (Exception e) {
            responseText = null;
        }
    }

    public static void saveLastArea(JSONObject jsonObject){
        if(jsonObject==null){
            return;
        }
        String lastArea = jsonObject.optString("last_area");
        long lastTime = jsonObject.optLong("last_time");
        // Both values are kept only as a pair: for example last_area "x" with last_time 0 fails
        // this check, and both slots are reset to empty and 0 so an old pair is not sent again.
        if(!TextUtils.isEmpty(lastArea) && lastTime > 0){
            VariableStore.getInstance().putString(183,lastArea);
            VariableStore.getInstance().putLong(184,lastTime);
        }else{
            VariableStore.getInstance().putString(183,"");
            VariableStore.getInstance().putLong(184,0L);
        }
    }
    @Override
    public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
    }



}
