package com.zaltatro.android.dlna.k.a;

/**
 * One service element of a device description, as written there.
 */
public class DeviceService {
    private final DlnaDevice device;
    private String serviceType;
    private String serviceId;
    private String scpdUrl;
    private String controlUrl;
    private String eventSubUrl;

    public DeviceService(DlnaDevice device) {
        this.device = device;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setScpdUrl(String scpdUrl) {
        this.scpdUrl = scpdUrl;
    }

    public void setControlUrl(String controlUrl) {
        this.controlUrl = controlUrl;
    }

    public void setEventSubUrl(String eventSubUrl) {
        this.eventSubUrl = eventSubUrl;
    }
}
