/*
 * Pulls remote configuration in pages. fetch asks the subclass's fetchEntity for one response per
 * round, decodes each non-empty profile with decrypt, and follows the returned cursor for as long
 * as needNextTime is set. It returns the profiles, in order, together with the last cursor as one
 * ConfigResult.
 */
package com.zaltatro.common.config.update;

import android.text.TextUtils;

import com.jcraft.jzlib.DataZipUtil;

import com.zaltatro.common.config.util.Base64Codec;

import sdkinit.SdkInitializer2;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkMark;

@SdkMark(code = 618)
public abstract class ConfigFetcher {

    static {
        SdkInitializer2.init();
    }

    /**
     * Supplies one response for the given cursor. callTimes counts rounds from 1 within a single
     * fetch, and returning null aborts it.
     */
    protected abstract ConfigUpdateEntity fetchEntity(int i, boolean isFirstRequest, int callTimes);

    public ConfigResult fetch(int cursorId, boolean isFirstRequest) {
        List<String> profiles = new ArrayList<>();
        boolean needNextTime;
        int callTimes = 0;
        do {
            callTimes++;
            ConfigUpdateEntity updateEntity = fetchEntity(cursorId, isFirstRequest, callTimes);
            // A failed round discards every profile already gathered in this fetch.
            if (updateEntity == null) {
                return null;
            }
            // An empty profile ends the loop and keeps the cursor as it was before this round.
            if (TextUtils.isEmpty(updateEntity.data.profile)) {
                needNextTime = false;
            } else {
                profiles.add(decrypt(updateEntity.data.profile));
                needNextTime = updateEntity.data.needNextTime;
                cursorId = updateEntity.data.cursorId;
            }
        } while (needNextTime);
        return new ConfigResult(cursorId, profiles);
    }

    // Swaps the 1st/2nd and 3rd/4th quarters back, then Base64-decodes and unzips.
    protected String decrypt(String crypto) {
        byte[] cryptos = crypto.getBytes();
        // len is the length divided by 4, rounded down. With 10 bytes, len is 2: bytes 0-1 trade
        // places with 2-3, bytes 4-5 with 6-7, and the trailing 8-9 stay put.
        int len = cryptos.length / 4;
        for (int i = 0; i < len; i++) {
            int i2 = i + len;
            byte temp = cryptos[i];
            cryptos[i] = cryptos[i2];
            cryptos[i2] = temp;
        }
        for (int i3 = len * 2; i3 < len * 3; i3++) {
            int i4 = i3 + len;
            byte temp2 = cryptos[i3];
            cryptos[i3] = cryptos[i4];
            cryptos[i4] = temp2;
        }
        return new String(DataZipUtil.unZip(Base64Codec.decode(new String(cryptos))));
    }
}
