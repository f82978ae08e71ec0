package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.network.protocol.NetworkRequest2;

public abstract class CloudRequest implements NetworkRequest2 {
}
