/*
 * Models one UPnP state variable parsed from a service description: its name, event flags, allowed
 * values or range, default value and data type. parseValue converts a value's text into a Java
 * object chosen by the UPnP data type name, and getTypeName maps a Java class back to such a name.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.listenslide.dlna.number.UnsignedByteValue;
import com.zaltatro.hw.app.fragment.listenslide.dlna.number.UnsignedIntValue;
import com.zaltatro.hw.app.fragment.listenslide.dlna.number.UnsignedShortValue;
import com.zaltatro.common.config.util.Base64Codec;
import com.zaltatro.common.utils.StringUtils;

public class StateVariable
{
	public String name;
	public boolean sendEvents;
	public boolean multicast;
	public boolean hasAllowedValueList;
	public boolean hasAllowedValueRange;
	/**
	 * Filled by ServiceDescription with each allowedValue text, in document order.
	 */
	private ArrayList<String> allowedValues;
	/**
	 * Holds the defaultValue text as the parser read it, not converted to the data type.
	 */
	private Object value;
	private Object minimum;
	private Object maximum;
	private Object step;
	private ServiceDescription service;
	private String dataType;
	
	public StateVariable()
	{
		this.sendEvents = false;
		this.multicast = false;
		this.hasAllowedValueList = false;
		this.hasAllowedValueRange = false;
		this.allowedValues = new ArrayList<String>();
	}
	
	public StateVariable(ServiceDescription service)
	{
		this.sendEvents = false;
		this.multicast = false;
		this.hasAllowedValueList = false;
		this.hasAllowedValueRange = false;
		this.allowedValues = new ArrayList<String>();
		this.service = service;
	}
	
	// converts the text of a UPnP value to the Java type of its data type; unknown types keep the text
	public static Object parseValue(String type, String text)
	{
		// ("i4", "42") gives Integer 42, ("boolean", "YES") gives true, and ("r8", "2.5") gives
		// Double 2.5. Numeric text that does not parse throws NumberFormatException to the caller;
		// only uri and dateTime failures are caught and turned into null.
		Object obj = text;
		if(StringUtils.isEmpty(type)){
			return text;
		}
		
		if (type.equals("string")) {
			obj = text;
		} else if (type.equals("boolean")) {
			// "true" or "yes", in any letter case, or "1" give true; anything else gives false.
			obj = "1".equals(text) || "yes".equalsIgnoreCase(text) || Boolean.parseBoolean(text);
		} else if (type.equals("uri")) {
			try
			{
				obj = new URI(text);
			}
			catch (URISyntaxException e)
			{
				DlnaLog.log("StateVariable", e);
				obj = null;
			}
		} else {
			if (type.equals("ui1"))
			{
				obj = new UnsignedByteValue(text);
			}
			else if (type.equals("ui2"))
			{
				obj = new UnsignedShortValue(text);
			}
			else if (type.equals("ui4"))
			{
				obj = new UnsignedIntValue(text);
			}
			else if ((!type.equals("int")) && (!type.equals("i4")))
			{
				// Reached for every type except int and i4, which fall to the last else and parse
				// as Integer.
				if (type.equals("i2"))
				{
					obj = Short.valueOf(Short.parseShort(text));
				}
				else if (type.equals("i1"))
				{
					obj = Byte.valueOf(Byte.parseByte(text));
				}
				else if (type.equals("r4"))
				{
					obj = Float.valueOf(Float.parseFloat(text));
				}
				else if (type.equals("r8"))
				{
					obj = Double.valueOf(Double.parseDouble(text));
				}
				else if (type.equals("number"))
				{
					obj = Double.valueOf(Double.parseDouble(text));
				}
				else if (type.equals("float"))
				{
					obj = Float.valueOf(Float.parseFloat(text));
				}
				else if (type.equals("char"))
				{
					// Keeps only the first character; empty text throws
					// StringIndexOutOfBoundsException.
					obj = Character.valueOf(text.charAt(0));
				}
				else if (type.equals("bin.base64"))
				{
					obj = Base64Codec.decode(text);
				}
				else
				{
					// Unknown type names return the original text unchanged.
					if (!type.equals("dateTime")) {
						return obj;
					}
					try
					{
						// Tries the ISO 8601 forms first, then the default locale's short date-time format.
						Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text, new ParsePosition(0));
						// Parsing with a ParsePosition returns null instead of throwing and does
						// not need the whole text to match, so anything after the seconds, such as
						// a zone, is ignored.
						if (date == null) {
							date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text, new ParsePosition(0));
						}
						// Only this last fallback can throw ParseException, which is caught below
						// and gives null.
						obj = (date != null) ? date : DateFormat.getInstance().parse(text);
					}
					catch (ParseException e)
					{
						DlnaLog.log("StateVariable", e);
						obj = null;
					}
				}
			}
			else {
				obj = Integer.valueOf(Integer.parseInt(text));
			}
		}
		return obj;
	}
	
	/**
	 * Reverses parseValue for the types it produces. Integer gives i4, Float gives r4 and Double
	 * gives r8, so int, float and number are never returned. null gives string, and any unlisted
	 * class gives its fully qualified name.
	 */
	public static String getTypeName(Class<?> type)
	{
		if(type == null){
			return "string";
		}
		
		if ((type == Character.class) || (type == Character.TYPE)) {
			return "char";
		}
		
		if (type == String.class) {
			return "string";
		}
		
		if ((type == Boolean.class) || (type == Boolean.TYPE)) {
			return "boolean";
		}
		
		if (type == URI.class) {
			return "uri";
		}
		
		if (type == UnsignedByteValue.class) {
			return "ui1";
		}
		
		if (type == UnsignedShortValue.class) {
			return "ui2";
		}
		
		if (type == UnsignedIntValue.class) {
			return "ui4";
		}
		
		if ((type == Integer.class) || (type == Integer.TYPE)) {
			return "i4";
		}
		
		if ((type == Short.TYPE) || (type == Short.class)) {
			return "i2";
		}
		
		if ((type == Byte.TYPE) || (type == Byte.class)) {
			return "i1";
		}
		
		if ((type == Float.class) || (type == Float.TYPE)) {
			return "r4";
		}
		
		if ((type == Double.class) || (type == Double.TYPE)) {
			return "r8";
		}
		
		if ((type == byte[].class) || (type == Byte[].class)) {
			return "bin.base64";
		}
		
		if (type == Date.class) {
			return "dateTime";
		}
		
		return type.getName();
	} 
	
	
	public List<String> getAllowedValues()
	{
		return this.allowedValues;
	}
	
	public void setValue(Object value)
	{
		this.value = value;
	}
	
	public void setMinimum(Object min)
	{
		this.minimum = min;
	}
	
	public void setMaximum(Object max)
	{
		this.maximum = max;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setStep(Object step)
	{
		this.step = step;
	}
	
	public String getDataType()
	{
		return this.dataType;
	}
	
	public void setDataType(String type)
	{
		this.dataType = type;
	}
}
