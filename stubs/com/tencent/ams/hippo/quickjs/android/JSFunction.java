// Stand-in for the QuickJS JS engine binding (com.tencent.ams.hippo.quickjs.android), which no registry serves: only the types this app names. No JS engine runs here.
package com.tencent.ams.hippo.quickjs.android;

/**
 * A JS function handed to native code as a callback.
 */
public class JSFunction extends JSObject {
}
