package com.zaltatro.common.datacollect.senter;

import com.zaltatro.common.datacollect.helper.ByteConverter;

/**
 * One section of a data-collection packet: the kind of records it holds (10010 pages, 10011
 * clicks, ... 10017 file operations), their serialized list and how many records that list holds.
 * CsccPacketBuilder puts the sections after the packet header.
 */
public class CsccEntity {

    private final int type;
    private final byte[] data;
    private final int count;

    public CsccEntity(int type, byte[] data, int count) {
        this.type = type;
        this.data = data;
        this.count = count;
    }

    /** The section as sent: type, record count and data length (4 bytes each), then the data; null without data. */
    public byte[] toBytes() {
        if (data == null) {
            return null;
        }
        byte[] bytes = new byte[0];
        bytes = ByteConverter.appendInt(bytes, type);
        bytes = ByteConverter.appendInt(bytes, count);
        bytes = ByteConverter.appendInt(bytes, data.length);
        return ByteConverter.appendBytes(bytes, data);
    }
}
