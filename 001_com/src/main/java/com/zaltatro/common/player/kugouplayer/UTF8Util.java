package com.zaltatro.common.player.kugouplayer;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Tells whether tag bytes read by the native probe are UTF-8, so that callers can fall back to GBK.
 */
public class UTF8Util {

    /**
     * True when every non-null array decodes as strict UTF-8; null arrays are skipped.
     */
    public static boolean isAllValidUTF8(byte[]... arrays) {
        if (arrays == null) {
            return true;
        }
        for (byte[] bytes : arrays) {
            if (bytes != null && !isValidUTF8(bytes)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidUTF8(byte[] bytes) {
        try {
            Charset.forName("UTF-8").newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
