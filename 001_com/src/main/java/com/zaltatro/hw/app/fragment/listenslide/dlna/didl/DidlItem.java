/*
 * Builds a playable item from a DIDL-Lite DOM element. Attributes give identity and flags, and dc
 * and upnp child elements give the metadata text. Each res element is parsed and added, then
 * selectResource recomputes url, extension, bitrate, durationMs and quality from the resources
 * seen so far. Selection prefers a resource whose URL host DlnaHostMatcher matches against this
 * device's first non-loopback IPv4 address, and otherwise takes the first resource. After every
 * child element an artist fallback runs, so the artist can come from the title or the creator when
 * none is given.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.didl;

import android.util.Log;

import com.zaltatro.hw.app.fragment.listenslide.dlna.DlnaHostMatcher;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.conn.util.InetAddressUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DidlItem {
    public String resourceTag;
    public long sizeBytes;
    private ArrayList<DidlDescription> descriptions = new ArrayList<>();
    private ArrayList<DidlResource> resources = new ArrayList<>();
    public String objectId = "";
    public String parentId = "";
    public boolean restricted = false;
    public boolean neverPlayable = false;
    public String title = "";
    public String creator = "";
    public String upnpClass = "";
    public String subtitle = "";
    public boolean flagUnused = false;
    public String extension = "";
    public String genre = "";
    public String album = "";
    public String artist = "";
    public long durationMs = 0;
    public int bitrate = 0;
    public int quality = 0;
    public String url = "";
    public String coverUrl = "";

    public void parse(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node item = attributes.item(i);
            if ("id".equals(item.getNodeName())) {
                this.objectId = item.getNodeValue();
            } else if ("parentID".equals(item.getNodeName())) {
                this.parentId = item.getNodeValue();
            } else if ("restricted".equals(item.getNodeName())) {
                // Unlike DidlContainer, the value is not trimmed here, so " 1" leaves the flag
                // false.
                if (item.getNodeValue().equals("1")) {
                    this.restricted = true;
                }
            } else if ("neverPlayable".equals(item.getNodeName()) && item.getNodeValue().equals("1")) {
                this.neverPlayable = true;
            }
        }
        NodeList childNodes = node.getChildNodes();
        for (int i2 = 0; i2 < childNodes.getLength(); i2++) {
            Node item2 = childNodes.item(i2);
            if (item2.getNodeType() == 1) {
                if ("dc:title".equals(item2.getNodeName())) {
                    this.title = item2.getTextContent();
                } else if ("dc:creator".equals(item2.getNodeName())) {
                    this.creator = item2.getTextContent();
                } else if ("upnp:class".equals(item2.getNodeName())) {
                    this.upnpClass = item2.getTextContent();
                } else if ("res".equals(item2.getNodeName())) {
                    DidlResource didlResource = new DidlResource();
                    didlResource.parse(item2);
                    this.resources.add(didlResource);
                    // Runs after every res, so the derived fields reflect all resources only once
                    // the last res has been read. The returned resource is not kept. The list is
                    // never empty here because the add comes first.
                    selectResource(this.resources);
                } else if ("desc".equals(item2.getNodeName())) {
                    DidlDescription didlDescription = new DidlDescription();
                    didlDescription.parse(item2);
                    this.descriptions.add(didlDescription);
                }
                // This text can be replaced by an extension taken from a later res URL, and it
                // replaces one taken from an earlier res. Document order decides which value wins.
                if ("upnp:extension".equals(item2.getNodeName())) {
                    this.extension = item2.getTextContent();
                }
                if ("upnp:albumArtURI".equals(item2.getNodeName())) {
                    this.coverUrl = item2.getTextContent();
                }
                if ("upnp:genre".equals(item2.getNodeName())) {
                    this.genre = item2.getTextContent();
                }
                if ("upnp:album".equals(item2.getNodeName())) {
                    this.album = item2.getTextContent();
                }
                if ("upnp:artist".equals(item2.getNodeName())) {
                    this.artist = item2.getTextContent();
                }
                // Checked after each element, so a title of "Artist - Song" sets artist to
                // "Artist" even before upnp:artist appears. A later upnp:artist overwrites it, and
                // a value of "unknown" in any letter case triggers the fallback again. When the
                // title has no " - ", a non-empty creator is used instead.
                if (StringUtils.isEmpty((CharSequence) this.artist) || this.artist.toLowerCase().equals("unknown")) {
                    if (!StringUtils.isEmpty((CharSequence) this.title) && this.title.contains(" - ")) {
                        this.artist = this.title.split(" - ")[0];
                    } else if (!StringUtils.isEmpty((CharSequence) this.creator)) {
                        this.artist = this.creator;
                    }
                }
            }
        }
    }

    /**
     * A single resource is taken directly. With several, the first whose URL host matches the
     * local address wins, a URL that fails to parse is skipped, and the first entry is the
     * fallback.
     */
    private DidlResource selectResource(ArrayList<DidlResource> list) {
        String localIpAddress = localIpAddress();
        DidlResource didlResource = null;
        if (list.size() == 1) {
            didlResource = list.get(0);
        } else if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                DidlResource didlResource2 = list.get(i);
                try {
                    if (DlnaHostMatcher.matches(localIpAddress, new URI(didlResource2.url).getHost())) {
                        didlResource = didlResource2;
                        break;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (didlResource == null) {
                didlResource = list.get(0);
            }
        }
        this.url = didlResource.url;
        // Only a non-empty URL changes extension, so an earlier value survives an empty URL.
        if (!StringUtils.isEmpty((CharSequence) this.url)) {
            String path = this.url;
            if (path.contains("?")) {
                path = path.split("\\?")[0];
            }
            path = path.substring(path.lastIndexOf('/') + 1);
            String[] split = path.split("\\.");
            this.extension = split.length > 1 ? split[split.length - 1] : "";
        }
        this.bitrate = didlResource.bitrate;
        this.durationMs = parseDuration(didlResource.duration);
        // ViperUtils.resolveBitRate takes the resource bit depth, the bitrate and the parsed
        // duration, so bitrate and durationMs must be set before this call.
        this.quality = ViperUtils.resolveBitRate(didlResource.bitDepth, this.bitrate, this.durationMs);
        return didlResource;
    }

    /**
     * Scans interfaces and their addresses in enumeration order and returns the first non-loopback
     * IPv4 address as text. Returns null when there is none or when listing the interfaces throws
     * SocketException.
     */
    private String localIpAddress() {
        try {
            Iterator it = Collections.list(NetworkMonitor.getNetworkInterfaces()).iterator();
            while (it.hasNext()) {
                Iterator it2 = Collections.list(NetworkMonitor.getInetAddresses((NetworkInterface) it.next())).iterator();
                while (it2.hasNext()) {
                    InetAddress inetAddress = (InetAddress) it2.next();
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(hostAddress)) {
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("", e.toString());
        }
        return null;
    }

    /**
     * Accepts H:MM:SS or M:SS with an optional fractional part, which is dropped. For example,
     * "0:03:25.500" gives 25*1000 + 3*60000 + 0 = 205000 ms. Any other field count, a null string
     * or a non-numeric field yields 0, because the exception is caught before duration is
     * assigned.
     */
    private long parseDuration(String str) {
        long duration = 0;
        try {
            String[] split = str.split(":");
            if (split.length == 3) {
                String seconds = split[2];
                if (StringUtils.isEmpty((CharSequence) seconds)) {
                    return 0;
                }
                if (seconds.contains(".")) {
                    seconds = seconds.split("\\.")[0];
                }
                // The sum is computed in int, so it holds only up to Integer.MAX_VALUE ms, about
                // 596 hours.
                duration = Long.parseLong(String.valueOf((Integer.parseInt(seconds) * 1000) + (Integer.parseInt(split[1]) * 60 * 1000) + (Integer.parseInt(split[0]) * 60 * 60 * 1000)));
            } else if (split.length == 2) {
                String seconds = split[1];
                if (StringUtils.isEmpty((CharSequence) seconds)) {
                    return 0;
                }
                if (seconds.contains(".")) {
                    seconds = seconds.split("\\.")[0];
                }
                duration = Long.parseLong(String.valueOf((Integer.parseInt(seconds) * 1000) + (Integer.parseInt(split[0]) * 60 * 1000)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }
}
