/*
 * Carries one attachment as a JCE struct: a one-byte type, a file name and a raw byte payload,
 * under tags 0 to 2, which writeTo and readFrom use in the same order. Type and name are always
 * written and read as required, while the payload is skipped on write when null and read as
 * optional.
 */
package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

public final class Attachment extends JceStruct implements Cloneable {

    /**
     * 附件类型
     */
    public byte type = 0;

    /**
     * 文件名
     */
    public String fileName = "";

    /**
     * 文件内容
     */
    public byte data[] = null;

    public Attachment() {
    }

    public Attachment(byte type, String fileName, byte[] data) {
        this.type = type;
        this.fileName = fileName;
        this.data = data;
    }


    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(type, 0);
        jceOutputStream.write(fileName, 1);
        if (null != data) {
            jceOutputStream.write(data, 2);
        }
    }

    @Override
    public void display(StringBuilder stringBuilder, int paramInt) {

    }

    static byte[] cache_data;

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.type = jceInputStream.read(this.type, 0, true);
        this.fileName = jceInputStream.readString(1, true);
        // The one-element template array is created on the first read, then kept in the static
        // field and shared by all instances.
        if (cache_data == null) {
            cache_data = new byte[1];
            cache_data[0] = 0;
        }
        this.data = jceInputStream.read(cache_data, 2, false);

    }
}
