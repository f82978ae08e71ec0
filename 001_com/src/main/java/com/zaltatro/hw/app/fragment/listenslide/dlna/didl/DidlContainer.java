/*
 * Builds a container node from a DIDL-Lite DOM element. Its attributes fill the identity and flag
 * fields. Its element children either fill the text fields or become nested DidlResource,
 * DidlDescription, DidlContainer and DidlItem objects. Nested containers parse themselves the same
 * way, so one call on the top element walks the whole subtree depth first. Each parsed child is
 * kept, in document order, in the list for its kind.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.didl;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DidlContainer {
    private ArrayList<DidlContainer> childContainers = new ArrayList<>();
    private ArrayList<DidlItem> items = new ArrayList<>();
    private ArrayList<DidlDescription> descriptions = new ArrayList<>();
    private ArrayList<DidlResource> resources = new ArrayList<>();
    public String objectId = "";
    public String parentId = "";
    public boolean restricted = false;
    public boolean neverPlayable = false;
    public String title = "";
    public String creator = "";
    public String upnpClass = "";
    public boolean searchable = false;
    /**
     * Stays -1 when the element has no childCount attribute, which separates "not reported" from a
     * real count of 0. childContainerCount follows the same rule.
     */
    public int childCount = -1;
    public int childContainerCount = -1;
    public boolean flagUnused = false;

    public void parse(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node item = attributes.item(i);
            if ("id".equals(item.getNodeName())) {
                this.objectId = item.getNodeValue();
            } else if ("parentID".equals(item.getNodeName())) {
                this.parentId = item.getNodeValue();
            } else if ("restricted".equals(item.getNodeName())) {
                // A flag becomes true only for the trimmed text "1". Any other text, such as
                // "true" or "0", leaves the default false. The same rule holds for neverPlayable
                // and searchable.
                if (item.getNodeValue().trim().equals("1")) {
                    this.restricted = true;
                }
            } else if ("neverPlayable".equals(item.getNodeName())) {
                if (item.getNodeValue().trim().equals("1")) {
                    this.neverPlayable = true;
                }
            } else if ("searchable".equals(item.getNodeName())) {
                if (item.getNodeValue().trim().equals("1")) {
                    this.searchable = true;
                }
            } else if ("childCount".equals(item.getNodeName())) {
                // A non-numeric count makes Integer.parseInt throw NumberFormatException. That
                // stops parse part way through and propagates to the caller, leaving the fields
                // filled so far.
                this.childCount = Integer.parseInt(item.getNodeValue().trim());
            } else if ("childContainerCount".equals(item.getNodeName())) {
                this.childContainerCount = Integer.parseInt(item.getNodeValue().trim());
            }
        }
        NodeList childNodes = node.getChildNodes();
        for (int i2 = 0; i2 < childNodes.getLength(); i2++) {
            Node item2 = childNodes.item(i2);
            // Type 1 is Node.ELEMENT_NODE, so whitespace text and comments between elements are
            // skipped.
            if (item2.getNodeType() == 1) {
                // Names are matched exactly as written, prefix included. A repeated dc:title,
                // dc:creator or upnp:class keeps the last value seen.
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
                } else if ("desc".equals(item2.getNodeName())) {
                    DidlDescription didlDescription = new DidlDescription();
                    didlDescription.parse(item2);
                    this.descriptions.add(didlDescription);
                } else if ("container".equals(item2.getNodeName())) {
                    // This recursion handles containers nested at any depth.
                    DidlContainer didlContainer = new DidlContainer();
                    didlContainer.parse(item2);
                    this.childContainers.add(didlContainer);
                } else if ("item".equals(item2.getNodeName())) {
                    DidlItem didlItem = new DidlItem();
                    didlItem.parse(item2);
                    this.items.add(didlItem);
                }
            }
        }
    }
}
