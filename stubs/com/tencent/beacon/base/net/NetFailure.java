// Stand-in for the Beacon analytics SDK's network failure (not served by a registry).
package com.tencent.beacon.base.net;

public class NetFailure {
}
