/*
 * Holds one icon from a device description, with its mime type, size, depth and URL, filled field
 * by field by the description parser, plus the description that owns it.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description;

public class DeviceIcon
{
	private DeviceDescription owner;
	private String mimeType;
	private int width;
	private int height;
	private String depth;
	private String url;
	
	public DeviceIcon()
	{
	}
	
	public DeviceIcon(DeviceDescription description)
	{
		this.owner = description;
	}
	
	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public void setDepth(String depth)
	{
		this.depth = depth;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
}
