package com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.zaltatro.hw.app.fragment.listenslide.dlna.XmlNodeReader;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.ActionException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.ActionFailedException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.ActionTimeoutException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.InvalidValueException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.UnauthorizedException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;

/**
 * One action of a service's SCPD. invoke sends it to the device's control URL as a SOAP request
 * and returns the out arguments of the reply, in the reply's order, with their text as value.
 */
public class UpnpAction
{
	private static final int TIMEOUT_MS = 15000;
	
	public String actionName = "";
	private ServiceDescription service;
	private ArrayList<UpnpArgument> arguments = new ArrayList<UpnpArgument>();
	
	public UpnpAction(ServiceDescription service)
	{
		this.service = service;
	}
	
	public List<UpnpArgument> getArguments()
	{
		return this.arguments;
	}
	
	public List<UpnpArgument> invoke(UpnpArgument... values)
		throws ActionException, InvalidValueException, ActionFailedException, ActionTimeoutException, UnauthorizedException
	{
		ServiceEntry entry = this.service.getService();
		String serviceType = entry.getServiceType();
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
			.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
			.append("<s:Body><u:").append(this.actionName).append(" xmlns:u=\"").append(escape(serviceType)).append("\">");
		if (values != null) {
			for (UpnpArgument value : values) {
				body.append('<').append(value.name).append('>')
					.append(escape(value.value == null ? "" : value.value.toString()))
					.append("</").append(value.name).append('>');
			}
		}
		body.append("</u:").append(this.actionName).append("></s:Body></s:Envelope>");
		
		HttpURLConnection connection = null;
		try {
			URL url = entry.getAbsoluteControlUrl();
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + this.actionName + "\"");
			byte[] data = body.toString().getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] reply = in == null ? new byte[0] : readAll(in);
			if (code != HttpURLConnection.HTTP_OK) {
				throw fault(reply, code);
			}
			return readResult(reply);
		} catch (SocketTimeoutException e) {
			throw new ActionTimeoutException(this.actionName + ": " + e.getMessage());
		} catch (ActionException | InvalidValueException | ActionFailedException | UnauthorizedException e) {
			throw e;
		} catch (Exception e) {
			DlnaLog.log("UpnpAction", e);
			throw new ActionException(this.actionName + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/** The children of the Body's response element, each as a name and its text. */
	private List<UpnpArgument> readResult(byte[] reply)
		throws Exception
	{
		List<UpnpArgument> result = new ArrayList<UpnpArgument>();
		Node response = firstElement(findBody(parse(reply)));
		if (response == null) {
			return result;
		}
		NodeList children = response.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String text = child.getTextContent();
				result.add(new UpnpArgument(localName(child), text == null ? "" : text));
			}
		}
		return result;
	}
	
	/** Maps the UPnPError code of a SOAP fault to the exception its callers tell apart. */
	private Exception fault(byte[] reply, int httpCode)
	{
		int errorCode = -1;
		String description = "HTTP " + httpCode;
		try {
			NodeList codes = parse(reply).getElementsByTagNameNS("*", "errorCode");
			if (codes.getLength() > 0) {
				errorCode = Integer.parseInt(XmlNodeReader.readText(codes.item(0)));
			}
			NodeList texts = parse(reply).getElementsByTagNameNS("*", "errorDescription");
			if (texts.getLength() > 0) {
				description = XmlNodeReader.readText(texts.item(0));
			}
		} catch (Exception e) {
			// not a SOAP fault: keep the HTTP status
		}
		String message = this.actionName + ": " + errorCode + " " + description;
		if (errorCode == 402 || (errorCode >= 600 && errorCode <= 603)) {
			return new InvalidValueException(message);
		}
		if (errorCode == 501) {
			return new ActionFailedException(message);
		}
		if (errorCode == 606) {
			return new UnauthorizedException(message);
		}
		return new ActionException(message);
	}
	
	private static Document parse(byte[] data)
		throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// the platform parser does not offer this feature
		}
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
	}
	
	private static Node findBody(Document document)
	{
		NodeList bodies = document.getElementsByTagNameNS("*", "Body");
		return bodies.getLength() > 0 ? bodies.item(0) : null;
	}
	
	private static Node firstElement(Node parent)
	{
		if (parent == null) {
			return null;
		}
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return children.item(i);
			}
		}
		return null;
	}
	
	private static String localName(Node node)
	{
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}
	
	private static byte[] readAll(InputStream in)
		throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}
	
	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
