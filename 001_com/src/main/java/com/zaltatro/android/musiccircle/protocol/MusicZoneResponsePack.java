/*
 * Holds a decrypted JSON reply and parses it into the subclass's type argument with Gson.
 * setContent decrypts the raw bytes with the key and iv given at construction, and getResult
 * parses the stored text anew on each call.
 */
package com.zaltatro.android.musiccircle.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;

import java.lang.reflect.ParameterizedType;

public abstract class MusicZoneResponsePack <T> extends DecryptingRequest<T> {

    protected String result = null;
    protected Gson gson = new Gson();
    Class<T> resultType;
    public NetTaskInfo netApmData;

    /**
     * The subclass must name T directly, as in extends MusicZoneResponsePack<CommonEntity>; if its
     * direct superclass is not parameterized, the cast below throws.
     */
    public MusicZoneResponsePack(final String key, final String iv) {
        super(key, iv);
        // Resolves T from the generic superclass of the concrete subclass
        resultType = (Class<T>) ((ParameterizedType) getClass()
            .getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public void setContent(byte[] data) {
        try {
            // If decryption throws, result keeps its previous value, null for a fresh pack, and
            // getResult then returns null.
            result = decrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNetTaskInfo(NetTaskInfo netApmData) {
        this.netApmData = netApmData;
    }

    /** Nothing to fill in: the result is built anew, and callers read it through getResult. */
    @Override
    public void getResponseData(T result) {
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.jsonChecker;
    }

    public T getResult() {
        if (DebugLog.isEnabled()) {
            DebugLog.logDebug("MusicZoneResponsePackBase", "getResult: " + result);
        }
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return gson.fromJson(result, resultType);
    }
}
