package com.zaltatro.hw.app.fragment.listenslide.dlna.didl;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One DIDL-Lite res element: its text is the URL, its attributes the duration ("H:MM:SS.fff"),
 * bitrate (bytes per second, as the server gives it) and bitsPerSample. A number that does not
 * parse stays 0.
 */
public class DidlResource {
    public String url = "";
    public String duration = "";
    public int bitrate = 0;
    public int bitDepth = 0;

    public void parse(Node node) {
        String text = node.getTextContent();
        this.url = text == null ? "" : text.trim();
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node item = attributes.item(i);
            String value = item.getNodeValue() == null ? "" : item.getNodeValue().trim();
            if ("duration".equals(item.getNodeName())) {
                this.duration = value;
            } else if ("bitrate".equals(item.getNodeName())) {
                this.bitrate = parseInt(value);
            } else if ("bitsPerSample".equals(item.getNodeName())) {
                this.bitDepth = parseInt(value);
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
