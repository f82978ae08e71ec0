/*
 * Loads a service's SCPD document and turns it into lists of state variables and of actions with
 * their arguments. load resolves the SCPD URL through the ServiceEntry, fetches the bytes and
 * parses them with DOM. parseXml walks the root's direct children and hands each child of
 * serviceStateTable to parseStateVariable and each child of actionList to parseAction. Each
 * matching element becomes one object appended in document order, and findAction later searches
 * the actions by name.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.listenslide.dlna.net.DescriptionFetcher;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.listenslide.dlna.XmlNodeReader;

public class ServiceDescription
{
	private DeviceDescription device;
	private ServiceEntry service;
	private String serviceId;
	private HashMap<String, Object> values;
	private ArrayList<StateVariable> stateVariables;
	private ArrayList<UpnpAction> actions;
	private int counter;
	
	private ServiceDescription()
	{
		this.device = null;
		this.service = null;
		this.stateVariables = new ArrayList<StateVariable>();
		this.actions = new ArrayList<UpnpAction>();
		this.counter = 0;
	}
	
	public void setDevice(DeviceDescription device)
	{
		this.device = device;
	}
	
	/**
	 * parseXml runs before service, serviceId and values are assigned, so those are still unset
	 * while parsing. Any URL, fetch or XML failure propagates to the caller and no description is
	 * returned.
	 */
	public static ServiceDescription load(ServiceEntry service, DeviceDescription device)
		throws IOException, ParserConfigurationException, SAXException
	{
		ServiceDescription description = new ServiceDescription();
		description.setDevice(device);
		URL url = service.getAbsoluteScpdUrl();
		byte[] data = DescriptionFetcher.fetch(url);
		description.parseXml(data);
		description.service = service;
		description.serviceId = service.getServiceId();
		description.values = new HashMap<String, Object>();
		return description;
	}
	
	public ServiceEntry getService()
	{
		return this.service;
	}
	
	private void parseAction(Node node)
	{
		// Node type 1 is an element node; whitespace text and comments between actions are skipped
		// here.
		if (node.getNodeType() != 1) {
			return;
		}
		String nodeName = node.getNodeName();
		if (!"action".equals(nodeName)) {
			return;
		}
		// One action is created for each action element and appended even when it has no name or
		// arguments.
		UpnpAction action = new UpnpAction(this);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == 1)
			{
				String childName = child.getNodeName();
				if (!StringUtils.isEmpty(childName))
				{
					if ("name".equals(childName))
					{
						action.actionName = StringUtils.nullToEmpty(XmlNodeReader.readText(child));
					}
					else if ("argumentList".equals(childName))
					{
						NodeList argumentList = child.getChildNodes();
						for (int j = 0; j < argumentList.getLength(); j++)
						{
							Node argument = argumentList.item(j);
							// Only argument elements become ActionArgument objects, added in
							// document order, so argument order follows the SCPD.
							if ((argument.getNodeType() == 1) && ("argument".equals(argument.getNodeName())))
							{
								NodeList fields = argument.getChildNodes();
								ActionArgument actionArgument = new ActionArgument(action);
								for (int k = 0; k < fields.getLength(); k++)
								{
									Node field = fields.item(k);
									if (field.getNodeType() == 1)
									{
										String fieldName = field.getNodeName();
										String fieldValue = null;
										// A field whose text cannot be read is treated as having
										// no text, instead of aborting the whole action.
										try {
											fieldValue = XmlNodeReader.readText(field);
										} catch (Exception e) {}
										fieldValue = StringUtils.nullToEmpty(fieldValue);
										if ("name".equals(fieldName)) {
											actionArgument.name = fieldValue;
										} else if ("retval".equals(fieldName)) {
											actionArgument.required = true;
										} else if ("direction".equals(fieldName)) {
											actionArgument.direction = fieldValue;
										} else if ("relatedStateVariable".equals(fieldName)) {
											actionArgument.setName(fieldValue);
										}
									}
								}
								action.getArguments().add(actionArgument);
							}
						}
					}
				}
			}
		}
		this.actions.add(action);
	}
	
	private void parseStateVariable(Node node)
	{
		if (node.getNodeType() != 1) {
			return;
		}
		String nodeName = node.getNodeName();
		if (!"stateVariable".equals(nodeName)) {
			return;
		}
		StateVariable stateVariable = new StateVariable(this);
		// sendEvents and multicast are set only when the trimmed attribute value is exactly yes;
		// any other value leaves them false.
		NamedNodeMap attributes = node.getAttributes();
		for (int j = 0; j < attributes.getLength(); j++)
		{
			Node attribute = attributes.item(j);
			if (attribute.getNodeType() == 2)
			{
				String attributeName = attribute.getNodeName();
				if (!StringUtils.isEmpty(attributeName))
				{
					String value = attribute.getNodeValue();
					if (!StringUtils.isEmpty(value)) {
						value = value.trim();
					}
					if (attributeName.equals("sendEvents"))
					{
						if ("yes".equals(value)) {
							stateVariable.sendEvents = true;
						}
					} else if ((attributeName.equals("multicast")) && 
						("yes".equals(value)))
					{
						stateVariable.multicast = true;
					}
				}
			}
		}
		NodeList children = node.getChildNodes();
		for (int j = 0; j < children.getLength(); j++)
		{
			Node child = children.item(j);
			if (child.getNodeType() == 1)
			{
				String childName = child.getNodeName();
				// Text is read before the child's name is checked; list and range children instead
				// read their own nested elements below.
				String value = XmlNodeReader.readText(child);
				if ("allowedValueList".equals(childName))
				{
					// Allowed values keep document order and are stored as raw text.
					stateVariable.hasAllowedValueList = true;
					NodeList list = child.getChildNodes();
					for (int k = 0; k < list.getLength(); k++)
					{
						Node item = list.item(k);
						value = XmlNodeReader.readText(item);
						if ((item.getNodeType() == 1) && ("allowedValue".equals(item.getNodeName())))
						{
							stateVariable.getAllowedValues().add(value);
						}
					}
					continue;
				}
				if ("allowedValueRange".equals(childName))
				{
					// Minimum, maximum and step are stored as text, not converted with parseValue
					// for the data type.
					stateVariable.hasAllowedValueRange = true;
					NodeList range = child.getChildNodes();
					for (int k = 0; k < range.getLength(); k++)
					{
						child = range.item(k);
						if (child.getNodeType() == 1)
						{
							String attrName = child.getNodeName();
							if ("minimum".equals(attrName)) {
								stateVariable.setMinimum(XmlNodeReader.readText(child));
							} else if ("maximum".equals(attrName)) {
								stateVariable.setMaximum(XmlNodeReader.readText(child));
							} else if ("step".equals(attrName)) {
								stateVariable.setStep(XmlNodeReader.readText(child));
							}
						}
					}
					continue;
				}
				if ("name".equals(childName)) {
					stateVariable.setName(value);
				} else if ("dataType".equals(childName)) {
					stateVariable.setDataType(value);
				} else if ("defaultValue".equals(childName)) {
					// defaultValue text is stored unconverted as the variable's value.
					stateVariable.setValue(value);
				}
			}
		}
		// Appended whether or not a name element was found.
		this.stateVariables.add(stateVariable);
	}
	
	private void parseXml(byte[] data)
		throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder builder = dbf.newDocumentBuilder();
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		Document document = builder.parse(bis);
		Element scpd = document.getDocumentElement();
		// Only direct children of the root are examined; elements other than serviceStateTable and
		// actionList are ignored.
		NodeList children = scpd.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if (node.getNodeType() == 1)
			{
				String nodeName = node.getNodeName();
				if(DlnaLog.DEBUG){
					DlnaLog.log("Service", "parseXML name : " + nodeName);
				}
				if ("serviceStateTable".equals(nodeName))
				{
					NodeList subnodes = node.getChildNodes();
					for (int j = 0; j < subnodes.getLength(); j++) {
						parseStateVariable(subnodes.item(j));
					}
				}
				else if ("actionList".equals(nodeName))
				{
					NodeList subnodes = node.getChildNodes();
					for (int j = 0; j < subnodes.getLength(); j++) {
						parseAction(subnodes.item(j));
					}
				}
			}
		}
	}
	
	public List<StateVariable> getStateVariables()
	{
		return this.stateVariables;
	}
	
	public List<UpnpAction> getActions()
	{
		return this.actions;
	}
	
	/**
	 * Returns the first action, in SCPD order, whose name equals the argument exactly; a null,
	 * empty or unmatched name gives null.
	 */
	public UpnpAction findAction(String name)
	{
		if(StringUtils.isEmpty(name)){
			return null;
		}
		
		List<UpnpAction> actions = getActions();
		for(int i = 0; i < actions.size(); i++)
		{
			UpnpAction action = actions.get(i);
			if(name.equals(action.actionName)){
				return action;
			}
		}
		return null;
	}
	
	/**
	 * Used by parseAction, where setName records the related state variable rather than the
	 * argument's own name.
	 */
	private static class ActionArgument
		extends UpnpArgument
	{
		public ActionArgument(UpnpAction action)
		{
			super(action);
		}
		
		public void setName(String name) {
			super.relatedVariable = name;
		}
	}
}
