/*
 * For reports containing NoClassDefFoundError, appends the application class loader's pathList
 * field as text, together with the dex-loading flags from KGCommonApplication.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.crash.CrashBean;

import java.lang.reflect.Field;

public class ClassLoaderAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    /**
     * Reads pathList by reflection through PatchInfo.findField. Any exception is printed and an
     * empty string is returned, so the report simply lacks this part.
     */
    private String getDexPathList() {
        try {
            Field dexPathListField = null;
            dexPathListField = PatchInfo.findField(KGCommonApplication.getContext().getClassLoader(),
                    "pathList");
            Object dexPathList = dexPathListField.get(KGCommonApplication.getContext().getClassLoader());
            return dexPathList.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        if (crashBean.contains("NoClassDefFoundError")) {
            crashBean.append(getDexPathList());
            crashBean.append(" isRestore: " + KGCommonApplication.isRestore());
            crashBean.append(" isLoadDexFile: " + KGCommonApplication.isLoadDexFile + "\n");
            // The stored dex load result is added only when isLoadDexFile is false.
            if (!KGCommonApplication.isLoadDexFile) {
                crashBean.append(KGCommonApplication.mDexLoadResult + "\n");
            }
        }
    }
}
