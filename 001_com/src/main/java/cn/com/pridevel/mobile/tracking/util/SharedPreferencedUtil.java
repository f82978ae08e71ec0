package cn.com.pridevel.mobile.tracking.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracking module's preference files.
 */
public class SharedPreferencedUtil {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
