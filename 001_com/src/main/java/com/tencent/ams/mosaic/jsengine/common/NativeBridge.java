/*
 * Routes a call from script code to the host-side provider that the engine supplies, and sends the
 * provider's result map and error code back to a script callback through the same engine. If the
 * engine has no provider, nothing is invoked and the callback never runs. The script's parameter
 * object is converted into a map once, when the holder is created. The holder's typed getters read
 * that map and return a fallback when the map is null, the key is empty, or the stored value has
 * another type.
 */
package com.tencent.ams.mosaic.jsengine.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ams.hippo.quickjs.android.JSFunction;
import com.tencent.ams.hippo.quickjs.android.JSObject;
import com.tencent.ams.mosaic.jsengine.JSEngine;
import com.tencent.ams.mosaic.jsengine.NativeApiProvider;
import com.tencent.ams.mosaic.jsengine.QuickJSUtils;

import java.util.Map;

/**
 * JS调用Native方法的中转类
 */
public class NativeBridge implements INativeBridge {

    private static final String TAG = "NativeBridge";
    /**
     * The engine supplies the provider, the JS context used for conversion, and callback dispatch;
     * the inner holder class reads it too.
     */
    private final JSEngine mJsEngine;

    public NativeBridge(@NonNull JSEngine jsEngine) {
        this.mJsEngine = jsEngine;
    }

    @Override
    public void invoke(final String module, final String method, JSObject params, final JSFunction jsFunction) {
        NativeApiProvider provider = mJsEngine.getNativeApiProvider();
        if (provider != null) {
            // The parameter holder is built before the provider is called, so the conversion
            // happens here, on the calling thread.
            provider.invoke(module, method, new MethodParams(params), new NativeApiProvider.ResultCallBack() {
                @Override
                public void onResult(Map<?, ?> result, int errCode) {
                    if (jsFunction != null) {
                        // The callback gets two arguments in this order: the result map, then the
                        // error code.
                        mJsEngine.callJsFunction(jsFunction, new Object[]{result, errCode}, null);
                    }
                }
            });
        }
    }

    public class MethodParams {
        Map<String, Object> paramsMap;

        MethodParams(JSObject jsObject) {
            // Converted once here; every getter reads only this map.
            paramsMap = QuickJSUtils.covertJSObjectToMap(mJsEngine.getJSContext(), jsObject);
        }

        public int getIntParam(String key, int defaultValue) {
            int ret = defaultValue;
            do {
                if (paramsMap == null || TextUtils.isEmpty(key)) {
                    break;
                }
                Object object = paramsMap.get(key);
                if (object instanceof Number) {
                    // Any Number is accepted, and intValue truncates, so 2.9 yields 2.
                    ret = ((Number) object).intValue();
                }
            } while (false);
            return ret;
        }

        public float getFloatParam(String key, float defaultValue) {
            float ret = defaultValue;
            do {
                if (paramsMap == null || TextUtils.isEmpty(key)) {
                    break;
                }
                Object object = paramsMap.get(key);
                if (object instanceof Number) {
                    ret = ((Number) object).floatValue();
                }
            } while (false);
            return ret;
        }

        public boolean getBooleanParam(String key, boolean defaultValue) {
            boolean ret = defaultValue;
            do {
                if (paramsMap == null || TextUtils.isEmpty(key)) {
                    break;
                }
                Object object = paramsMap.get(key);
                if (object instanceof Boolean) {
                    // Only a real Boolean counts; a number 1 or the string "true" returns the
                    // default.
                    ret = (boolean) object;
                }
            } while (false);
            return ret;
        }

        public String getStringParam(String key) {
            // There is no default parameter: a missing or non-String value yields null.
            String ret = null;
            do {
                if (paramsMap == null || TextUtils.isEmpty(key)) {
                    break;
                }
                Object object = paramsMap.get(key);
                if (object instanceof String) {
                    ret = (String) object;
                }
            } while (false);
            return ret;
        }

        public Map<String, Object> getParamsMap() {
            return paramsMap;
        }

        @NonNull
        @Override
        public String toString() {
            if (paramsMap != null) {
                return paramsMap.toString();
            }
            // Returns an empty string rather than "null" when no map was produced.
            return "";
        }
    }
}
