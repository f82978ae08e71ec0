/*
 * Reads the OAID from a content provider under the cn.nubia.provider authority with a single query
 * and no selection. The cursor is closed after reading whenever the query returns one.
 */
package com.alipay.sdk.m.f;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import bootstrap.SecurityInit;

import sdk.SdkMark;

/**
 * 通过努比亚的ContentProvider查询OAID
 */
@SdkMark(code = 54)
public class e_2 implements com.alipay.sdk.m.d.a_2 {

    static {
        SecurityInit.init();
    }

    @Override
    public String a(Context context) {
        if (context == null) {
            return null;
        } else {
            String oaid = null;
            // 努比亚提供的ContentProvider接口地址
            Uri uri = Uri.parse("content://cn.nubia.provider.deviceid.dataid/oaid");
            // 查询ContentProvider
            Cursor cursor = ContactsMonitor.query(context.getContentResolver(), uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read; an empty result or a null cursor leaves oaid as
                // null.
                if (cursor.moveToNext()) {
                    // 读出查询结果
                    oaid = cursor.getString(cursor.getColumnIndex("device_ids_grndid"));
                }
                // 记得释放资源
                cursor.close();
            }
            return oaid;
        }
    }

}
