package com.zaltatro.hw.app.fragment.listenslide.dlna.didl;

import org.w3c.dom.Node;

/**
 * Always holds empty key and value, because parse reads nothing from the node.
 */
public class DidlDescription {
    public String key = "";
    public String value = "";

    public void parse(Node node) { //NOP
        return;
    }
}
