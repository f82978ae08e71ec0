/*
 * Holds one service entry of a device description: its type and id, the SCPD, control and event
 * URLs as written in the document, and the owning device. The absolute URL getters resolve the
 * stored URLs against the device's base URL.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceEntry
{
	private String serviceType;
	private String serviceId;
	private String scpdUrl;
	private String controlUrl;
	private String eventSubUrl;
	public ServiceDescription description;
	private DeviceDescription device;
	
	public ServiceEntry()
	{
	}
	
	public ServiceEntry(DeviceDescription device)
	{
		this.device = device;
	}
	
	public String getServiceType()
	{
		return this.serviceType;
	}
	
	public void setServiceType(String serviceType)
	{
		this.serviceType = serviceType;
	}
	
	public String getServiceId()
	{
		return this.serviceId;
	}
	
	public void setServiceId(String serviceId)
	{
		this.serviceId = serviceId;
	}
	
	public String getScpdUrl()
	{
		return this.scpdUrl;
	}
	
	public void setScpdUrl(String scpdUrl)
	{
		this.scpdUrl = scpdUrl;
	}
	
	public String getControlUrl()
	{
		return this.controlUrl;
	}
	
	public void setControlUrl(String controlUrl)
	{
		this.controlUrl = controlUrl;
	}
	
	public void setEventSubUrl(String eventSubUrl)
	{
		this.eventSubUrl = eventSubUrl;
	}
	
	/**
	 * Resolves the way a relative link does: with a base ending in /dev/desc.xml, scpd.xml gives
	 * /dev/scpd.xml, /scpd.xml gives a path at the host root, and an absolute URL replaces the
	 * base. Needs the owning device, which the no-argument constructor leaves null.
	 */
	public URL getAbsoluteScpdUrl()
		throws MalformedURLException
	{
		URL baseUrl = new URL(this.device.getBaseUrl());
		return new URL(baseUrl, getScpdUrl());
	}
	
	public URL getAbsoluteControlUrl()
		throws MalformedURLException
	{
		URL baseUrl = new URL(this.device.getBaseUrl());
		return new URL(baseUrl, getControlUrl());
	}
}
