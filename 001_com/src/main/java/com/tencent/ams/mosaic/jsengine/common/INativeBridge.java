package com.tencent.ams.mosaic.jsengine.common;

import com.tencent.ams.hippo.quickjs.android.JSFunction;
import com.tencent.ams.hippo.quickjs.android.JSObject;

/**
 * JS调用Native方法的入口
 */
public interface INativeBridge {

    void invoke(String module, String method, JSObject params, JSFunction jsFunction);
}
