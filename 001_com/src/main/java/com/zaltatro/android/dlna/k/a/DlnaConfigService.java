package com.zaltatro.android.dlna.k.a;

import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.DeviceDescription;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.ServiceDescription;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.ServiceEntry;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.StateVariable;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The SCPD of one of a device's services, loaded and parsed by the UPnP description classes.
 */
public class DlnaConfigService {

    private final ServiceDescription description;

    private DlnaConfigService(ServiceDescription description) {
        this.description = description;
    }

    /** Loads the service's SCPD; throws when the device or the SCPD cannot be loaded. */
    public static DlnaConfigService create(ServiceEntry service, DlnaDevice device)
            throws IOException, ParserConfigurationException, SAXException {
        DeviceDescription description = DeviceDescription.create(device.getLocation());
        if (description == null) {
            throw new IOException("no description at " + device.getLocation());
        }
        ServiceEntry entry = description.findService(service.getServiceType());
        if (entry == null) {
            throw new IOException("no service " + service.getServiceType());
        }
        return new DlnaConfigService(ServiceDescription.load(entry, description));
    }

    public List<StateVariable> getStateVariables() {
        return description.getStateVariables();
    }
}
