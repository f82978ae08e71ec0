// Stand-in for the Beacon analytics SDK's network exception (not served by a registry).
package com.tencent.beacon.base.net;

public class NetException extends Exception {
}
