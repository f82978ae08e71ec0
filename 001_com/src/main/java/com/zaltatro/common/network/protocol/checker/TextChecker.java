package com.zaltatro.common.network.protocol.checker;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Accepts a non-empty body that decodes as UTF-8 text.
 */
public class TextChecker implements ResponseCheckerImpl {

    @Override
    public boolean check(byte[] data) {
        return decode(data) != null;
    }

    @Override
    public int getCheckType() {
        return TYPE_TEXT;
    }

    /**
     * The body as text, or null when it is empty or not valid UTF-8.
     */
    static String decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            CharBuffer chars = StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data));
            return chars.toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }
}
