// Stand-in for the Beacon analytics SDK's event-bus receiver (not served by a registry).
package com.tencent.beacon.bus;

public interface AvatarContract {

    void onEvent(BusEvent event);
}
