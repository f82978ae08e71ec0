/*
 * Static helpers for the transfer module. One builds a PcTransferController by reflection from a
 * class named by string. The other two delete transfer records through DownloadTaskDao and return
 * its int result.
 */
package com.zaltatro.common.module.mediatransfer;

import android.content.Context;

import com.zaltatro.framework.database.DownloadTaskDao;

import java.lang.reflect.Constructor;

public class PcTransferUtils {
    public static PcTransferController createPcTransferManager(Context context) {
        try {
            Class<?> transfer = Class.forName("com.zaltatro.android.mediatransfer.pctransfer.PcTransferManager");
            Class<?>[] classes = {Context.class};
            Constructor<?> con = transfer.getDeclaredConstructor(classes);
            con.setAccessible(true);
            // Any missing class, missing Context constructor, constructor failure or failed cast
            // is caught and yields null, so callers must check the result.
            return (PcTransferController) con.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int deleteTransferRange(long from, long until) {
        return DownloadTaskDao.deleteByIdentity(from, until, 0);
    }

    public static int deleteTransfers(long[] ids) {
        return DownloadTaskDao.deleteByFileIds(ids);
    }
}
