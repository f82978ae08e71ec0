/*
 * Parses a DIDL-Lite byte array with the platform DOM parser. Each direct element child of the
 * root becomes a DidlContainer, DidlItem or DidlDescription, kept in lists in document order.
 * Deeper levels are handled by the recursive parse methods of those classes. Malformed input
 * surfaces from parse as SAXException or IOException.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.didl;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DidlParser {
    private ArrayList<DidlContainer> containers = new ArrayList<>();
    private ArrayList<DidlItem> items = new ArrayList<>();
    private ArrayList<DidlDescription> descriptions = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this parser's
     * result.
     */
    public ArrayList<DidlContainer> getContainers() {
        return this.containers;
    }

    public ArrayList<DidlItem> getItems() {
        return this.items;
    }

    public static DidlParser parse(byte[] bytes) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // DIDL-Lite needs no DOCTYPE; refuse it so no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the platform parser does not offer this feature
        }
        // Only the children of the root element are walked here. Names are compared as written, so
        // an element with another name or prefix is ignored.
        NodeList childNodes = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement().getChildNodes();
        DidlParser didlParser = new DidlParser();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            // Only element nodes are handled; text and comments between them are skipped.
            if (item.getNodeType() == 1) {
                String nodeName = item.getNodeName();
                Log.d("DIDL-Parse", "parseXML name : " + nodeName);
                if ("container".equals(nodeName)) {
                    DidlContainer didlContainer = new DidlContainer();
                    didlContainer.parse(item);
                    didlParser.containers.add(didlContainer);
                } else if ("item".equals(nodeName)) {
                    DidlItem didlItem = new DidlItem();
                    didlItem.parse(item);
                    didlParser.items.add(didlItem);
                } else if ("desc".equals(nodeName)) {
                    DidlDescription didlDescription = new DidlDescription();
                    didlDescription.parse(item);
                    didlParser.descriptions.add(didlDescription);
                }
            }
        }
        return didlParser;
    }
}
