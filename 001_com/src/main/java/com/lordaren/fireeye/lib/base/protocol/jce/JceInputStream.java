package com.lordaren.fireeye.lib.base.protocol.jce;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads fields written by JceOutputStream. Each read looks for its tag from the current position
 * on, skipping fields with lower tags; an absent optional field keeps the given default, an absent
 * required one throws.
 */
public class JceInputStream {
    private final ByteBuffer bs;
    private String encoding = "GBK";
    private int headType;
    private int headTag;

    public JceInputStream(byte[] bytes) {
        this.bs = ByteBuffer.wrap(bytes);
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    private int readHead(ByteBuffer buffer) {
        int b = buffer.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = buffer.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    private boolean skipToTag(int tag) {
        try {
            while (bs.hasRemaining()) {
                int len = readHead(bs.duplicate());
                if (headType == JceStruct.STRUCT_END || tag <= headTag) {
                    return tag == headTag && headType != JceStruct.STRUCT_END;
                }
                bs.position(bs.position() + len);
                skipField(headType);
            }
        } catch (BufferUnderflowException e) {
            return false;
        }
        return false;
    }

    private void skipToStructEnd() {
        do {
            readHead(bs);
            skipField(headType);
        } while (headType != JceStruct.STRUCT_END);
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    private void skipField(int type) {
        switch (type) {
            case JceStruct.BYTE: skip(1); break;
            case JceStruct.SHORT: skip(2); break;
            case JceStruct.INT: skip(4); break;
            case JceStruct.LONG: skip(8); break;
            case JceStruct.FLOAT: skip(4); break;
            case JceStruct.DOUBLE: skip(8); break;
            case JceStruct.STRING1: skip(bs.get() & 0xFF); break;
            case JceStruct.STRING4: skip(bs.getInt()); break;
            case JceStruct.MAP: {
                int size = read(0, 0, true);
                for (int i = 0; i < size * 2; i++) {
                    readHead(bs);
                    skipField(headType);
                }
                break;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                for (int i = 0; i < size; i++) {
                    readHead(bs);
                    skipField(headType);
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                readHead(bs);
                skip(read(0, 0, true));
                break;
            }
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END:
            case JceStruct.ZERO_TAG: break;
            default: throw new IllegalStateException("invalid type " + type);
        }
    }

    private boolean found(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            readHead(bs);
            return true;
        }
        if (isRequire) {
            throw new IllegalStateException("require field not exist, tag " + tag);
        }
        return false;
    }

    private long readNumber(long n, int tag, boolean isRequire) {
        if (!found(tag, isRequire)) {
            return n;
        }
        switch (headType) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return bs.get();
            case JceStruct.SHORT: return bs.getShort();
            case JceStruct.INT: return bs.getInt();
            case JceStruct.LONG: return bs.getLong();
            default: throw new IllegalStateException("type mismatch, tag " + tag + " type " + headType);
        }
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return readNumber(b ? 1 : 0, tag, isRequire) != 0;
    }

    public byte read(byte b, int tag, boolean isRequire) {
        return (byte) readNumber(b, tag, isRequire);
    }

    public short read(short n, int tag, boolean isRequire) {
        return (short) readNumber(n, tag, isRequire);
    }

    public int read(int n, int tag, boolean isRequire) {
        return (int) readNumber(n, tag, isRequire);
    }

    public long read(long n, int tag, boolean isRequire) {
        return readNumber(n, tag, isRequire);
    }

    public float read(float n, int tag, boolean isRequire) {
        if (!found(tag, isRequire)) {
            return n;
        }
        return headType == JceStruct.ZERO_TAG ? 0 : bs.getFloat();
    }

    public double read(double n, int tag, boolean isRequire) {
        if (!found(tag, isRequire)) {
            return n;
        }
        if (headType == JceStruct.ZERO_TAG) {
            return 0;
        }
        return headType == JceStruct.FLOAT ? bs.getFloat() : bs.getDouble();
    }

    public String readString(int tag, boolean isRequire) {
        if (!found(tag, isRequire)) {
            return null;
        }
        int len;
        if (headType == JceStruct.STRING1) {
            len = bs.get() & 0xFF;
        } else if (headType == JceStruct.STRING4) {
            len = bs.getInt();
        } else {
            throw new IllegalStateException("type mismatch, tag " + tag + " type " + headType);
        }
        byte[] bytes = new byte[len];
        bs.get(bytes);
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    public String read(String s, int tag, boolean isRequire) {
        String value = readString(tag, isRequire);
        return value == null ? s : value;
    }

    public byte[] read(byte[] bytes, int tag, boolean isRequire) {
        if (!found(tag, isRequire)) {
            return bytes;
        }
        if (headType == JceStruct.SIMPLE_LIST) {
            readHead(bs);
            byte[] result = new byte[read(0, 0, true)];
            bs.get(result);
            return result;
        }
        if (headType == JceStruct.LIST) {
            byte[] result = new byte[read(0, 0, true)];
            for (int i = 0; i < result.length; i++) {
                result[i] = read((byte) 0, 0, true);
            }
            return result;
        }
        throw new IllegalStateException("type mismatch, tag " + tag + " type " + headType);
    }

    public JceStruct read(JceStruct template, int tag, boolean isRequire) {
        if (!found(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.STRUCT_BEGIN) {
            throw new IllegalStateException("type mismatch, tag " + tag + " type " + headType);
        }
        JceStruct struct;
        try {
            struct = template.getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + template.getClass(), e);
        }
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }

    /** Reads a map, list or struct shaped like the template (a map or list holds one sample entry). */
    public Object read(Object template, int tag, boolean isRequire) {
        if (template instanceof Byte) {
            return read((byte) 0, tag, isRequire);
        } else if (template instanceof Boolean) {
            return read(false, tag, isRequire);
        } else if (template instanceof Short) {
            return read((short) 0, tag, isRequire);
        } else if (template instanceof Integer) {
            return read(0, tag, isRequire);
        } else if (template instanceof Long) {
            return read(0L, tag, isRequire);
        } else if (template instanceof Float) {
            return read(0f, tag, isRequire);
        } else if (template instanceof Double) {
            return read(0d, tag, isRequire);
        } else if (template instanceof String) {
            return readString(tag, isRequire);
        } else if (template instanceof byte[]) {
            return read((byte[]) null, tag, isRequire);
        } else if (template instanceof JceStruct) {
            return read((JceStruct) template, tag, isRequire);
        } else if (template instanceof Map) {
            return readMap((Map<?, ?>) template, tag, isRequire);
        } else if (template instanceof List) {
            return readList((List<?>) template, tag, isRequire);
        }
        throw new IllegalArgumentException("read object error: unsupport type " + (template == null ? "null" : template.getClass()));
    }

    private Map<Object, Object> readMap(Map<?, ?> template, int tag, boolean isRequire) {
        if (template.isEmpty() || !found(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.MAP) {
            throw new IllegalStateException("type mismatch, tag " + tag + " type " + headType);
        }
        Map.Entry<?, ?> sample = template.entrySet().iterator().next();
        int size = read(0, 0, true);
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            Object key = read(sample.getKey(), 0, true);
            Object value = read(sample.getValue(), 1, true);
            map.put(key, value);
        }
        return map;
    }

    private List<Object> readList(List<?> template, int tag, boolean isRequire) {
        if (template.isEmpty() || !found(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.LIST) {
            throw new IllegalStateException("type mismatch, tag " + tag + " type " + headType);
        }
        Object sample = template.get(0);
        int size = read(0, 0, true);
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(read(sample, 0, true));
        }
        return list;
    }
}
