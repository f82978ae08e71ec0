/*
 * Builds the binary upload packet: a header identifying the device, user, cached version, client
 * version and a signature, followed by the serialized bytes of each entity. buildPacket writes the
 * header first and then appends each entity's output in list order. buildHeader reads its values
 * from shared singletons and appends fixed-width fields one after another through ByteConverter.
 */
package com.zaltatro.common.datacollect.senter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.cache.CacheStore;
import com.zaltatro.common.datacollect.helper.ByteConverter;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import net.jaltador.small.Small;

/**
 * CSCC协议体打包类
 */
public class CsccPacketBuilder {
    /**
     * Returns null for a null list; an empty list still yields the header alone, and entities
     * whose toBytes returns null are skipped without leaving a gap.
     */
    public static byte[] buildPacket(List<CsccEntity> entities) {
        if (entities == null) {
            return null;
        }
        byte[] heard = buildHeader();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(heard);
            for (int i = 0; i < entities.size(); i++) {
                CsccEntity entity = entities.get(i);
                byte[] data = entity.toBytes();
                if (data != null) {
                    baos.write(data);
                }
            }
        } catch (IOException e) {
            // On an IOException the bytes written so far are still returned rather than null.
            e.printStackTrace();
        }
        return baos.toByteArray();
    }


    private static byte[] buildHeader() {
        long deviceId = DeviceIdHelper.getInstance().getDeviceId();
        long uid = CommonSettingPrefs.getInstance().getUserId();
        int version = CacheStore.getInstance().getVersion();
        // parseShort throws NumberFormatException when the client version text is not a decimal
        // within the short range.
        Short clientVer = Short.parseShort(DisplayUtils.getClientVersion(KGCommonApplication.getContext()));

        byte[] key = Small.buildSignature();
        // The length field holds the signature length plus 22, so a 16-byte signature gives 38.
        short len = (short) (key.length + 22);
        byte[] data = new byte[0];
        // Field order is fixed and each append returns the grown array, which must be reassigned
        // to data.
        data = ByteConverter.appendShort(data, len); //第一个字段为长度
        data = ByteConverter.appendByte(data, (byte) 6);
        data = ByteConverter.appendLong(data, deviceId);
        data = ByteConverter.appendLong(data, uid);
        data = ByteConverter.appendShort(data, (short) 1005);
        data = ByteConverter.appendInt(data, version);
        data = ByteConverter.appendShort(data, clientVer.shortValue());
        data = ByteConverter.appendByte(data, (byte) key.length);
        data = ByteConverter.appendBytes(data, key);
        DebugLog.debug("siganid", "heard length:" + data.length);
        return data;
    }
}
