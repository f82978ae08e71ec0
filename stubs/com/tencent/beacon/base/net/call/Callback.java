// Stand-in for the Beacon analytics SDK's network callback (not served by a registry).
package com.tencent.beacon.base.net.call;

import com.tencent.beacon.base.net.NetException;
import com.tencent.beacon.base.net.NetFailure;

public interface Callback {

    void onFailure(NetFailure failure);

    void onResponse(Object response) throws NetException;
}
