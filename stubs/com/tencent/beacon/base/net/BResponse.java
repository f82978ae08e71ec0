// Stand-in for the Beacon analytics SDK's network response (not served by a registry): no request is ever sent, so none is made.
package com.tencent.beacon.base.net;

public class BResponse {
}
