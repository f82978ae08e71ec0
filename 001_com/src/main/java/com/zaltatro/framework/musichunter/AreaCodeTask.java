/*
 * Runnable that asks AreaCodeProtocol for area information and, only when the result's error code
 * is zero, stores the area code in Global.areaCode and persists it under the "area_code"
 * preference. Any exception is printed and swallowed.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;
import android.content.SharedPreferences;

class AreaCodeTask implements Runnable {
    final Context context;
    final SharedPreferences prefs;

    AreaCodeTask(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        try {
            QueryResult result = AreaCodeProtocol.getAreaInfo(this.context);
            if (result.getErrorCode() == 0) {
                Global.areaCode = result.getAreaCode();
                prefs.edit().putString("area_code", Global.areaCode).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
