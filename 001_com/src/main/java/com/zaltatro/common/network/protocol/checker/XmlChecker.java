package com.zaltatro.common.network.protocol.checker;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Accepts a body that parses as a well-formed XML document.
 */
public class XmlChecker implements ResponseCheckerImpl {

    @Override
    public boolean check(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getCheckType() {
        return TYPE_XML;
    }
}
