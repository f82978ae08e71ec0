package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.ArrayList;

/**
 * The perf reports of one request (cmd 515): the list at tag 0, carried in PerfRequestPkg.sBuffer.
 */
public final class PerformanceUploadPackage extends JceStruct {

    /**
     * 性能数据列表
     */
    public ArrayList<PerformanceUpload> list = null;

    public PerformanceUploadPackage() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(list, 0);
    }

    /**
     * Prototype for read: the one entry gives the reader the element type of tag 0.
     */
    static ArrayList<PerformanceUpload> cache_list = new ArrayList<>();

    static {
        cache_list.add(new PerformanceUpload());
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.list = (ArrayList<PerformanceUpload>) jceInputStream.read(cache_list, 0, true);
    }
}
