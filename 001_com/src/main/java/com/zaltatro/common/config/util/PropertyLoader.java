/*
 * Parses properties-format text into a map from key strings to value strings, one char at a time.
 * The mode variable drives a state machine for escapes, Unicode sequences and continued lines.
 * Kept chars go into a growing buffer, where keyLength marks the end of the key. Every line end,
 * and the end of input, turns the buffer into an entry, and a repeated key keeps its last value.
 */
package com.zaltatro.common.config.util;

import sdkinit.SdkInitializer2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import sdk.SdkMark;

@SdkMark(code = 618)
public class PropertyLoader {

    static {
        SdkInitializer2.init();
    }

    /**
     * Static and synchronized, so all calls run one at a time.
     */
    public static synchronized HashMap<Object, Object> load(Reader reader) throws IOException {
        HashMap<Object, Object> props = new HashMap<>();
        if (reader == null) {
            throw new NullPointerException("in == null");
        }
        char[] characters = new char[40];
        BufferedReader bufferedReader = new BufferedReader(reader);
        int length = 0;
        // mode: 0 none, 1 after backslash, 2 unicode escape, 3 after escaped '\r',
        // 4 key finished by whitespace, 5 skipping leading whitespace of a continued line
        int mode = 0;
        int count = 0;
        // Stays -1 while no split point is known. After that, the first keyLength buffered chars
        // are the key and the rest are the value.
        int keyLength = -1;
        int hexVal = 0;
        // Leading whitespace leaves this true, so an indented '#' or '!' still starts a comment.
        boolean firstCharOnLine = true;
        while (true) {
            int r = bufferedReader.read();
            if (r == -1) {
                // Input that ends inside a backslash-u escape is rejected.
                if (mode == 2 && count <= 4) {
                    throw new IllegalArgumentException("Invalid Unicode sequence: expected format \\uxxxx");
                }
                // A last line with no separator, such as 'flag', gives key 'flag' with an empty
                // value.
                if (keyLength == -1 && length > 0) {
                    keyLength = length;
                }
                if (keyLength >= 0) {
                    String temp = new String(characters, 0, length);
                    String key = temp.substring(0, keyLength);
                    String value = temp.substring(keyLength);
                    // A backslash just before the end leaves mode at 1, and the value then gets a
                    // trailing NUL char.
                    props.put(key, mode == 1 ? value + "\0" : value);
                }
                return props;
            }
            char c = (char) r;
            if (length == characters.length) {
                char[] buf = new char[characters.length * 2];
                System.arraycopy(characters, 0, buf, 0, length);
                characters = buf;
            }
            // The fourth hex digit completes the char; a non-hex char before that throws.
            if (mode == 2) {
                int digit = Character.digit(c, 16);
                if (digit >= 0) {
                    hexVal = (hexVal << 4) + digit;
                    if (++count < 4) {
                        continue;
                    }
                } else if (count <= 4) {
                    throw new IllegalArgumentException("Invalid Unicode sequence: illegal character");
                }
                characters[length++] = (char) hexVal;
                mode = 0;
                if (c != '\n') {
                    continue;
                }
            }
            // After a backslash, b, f, n, r and t become control chars, u opens a Unicode escape,
            // and a line break continues the line. Any other char, such as '=' or a space, is kept
            // literally.
            if (mode == 1) {
                switch (c) {
                    case '\n':
                        mode = 5;
                        continue;
                    case '\r':
                        // Waits in mode 3 so that a line feed right after it, from a CRLF pair,
                        // counts as the same continuation.
                        mode = 3;
                        continue;
                    case 'b':
                        c = '\b';
                        break;
                    case 'f':
                        c = '\f';
                        break;
                    case 'n':
                        c = '\n';
                        break;
                    case 'r':
                        c = '\r';
                        break;
                    case 't':
                        c = '\t';
                        break;
                    case 'u':
                        mode = 2;
                        count = 0;
                        hexVal = 0;
                        continue;
                    default:
                        break;
                }
                mode = 0;
            } else {
                switch (c) {
                    case '!':
                    case '#':
                        // The skip consumes the line-end char and leaves firstCharOnLine true for
                        // the next line.
                        if (firstCharOnLine) {
                            // skip the comment up to the end of the line
                            char skipped;
                            do {
                                int r2 = bufferedReader.read();
                                if (r2 == -1) {
                                    break;
                                }
                                skipped = (char) r2;
                            } while (skipped != '\r' && skipped != '\n');
                            continue;
                        }
                        break;
                    case '\n':
                        if (mode == 3) {
                            mode = 5;
                            continue;
                        }
                        // fall through
                    case '\r':
                        // Blank lines add nothing, but a line holding only '=' still gives an
                        // entry with an empty key and an empty value.
                        if (length > 0 || length == 0 && keyLength == 0) {
                            if (keyLength == -1) {
                                keyLength = length;
                            }
                            String temp = new String(characters, 0, length);
                            props.put(temp.substring(0, keyLength), temp.substring(keyLength));
                        }
                        length = 0;
                        mode = 0;
                        keyLength = -1;
                        firstCharOnLine = true;
                        continue;
                    case '\\':
                        if (mode == 4) {
                            keyLength = length;
                        }
                        mode = 1;
                        continue;
                    case ':':
                    case '=':
                        // Only the first unescaped '=' or ':' splits; later ones stay in the
                        // value.
                        if (keyLength == -1) {
                            keyLength = length;
                            mode = 0;
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                if (Character.isWhitespace(c)) {
                    if (mode == 3) {
                        mode = 5;
                    }
                    // Drops leading whitespace, whitespace after the split point, and the indent
                    // of a continued line.
                    if (length == 0 || length == keyLength || mode == 5) {
                        continue;
                    }
                    // Whitespace inside the key ends it, so 'a b=c' gives key 'a' and value 'b=c'.
                    if (keyLength == -1) {
                        mode = 4;
                        continue;
                    }
                }
                if (mode == 5 || mode == 3) {
                    mode = 0;
                }
            }
            // Whitespace ended the key, so this first kept char opens the value.
            if (mode == 4) {
                keyLength = length;
                mode = 0;
            }
            characters[length++] = c;
            firstCharOnLine = false;
        }
    }
}
