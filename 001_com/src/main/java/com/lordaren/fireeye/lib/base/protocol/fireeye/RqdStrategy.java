package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

/**
 * The server's strategy, sent in the sBuffer of a cmd 511 answer to a UV report when the config
 * is newer than the client's strategylastUpdateTime: where the plugins' config file lies and when
 * it changed. ConfigManager.updateConfig takes it in.
 */
public final class RqdStrategy extends JceStruct {

    /**
     * 插件配置文件地址
     */
    public String url = "";

    /**
     * 配置更新时间
     */
    public long strategylastUpdateTime = 0;

    public RqdStrategy() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(url, 0);
        jceOutputStream.write(strategylastUpdateTime, 1);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.url = jceInputStream.readString(0, true);
        this.strategylastUpdateTime = jceInputStream.read(this.strategylastUpdateTime, 1, true);
    }
}
