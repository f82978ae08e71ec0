/*
 * Fetches a UPnP device description from its location URL and parses it with a SAX handler into
 * device fields, icon and service lists, and a map of device elements that have no field of their
 * own. create builds the object, setLocation seeds baseUrl from the location, and loadDescription
 * fetches, parses and then resolves the host address and port. A URLBase element read during
 * parsing replaces the seeded baseUrl. The inner handler keeps a stack of open elements and uses
 * its depth to pick the field that a closed element's text fills, while startElement appends the
 * icon or service entry that later field elements write into.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.listenslide.dlna.net.DescriptionFetcher;
import com.zaltatro.hw.app.fragment.listenslide.dlna.StringPairMap;
import com.zaltatro.common.utils.StringUtils;

public class DeviceDescription
{
	/**
	 * Numeric address of the location's host, set by loadDescription only after parsing succeeds.
	 */
	private String hostAddress;
	private String location;
	/**
	 * Seconds taken from the cache-control header; setMaxAge also copies it into leaseSeconds.
	 */
	private int maxAge;
	private int leaseSeconds;
	private String deviceType;
	/**
	 * Base for resolving service URLs: the trimmed location until a top-level URLBase element
	 * replaces it.
	 */
	private String baseUrl;
	private String friendlyName;
	private String manufacturer;
	private String manufacturerUrl;
	private String modelDescription;
	private String modelName;
	private String modelNumber;
	private String modelUrl;
	private String serialNumber;
	private String udn;
	private String upc;
	private String presentationUrl;
	/**
	 * Port from the location URL, or -1 when the URL names none, as URL.getPort returns.
	 */
	private int port;
	/**
	 * Text of each direct device child element that has no field of its own, keyed by element
	 * name.
	 */
	private StringPairMap<String, String> headers;
	/**
	 * Filled in document order; the handler writes each icon field into the last entry.
	 */
	private ArrayList<DeviceIcon> icons;
	/**
	 * Filled in document order; ServiceEntry objects here keep this description for resolving
	 * their URLs.
	 */
	private ArrayList<ServiceEntry> services;
	private ArrayList<ServiceDescription> actions;
	private boolean parsed;
	private DescriptionHandler handler;
	
	/**
	 * Private, so instances come from create. String fields start empty so getters and the isEmpty
	 * checks in equals see "" rather than null; location stays null until setLocation runs.
	 */
	private DeviceDescription()
	{
		this.headers = new StringPairMap<String, String>();
		this.icons = new ArrayList<DeviceIcon>();
		this.services = new ArrayList<ServiceEntry>();
		this.actions = new ArrayList<ServiceDescription>();
		
		this.location = null;
		this.deviceType = "";
		this.baseUrl = "";
		this.friendlyName = "";
		this.manufacturer= "";
		this.manufacturerUrl = "";
		this.modelDescription = "";
		this.modelName = "";
		this.modelNumber = "";
		this.modelUrl = "";
		this.serialNumber = "";
		this.udn = "";
		this.upc = "";
		this.presentationUrl = "";
		this.parsed = false;
		this.handler = new DescriptionHandler();
	}
	
	/**
	 * Keeps leaseSeconds equal to the new max age; a later setLeaseSeconds call can change it on
	 * its own.
	 */
	public void setMaxAge(int age)
	{
		this.maxAge = age;
		setLeaseSeconds(maxAge);
	}
	
	// one hour without a header, twelve hours when the header cannot be read
	public void setCacheControl(String cacheControl)
	{
		// "max-age=1800" gives 1800 seconds. "no-cache" lacks the prefix and keeps 43200.
		// "max-age= 1800" fails parseInt on the space and also falls back to 43200.
		int age = 12 * 60 * 60;
		if(StringUtils.isEmpty(cacheControl)){
			age = 60 * 60;
		}else if(cacheControl.startsWith("max-age=")){
			try {
				age = Integer.parseInt(cacheControl.substring(8));
			} catch (Exception e) {
				age = 12 * 60 * 60;
			}
		}
		
		setMaxAge(age);
	}
	
	public void setLeaseSeconds(int leaseTime)
	{
		this.leaseSeconds = leaseTime;
	}
	
	public String getDeviceType()
	{
		return deviceType;
	}
	
	public String getBaseUrl()
	{
		return baseUrl;
	}
	
	public String getFriendlyName()
	{
		return friendlyName;
	}
	
	public String getUdn()
	{
		return udn;
	}
	
	/**
	 * Parsing runs before the host lookup, so a bad document fails before any name resolution. Any
	 * exception propagates to create, which then returns null; InetAddress.getByName may block on
	 * a DNS lookup.
	 */
	private void loadDescription()
		throws IOException, ParserConfigurationException, SAXException
	{
		byte[] data = DescriptionFetcher.fetch(this.getLocation());
		this.parseDescription(data);
		
		// url.getPort gives -1 when the location has no explicit port.
		URL url = new URL(this.getLocation());
		InetAddress address = InetAddress.getByName(url.getHost());
		this.hostAddress = address.getHostAddress();
		this.port = url.getPort();
	}
	
	private void parseDescription(byte[] data)
		throws ParserConfigurationException, SAXException, IOException
	{
		if(DlnaLog.DEBUG){
			DlnaLog.log("DLNADevice", new String(data));
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		javax.xml.parsers.SAXParser parser = parserFactory.newSAXParser();
		try {
			// Turns off external entities on the reader; a parser that rejects either feature
			// keeps its defaults.
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features
		}
		// The handler rethrows both recoverable and fatal parse errors, so a malformed document
		// aborts here.
		parser.parse(bis, this.handler);
	}
	
	public String getLocation()
	{
		return this.location;
	}
	
	/**
	 * Trims surrounding whitespace. A null location throws NullPointerException, and because
	 * create calls this before its try block, that exception escapes create.
	 */
	private void setLocation(String location)
	{
		this.location = location.trim();
		this.baseUrl = this.location;
	}
	
	public List<ServiceEntry> getServices()
	{
		return this.services;
	}
	
	/**
	 * Returns the first entry, in document order, whose serviceType equals type exactly; a null or
	 * empty type, or no match, gives null.
	 */
	public ServiceEntry findService(String type)
	{
		if(StringUtils.isEmpty(type)){
			return null;
		}
		
		List<ServiceEntry> services = getServices();
		for(int i = 0; i < services.size(); i++)
		{
			ServiceEntry entry = services.get(i);
			if(type.equals(entry.getServiceType())){
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Fetches and parses at once. Every exception from loadDescription is swallowed and reported
	 * as null, so callers must check the result.
	 */
	public static DeviceDescription create(String location)
	{
		DeviceDescription description = new DeviceDescription();
		description.setLocation(location);
		try
		{
			description.loadDescription();
			return description;
		}catch(Exception e){ }
		return null;
	}
	
	/**
	 * Matches when the argument's location and device type are non-empty and the two locations are
	 * equal. Device type values are never compared, and only the argument's fields are checked for
	 * emptiness.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o == null){
			return false;
		}
		if(this == o){
			return true;
		}
		if(o instanceof DeviceDescription){
			DeviceDescription other = (DeviceDescription) o;
			if(StringUtils.isEmpty(other.getLocation())){
				return false;
			}
			if(StringUtils.isEmpty(other.getDeviceType())){
				return false;
			}
			return other.getLocation().equals(getLocation());
		}
		return false;
	}
	
	/**
	 * SAX calls it in document order: startElement pushes a name, characters collects text, and
	 * endElement pops and routes the text by the remaining depth. Stack index 0 is the root
	 * element and index 1 its child, such as device.
	 */
	class DescriptionHandler extends DefaultHandler
	{
		ArrayList<String> tagStack = new ArrayList<String>();
		/**
		 * Collects all character data since the last element end, including whitespace between
		 * tags; the trim in endElement removes that indentation.
		 */
		StringBuffer textBuffer = new StringBuffer();
		
		public void startDocument() throws SAXException
		{
			this.tagStack.clear();
		}
		
		public void endDocument()
			throws SAXException
		{
		}
		
		public void characters(char[] buffer, int offset, int length)
			throws SAXException
		{
			// Chunks are appended as they are; the whole text is trimmed when its element ends.
			this.textBuffer.append(buffer, offset, length);
		}
		
		public void endElement(String uri, String name, String qName)
			throws SAXException
		{
			// Prefers the qualified name, so names are compared as written, prefix included.
			if(!StringUtils.isEmpty(qName))
				name = qName;
			
			// Replaces the buffer with its trimmed text so each branch below reads the same
			// trimmed value.
			String text = this.textBuffer.toString().trim();
			this.textBuffer.setLength(0);
			this.textBuffer.append(text);
			
			// after removal the stack holds the ancestors of the closed element
			this.tagStack.remove(this.tagStack.size() - 1);
			// Depth 1 means a child of the root. Depth 2 means a child of the element at index 1.
			// Depth 4 means a field such as root/device/iconList/icon/width. Elements of embedded
			// devices under deviceList sit where value2 is deviceList and match no branch.
			switch (this.tagStack.size())
			{
			case 1:
				if ("URLBase".equals(name))
					DeviceDescription.this.baseUrl = this.textBuffer.toString();
				break;
			case 2:
				// Only children of an element named device are read. The serviceList and iconList
				// ends are skipped because their contents were handled at depth 4, and any other
				// child goes to headers.
				if ("device".equals((String) this.tagStack.get(1)))
				{
					if ("deviceType".equals(name))
						DeviceDescription.this.deviceType = this.textBuffer.toString();
					else if ("friendlyName".equals(name))
						DeviceDescription.this.friendlyName = this.textBuffer.toString();
					else if ("manufacturer".equals(name))
						DeviceDescription.this.manufacturer = this.textBuffer.toString();
					else if ("manufacturerURL".equals(name))
						DeviceDescription.this.manufacturerUrl = this.textBuffer.toString();
					else if ("modelDescription".equals(name))
						DeviceDescription.this.modelDescription = this.textBuffer.toString();
					else if ("modelName".equals(name))
						DeviceDescription.this.modelName = this.textBuffer.toString();
					else if ("modelNumber".equals(name))
						DeviceDescription.this.modelNumber = this.textBuffer.toString();
					else if ("modelURL".equals(name))
						DeviceDescription.this.modelUrl = this.textBuffer.toString();
					else if ("serialNumber".equals(name))
						DeviceDescription.this.serialNumber = this.textBuffer.toString();
					else if ("UDN".equals(name))
						DeviceDescription.this.udn = this.textBuffer.toString();
					else if ("UPC".equals(name))
						DeviceDescription.this.upc = this.textBuffer.toString();
					else if ("serviceList".equals(name));
					else if ("iconList".equals(name));
					else if ("presentationURL".equals(name))
						DeviceDescription.this.presentationUrl = this.textBuffer.toString();
					else {
						DeviceDescription.this.headers.put(name, this.textBuffer.toString());
					}
				}
				
				break;
			case 4:
				String value1 = (String)this.tagStack.get(1);
				String value2 = (String)this.tagStack.get(2);
				String value3 = (String)this.tagStack.get(3);
				if ("device".equals(value1))
				{
					if ("iconList".equals(value2) && "icon".equals(value3))
					{
						// Relies on startElement having appended this icon when its icon element
						// opened, so the last entry is the one being filled.
						DeviceIcon icon = DeviceDescription.this.icons.get(DeviceDescription.this.icons.size() - 1);
						if ("mimetype".equals(name))
						{
							icon.setMimeType(this.textBuffer.toString());
						}else
						{
							// A width or height that is not an integer is dropped, and the icon
							// keeps its earlier value.
							try
							{
								if ("width".equals(name))
									icon.setWidth(Integer.parseInt(this.textBuffer.toString()));
								else if ("height".equals(name))
									icon.setHeight(Integer.parseInt(this.textBuffer.toString()));
								else if ("depth".equals(name))
									icon.setDepth(this.textBuffer.toString());
								else if ("url".equals(name))
									icon.setUrl(this.textBuffer.toString());
							}
							catch (Exception e)
							{
							}
						}
						
					} else if ("serviceList".equals(value2))
					{
						// Only the list name is checked here. A field under any child of
						// serviceList writes into the last service entry, but startElement appends
						// entries only for elements named service.
						ServiceEntry entry = DeviceDescription.this.services.get(DeviceDescription.this.services.size() - 1);
						if ("serviceType".equals(name))
							entry.setServiceType(this.textBuffer.toString());
						else if ("serviceId".equals(name))
							entry.setServiceId(this.textBuffer.toString());
						else if ("SCPDURL".equals(name))
							entry.setScpdUrl(this.textBuffer.toString());
						else if ("controlURL".equals(name))
							entry.setControlUrl(this.textBuffer.toString());
						else if ("eventSubURL".equals(name))
							entry.setEventSubUrl(this.textBuffer.toString());
					}
				}
				
				break;
			}
			// Clearing here keeps this element's text out of the next one; trimToSize releases
			// capacity grown by long text.
			this.textBuffer.delete(0, this.textBuffer.length());
			this.textBuffer.trimToSize();
		}
		
		public void startElement(String uri, String name, String qName, Attributes attrs)
			throws SAXException
		{
			if(!StringUtils.isEmpty(qName)){
				name = qName;
			}
			
			// At depth 3 the opening element is a direct child of device's iconList or
			// serviceList. This is where the new icon or service entry is created, before its
			// field elements arrive.
			if(this.tagStack.size() == 3)
			{
				String lastLayer = this.tagStack.get(1);
				String parentName = this.tagStack.get(2);
				if ("device".equals(lastLayer))
				{
					if ("iconList".equals(parentName) && "icon".equals(name))
					{
						DeviceDescription.this.icons.add(new DeviceIcon(DeviceDescription.this));
					}else if ("serviceList".equals(parentName) && "service".equals(name))
					{
						DeviceDescription.this.services.add(new ServiceEntry(DeviceDescription.this));
					}
				}
			}
			this.tagStack.add(name);
		}
		
		/**
		 * Rethrowing makes recoverable errors abort parsing just as fatal ones do.
		 */
		public void error(SAXParseException exception)
			throws SAXException
		{
			throw exception;
		}
		
		public void fatalError(SAXParseException exception)
			throws SAXException
		{
			throw exception;
		}
		
	}
}
