package com.zaltatro.android.dlna.device;

import com.zaltatro.android.dlna.k.a.DlnaDevice;
import com.zaltatro.common.module.dlna.IDLNADevice;
import com.zaltatro.common.module.dlna.IDLNAMediaRenderer;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.DeviceDescription;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.ServiceDescription;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.ServiceEntry;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.UpnpAction;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.UpnpArgument;

import java.util.List;

/**
 * A renderer's transport and rendering-control services, loaded from its description, with the
 * SOAP actions the player sends to them.
 */
public class DlnaMediaRenderer implements IDLNAMediaRenderer {

    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:";

    private final DlnaDevice device;
    private final ServiceDescription transport;
    private final ServiceDescription rendering;

    private DlnaMediaRenderer(DlnaDevice device, ServiceDescription transport, ServiceDescription rendering) {
        this.device = device;
        this.transport = transport;
        this.rendering = rendering;
    }

    /** Null when the device's description cannot be loaded or it has no AVTransport service. */
    public static DlnaMediaRenderer fromDevice(DlnaDevice device) {
        if (device == null || device.getLocation() == null) {
            return null;
        }
        DeviceDescription description = DeviceDescription.create(device.getLocation());
        if (description == null) {
            return null;
        }
        ServiceDescription transport = load(description, AV_TRANSPORT);
        if (transport == null) {
            return null;
        }
        return new DlnaMediaRenderer(device, transport, load(description, RENDERING_CONTROL));
    }

    private static ServiceDescription load(DeviceDescription description, String typePrefix) {
        for (ServiceEntry entry : description.getServices()) {
            if (entry.getServiceType() != null && entry.getServiceType().startsWith(typePrefix)) {
                try {
                    return ServiceDescription.load(entry, description);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Sends an AVTransport action; its output arguments, or an exception naming the failure. */
    public List<UpnpArgument> invokeTransport(String actionName, UpnpArgument... arguments) throws Exception {
        return invoke(transport, actionName, arguments);
    }

    public List<UpnpArgument> invokeRendering(String actionName, UpnpArgument... arguments) throws Exception {
        return invoke(rendering, actionName, arguments);
    }

    private static List<UpnpArgument> invoke(ServiceDescription service, String actionName, UpnpArgument... arguments)
            throws Exception {
        UpnpAction action = service == null ? null : service.findAction(actionName);
        if (action == null) {
            throw new UnsupportedOperationException(actionName);
        }
        return action.invoke(arguments);
    }

    @Override
    public String getUuid() {
        return device.getUdn();
    }

    @Override
    public String getFriendlyName() {
        return device.getFriendlyName();
    }

    @Override
    public IDLNADevice getDevice() {
        return device;
    }
}
