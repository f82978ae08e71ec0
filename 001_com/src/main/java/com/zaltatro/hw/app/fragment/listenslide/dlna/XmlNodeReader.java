package com.zaltatro.hw.app.fragment.listenslide.dlna;

import org.w3c.dom.Node;

/**
 * Reads the text of a DOM node of a UPnP description.
 */
public class XmlNodeReader {
    /** The trimmed text content of the node and its children; null for a null node or no text. */
    public static String readText(Node node) {
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        return text == null ? null : text.trim();
    }
}
