package com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description;

import java.util.List;

/**
 * One argument of a UPnP action: as described in the service's SCPD (name, direction, related
 * state variable), or as a name and value sent to or returned by the device.
 */
public class UpnpArgument
{
	public String name;
	public Object value;
	public String direction;
	public boolean required;
	public String relatedVariable;
	private UpnpAction action;
	
	protected UpnpArgument(UpnpAction action)
	{
		this.action = action;
	}
	
	public UpnpArgument(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Returns the first argument with exactly this name; null for a null list or no match.
	 */
	public static UpnpArgument findByName(List<UpnpArgument> arguments, String name)
	{
		if (arguments == null || name == null) {
			return null;
		}
		for (UpnpArgument argument : arguments) {
			if (argument != null && name.equals(argument.name)) {
				return argument;
			}
		}
		return null;
	}
}
