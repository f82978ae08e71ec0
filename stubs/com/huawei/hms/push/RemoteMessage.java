// Stand-in for the Huawei HMS push SDK and AppGallery Connect, which no registry here serves: only the members this app calls. HMS Core is not on this host, so nothing registers.
package com.huawei.hms.push;

/**
 * A message that HMS pushes to the app.
 */
public class RemoteMessage {
}
