/*
 * Represents a UPnP device that is created from a description URL. fromLocation fetches the XML at
 * that location and parses it with a SAX handler into descriptive fields, icons and services, then
 * resolves the host address and port. Expiry comes from a max-age value taken from Cache-Control
 * headers, measured from lastUpdated, which is set on creation and on each header update. Equality
 * and hashing use the location only, and reachability is checked by opening a TCP connection to
 * the base URL.
 */
package com.zaltatro.android.dlna.k.a;

import com.zaltatro.hw.app.fragment.listenslide.dlna.net.DescriptionFetcher;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.DeviceIcon;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.ServiceEntry;
import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.fragment.listenslide.dlna.StringPairMap;
import com.zaltatro.common.module.dlna.IDLNADevice;
import com.zaltatro.common.utils.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DlnaDevice implements IDLNADevice {
   /**
    * Collects the text of direct children of device that have no dedicated field, keyed by element
    * name.
    */
   private StringPairMap<String, String> extraFields = new StringPairMap();
   private ArrayList<DeviceIcon> icons = new ArrayList();
   private ArrayList<ServiceEntry> services = new ArrayList();
   private ArrayList<DlnaConfigService> serviceDefinitions = new ArrayList();
   private String location = null;
   private String ipAddress;
   private String deviceType = "";
   private String baseUrl = "";
   private String friendlyName = "";
   private String manufacturer = "";
   private String manufacturerUrl = "";
   private String modelDescription = "";
   private String modelName = "";
   private String modelNumber = "";
   private String modelUrl = "";
   private String serialNumber = "";
   private String udn = "";
   private String upc = "";
   private String presentationUrl = "";
   private int port;
   private long lastUpdated;
   private int maxAge;
   private int cacheTimeout;
   private boolean parsed = false;
   /**
    * A single handler is kept per device. It clears its element path at the start of each
    * document.
    */
   private DlnaDevice.DeviceXmlHandler handler = new DlnaDevice.DeviceXmlHandler();

   private DlnaDevice() {
   }

   /**
    * The cache timeout always mirrors the max age.
    */
   public void setMaxAge(int age) {
      this.maxAge = age;
      this.setCacheTimeout(this.maxAge);
   }

   /**
    * "max-age=1800" gives 1800 seconds, and an empty header gives 3600. "max-age=abc", or any
    * other form such as "no-cache", gives 43200.
    */
   public void setCacheControl(String controlString) {
      if(TextUtil.isEmpty((CharSequence)controlString)) {
         this.setMaxAge(3600);
      } else {
         if(controlString.startsWith("max-age=")) {
            try {
               this.setMaxAge(Integer.parseInt(controlString.substring(8)));
            } catch (Exception e) {
               this.setMaxAge(43200);
            }
         } else {
            this.setMaxAge(43200);
         }

      }
   }

   /**
    * For example, with maxAge 1800 and 600 seconds since lastUpdated, the result is 1200. Once
    * more time has passed than maxAge allows, it is clamped to 0.
    */
   public int getRemainingAge() {
      long curr = System.currentTimeMillis();
      int ret = (int)((long)this.maxAge - (curr - this.lastUpdated) / 1000L);
      return ret < 0?0:ret;
   }

   public void setCacheTimeout(int timeoutSecond) {
      this.cacheTimeout = timeoutSecond;
   }

   public String getDeviceType() {
      return this.deviceType;
   }

   public String getBaseUrl() {
      return this.baseUrl;
   }

   @Override
   public String getFriendlyName() {
      return this.friendlyName;
   }

   @Override
   public String getManufacturer() {
      return this.manufacturer;
   }

   @Override
   public String getModelName() {
      return this.modelName;
   }

   @Override
   public String getUdn() {
      return this.udn;
   }


   /**
    * The description is fetched and parsed before the address is resolved, so a parse failure
    * leaves ipAddress unset. The port is -1 when the URL names none.
    */
   private void fetchDescription() throws IOException, ParserConfigurationException, SAXException {
      byte[] b = DescriptionFetcher.fetch(this.getLocation());
      this.parseDescription(b);
      URL url = new URL(this.getLocation());
      this.ipAddress = InetAddress.getByName(url.getHost()).getHostAddress();
      this.port = url.getPort();
   }

   /**
    * Parse errors are rethrown by the handler, so a malformed description raises SAXException to
    * the caller.
    */
   private void parseDescription(byte[] data) throws ParserConfigurationException, SAXException, IOException {
      if(DlnaLog.DEBUG) {
         DlnaLog.debug("DLNADevice", new String(data));
      }

      ByteArrayInputStream stream = new ByteArrayInputStream(data);
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // The description comes from the network; do not resolve external entities
      try {
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception e) {
         ;
      }
      SAXParser sp = spf.newSAXParser();
      sp.parse(stream, this.handler);
   }

   public String getLocation() {
      return this.location;
   }

   /**
    * The trimmed location also serves as the base URL until a URLBase element in the description
    * replaces it.
    */
   private void setLocation(String location) {
      this.location = location.trim();
      this.baseUrl = this.location;
   }

   public List<ServiceEntry> getServices() {
      return this.services;
   }

   /**
    * Returns the first service whose type matches exactly. It returns null for an empty type or
    * when no service matches.
    */
   public ServiceEntry getServiceByType(String type) {
      if(TextUtil.isEmpty((CharSequence)type)) {
         return null;
      } else {
         List lst = this.getServices();

         for(int i = 0; i < lst.size(); ++i) {
            ServiceEntry is = (ServiceEntry)lst.get(i);
            if(type.equals(is.getServiceType())) {
               return is;
            }
         }

         return null;
      }
   }

   /**
    * Any failure in fetching, parsing or resolving gives null instead of a device. lastUpdated is
    * set only for devices that succeed.
    */
   public static DlnaDevice fromLocation(String location) {
      DlnaDevice device = new DlnaDevice();
      device.setLocation(location);

      try {
         device.fetchDescription();
      } catch (Exception e) {
         return null;
      }

      device.lastUpdated = System.currentTimeMillis();
      return device;
   }

   /**
    * Hashes the location only, matching equals. The location is always set, because fromLocation
    * is the only way to create a device.
    */
   @Override
   public int hashCode() {
      return this.location.hashCode();
   }

   /**
    * True only for the same object, or for another DlnaDevice with an equal location whose
    * location and deviceType are both non-empty.
    */
   @Override
   public boolean equals(Object obj) {
      if(obj == null) {
         return false;
      } else if(this == obj) {
         return true;
      } else if(obj instanceof DlnaDevice) {
         DlnaDevice temp = (DlnaDevice)obj;
         if(TextUtil.isEmpty((CharSequence)temp.getLocation())) {
            return false;
         } else if(TextUtil.isEmpty((CharSequence)temp.getDeviceType())) {
            return false;
         } else {
            return temp.getLocation().equals(this.getLocation());
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean isExpired() {
      // Uses whole seconds elapsed. maxAge stays 0 until a cache header is applied, so before that
      // the device counts as expired once a full second has passed.
      return (System.currentTimeMillis() - this.lastUpdated) / 1000L > (long)this.maxAge;
   }

   @Override
   public int getTimeToLive() {
      return this.getRemainingAge();
   }

   /**
    * Resets the age clock on every call. The max age changes only when the header is non-empty.
    */
   @Override
   public void updateFromHeaders(String cacheHeader) {
      this.lastUpdated = System.currentTimeMillis();
      if(!TextUtil.isEmpty((CharSequence)cacheHeader)) {
         this.setCacheControl(cacheHeader);
      }

   }

   /**
    * Opens a TCP connection to the host and port of the base URL with a 5000 ms timeout, then
    * closes it. When the URL has no port, the scheme's default is used, for example 80 for http.
    * Any failure gives false.
    */
   @Override
   public boolean isDeviceCanAccess() {
      boolean sucess = true;

      URL url;
      try {
         url = new URL(this.getBaseUrl());
      } catch (MalformedURLException e) {
         if(DebugLog.isDebugEnabled) {
            DebugLog.debug("DLNADevice", "isDeviceCanAccess:URLException");
         }

         return false;
      }

      String host = url.getHost();
      int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
      Socket socket = null;

      try {
         InetSocketAddress address = new InetSocketAddress(host, port);
         socket = new Socket();
         socket.connect(address, 5000);
      } catch (UnknownHostException e) {
         if(DebugLog.isDebugEnabled) {
            DebugLog.warn("DLNA", "isDeviceCanAccess UnknownHostException ");
         }

         sucess = false;
      } catch (IOException e) {
         if(DebugLog.isDebugEnabled) {
            DebugLog.warn("DLNA", "isDeviceCanAccess IOException ");
         }

         sucess = false;
      } finally {
         if(socket != null) {
            try {
               socket.close();
            } catch (IOException e) {
               ;
            }
         }

      }

      if(!sucess && DebugLog.isDebugEnabled) {
         DebugLog.debug("DLNA", "isDeviceCanAccess false");
      }

      return sucess;
   }

   /**
    * elementPath holds the names of the open elements from the root down. Index 1 is the child of
    * the root, such as device. Index 2 is a list such as iconList, and index 3 is one entry in it.
    */
   class DeviceXmlHandler extends DefaultHandler {
      ArrayList<String> elementPath = new ArrayList();
      StringBuffer textBuffer = new StringBuffer();

      @Override
      public void startDocument() throws SAXException {
         this.elementPath.clear();
      }

      @Override
      public void endDocument() throws SAXException {
      }

      @Override
      public void characters(char[] ch, int start, int length) throws SAXException {
         // Each text chunk is appended as is. The buffer is trimmed and emptied at every end tag.
         this.textBuffer.append(ch, start, length);
      }

      @Override
      public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
         if(!TextUtil.isEmpty((CharSequence)name)) {
            localName = name;
         }

         // An icon or service entry is appended when its element opens, so the field elements
         // closing at depth 4 can fill the newest entry.
         if(this.elementPath.size() == 3) {
            String parent = (String)this.elementPath.get(1);
            String elName = (String)this.elementPath.get(2);
            if("device".equals(parent)) {
               if("iconList".equals(elName) && "icon".equals(localName)) {
                  DlnaDevice.this.icons.add(new DeviceIcon());
               } else if("serviceList".equals(elName) && "service".equals(localName)) {
                  DlnaDevice.this.services.add(new ServiceEntry());
               }
            }
         }

         this.elementPath.add(localName);
      }

      @Override
      public void endElement(String uri, String localName, String name) throws SAXException {
         if(!TextUtil.isEmpty((CharSequence)name)) {
            localName = name;
         }

         // The trimmed text becomes the value of the element that is closing. Text is never
         // cleared at a start tag, so a parent's value is only the text after its last child.
         String text = this.textBuffer.toString().trim();
         this.textBuffer.setLength(0);
         this.textBuffer.append(text);

         // After the pop, the size tells the closing element's depth. For
         // root/device/serviceList/service/controlURL the size is 4, and for
         // root/device/friendlyName it is 2.
         this.elementPath.remove(this.elementPath.size() - 1);
         switch(this.elementPath.size()) {
         case 1:
            if("URLBase".equals(localName)) {
               DlnaDevice.this.baseUrl = this.textBuffer.toString();
            }
            break;
         case 2:
            if(!"device".equals(this.elementPath.get(1))) {
               break;
            }

            if("deviceType".equals(localName)) {
               DlnaDevice.this.deviceType = this.textBuffer.toString();
            } else if("friendlyName".equals(localName)) {
               DlnaDevice.this.friendlyName = this.textBuffer.toString();
            } else if("manufacturer".equals(localName)) {
               DlnaDevice.this.manufacturer = this.textBuffer.toString();
            } else if("manufacturerURL".equals(localName)) {
               DlnaDevice.this.manufacturerUrl = this.textBuffer.toString();
            } else if("modelDescription".equals(localName)) {
               DlnaDevice.this.modelDescription = this.textBuffer.toString();
            } else if("modelName".equals(localName)) {
               DlnaDevice.this.modelName = this.textBuffer.toString();
            } else if("modelNumber".equals(localName)) {
               DlnaDevice.this.modelNumber = this.textBuffer.toString();
            } else if("modelURL".equals(localName)) {
               DlnaDevice.this.modelUrl = this.textBuffer.toString();
            } else if("serialNumber".equals(localName)) {
               DlnaDevice.this.serialNumber = this.textBuffer.toString();
            } else if("UDN".equals(localName)) {
               DlnaDevice.this.udn = this.textBuffer.toString();
            } else if("UPC".equals(localName)) {
               DlnaDevice.this.upc = this.textBuffer.toString();
            } else {
               // The list containers close at depth 2 as well, and are skipped so they do not land
               // in extraFields.
               if("serviceList".equals(localName)) {
                  break;
               }

               if("iconList".equals(localName)) {
                  break;
               }

               if("presentationURL".equals(localName)) {
                  DlnaDevice.this.presentationUrl = this.textBuffer.toString();
               } else {
                  // Any other child of device, including nested containers such as deviceList, is
                  // stored here with the text that is left.
                  DlnaDevice.this.extraFields.put(localName, this.textBuffer.toString());
               }
            }
            break;
         case 4:
            String parent = (String)this.elementPath.get(1);
            String elName = (String)this.elementPath.get(2);
            String itemName = (String)this.elementPath.get(3);
            if("device".equals(parent)) {
               if("iconList".equals(elName) && "icon".equals(itemName)) {
                  // Relies on startElement having appended an icon when the enclosing icon element
                  // opened.
                  DeviceIcon icon = (DeviceIcon)DlnaDevice.this.icons.get(DlnaDevice.this.icons.size() - 1);
                  if("mimetype".equals(localName)) {
                     icon.setMimeType(this.textBuffer.toString());
                  } else if("width".equals(localName)) {
                     try {
                        icon.setWidth(Integer.parseInt(this.textBuffer.toString()));
                     } catch (Exception e) {
                        ;
                     }
                  } else if("height".equals(localName)) {
                     try {
                        icon.setHeight(Integer.parseInt(this.textBuffer.toString()));
                     } catch (Exception e) {
                        ;
                     }
                  } else if("depth".equals(localName)) {
                     icon.setDepth(this.textBuffer.toString());
                  } else if("url".equals(localName)) {
                     icon.setUrl(this.textBuffer.toString());
                  }
               } else if("serviceList".equals(elName)) {
                  ServiceEntry service = (ServiceEntry)DlnaDevice.this.services.get(DlnaDevice.this.services.size() - 1);
                  if("serviceType".equals(localName)) {
                     service.setServiceType(this.textBuffer.toString());
                  } else if("serviceId".equals(localName)) {
                     service.setServiceId(this.textBuffer.toString());
                  } else if("SCPDURL".equals(localName)) {
                     service.setScpdUrl(this.textBuffer.toString());
                  } else if("controlURL".equals(localName)) {
                     service.setControlUrl(this.textBuffer.toString());
                  } else if("eventSubURL".equals(localName)) {
                     service.setEventSubUrl(this.textBuffer.toString());
                  }
               }
            }
            break;
         default:
            break;
         }

         // Empties the buffer so the next element starts with no text, and trims its capacity.
         this.textBuffer = this.textBuffer.delete(0, this.textBuffer.length());
         this.textBuffer.trimToSize();
      }

      /**
       * Rethrowing stops the parse at the first error, so fromLocation returns null for the
       * device.
       */
      @Override
      public void error(SAXParseException e) throws SAXException {
         throw e;
      }

      @Override
      public void fatalError(SAXParseException e) throws SAXException {
         throw e;
      }
   }
}
