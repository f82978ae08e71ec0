package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

/**
 * An app or plug-in named in a report: the crash module lists the plug-ins of a crash with it
 * (ExceptionUpload.plugins), and a PerformanceUpload may carry one at tag 12.
 */
public final class AppInfo extends JceStruct {

    /**
     * 名称
     */
    public String name = "";

    /**
     * UUID
     */
    public String UUID = "";

    /**
     * 版本
     */
    public String ver = "";

    public AppInfo() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (null != name) {
            jceOutputStream.write(name, 0);
        }
        if (null != UUID) {
            jceOutputStream.write(UUID, 1);
        }
        if (null != ver) {
            jceOutputStream.write(ver, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.name = jceInputStream.readString(0, false);
        this.UUID = jceInputStream.readString(1, false);
        this.ver = jceInputStream.readString(2, false);
    }
}
