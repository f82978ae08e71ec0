/*
 * Wraps a DlnaDevice as an IKugouConfig by locating its KugouConfig:1 service and building a
 * DlnaConfigService from it. Instances exist only when that service was found and created;
 * otherwise fromDevice returns null.
 */
package com.zaltatro.android.dlna.device;

import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.ServiceEntry;
import com.zaltatro.android.dlna.k.a.DlnaConfigService;
import com.zaltatro.android.dlna.k.a.DlnaDevice;
import com.zaltatro.common.module.dlna.IKugouConfig;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class KugouConfigDevice extends KugouDlnaDevice implements IKugouConfig {

    /**
     * Private, so fromDevice is the only way to obtain an instance.
     */
    private KugouConfigDevice() {

    }

    private DlnaDevice device;
    public DlnaConfigService configService;

    public static KugouConfigDevice fromDevice(DlnaDevice device) {
        KugouConfigDevice kugouConfig = new KugouConfigDevice();
        kugouConfig.setDevice(device);
        // Services are scanned in order and the loop stops at the first one whose type matches,
        // whether or not creating its config service succeeded.
        for (ServiceEntry ds : device.getServices()) {
            if (ds.getServiceType().equals("urn:schemas-upnp-org:service:KugouConfig:1")) {
                // An IO, parser-setup or SAX failure is printed and leaves configService null.
                try {
                    kugouConfig.configService = DlnaConfigService.create(ds, device);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // A device with no matching service, or whose service creation failed, yields null.
        if (kugouConfig.configService == null) {
            return null;
        }
        return kugouConfig;
    }

    public void setDevice(DlnaDevice device) {
        this.device = device;
    }
}
