package com.lordaren.fireeye.crash.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.ArrayList;

/**
 * The crashes of one request (cmd 830): the list at tag 0, carried in RequestPkg.sBuffer.
 */
public final class ExceptionUploadPackage extends JceStruct {

    /**
     * 异常列表
     */
    public ArrayList<ExceptionUpload> list = null;

    public ExceptionUploadPackage() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(list, 0);
    }

    static ArrayList<ExceptionUpload> cache_list = new ArrayList<>();

    static {
        cache_list.add(new ExceptionUpload());
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.list = (ArrayList<ExceptionUpload>) jceInputStream.read(cache_list, 0, true);
    }
}
