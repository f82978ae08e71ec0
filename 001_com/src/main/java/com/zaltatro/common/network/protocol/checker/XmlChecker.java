package com.zaltatro.common.network.protocol.checker;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Accepts a body that parses as a well-formed XML document, or one that holds a JSON object or
 * array: nearly all the callbacks that name this checker (the song address parser among them)
 * read JSON answers.
 */
public class XmlChecker implements ResponseCheckerImpl {

    @Override
    public boolean check(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        if (new JsonChecker().check(data)) {
            return true;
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
