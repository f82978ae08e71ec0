/*
 * Keeps the twelve skin colours and the deep-skin flag in memory and shares them across processes
 * through the support file. saveSkinColors snapshots the colours from SkinEngine for one skin into
 * that file as JSON. loadSkinColors reads them back for the skin name in SkinPrefs and fills
 * colorMap, falling back to the app's colour resources through resetDefaults when the file, the
 * entry or any field is missing. getColor2 and getColorRes read colorMap, so one of those load
 * paths must run first. The class also caches the dialog background bitmap per skin name.
 */
package com.zaltatro.common.skinpro.engine2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.attr.SkinColorRes;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinColorCache {
    /**
     * Created lazily by getInstance without locking; all callers share this one object and its
     * maps.
     */
    private static volatile SkinColorCache instance = null;

    private Context context;
    /**
     * Weak, so the decoded dialog image can be reclaimed; getSkinBitmap decodes it again when that
     * happens.
     */
    private WeakReference<Bitmap> cachedBitmap;
    /**
     * Skin name the cached bitmap belongs to; this placeholder makes the first getSkinBitmap call
     * decode, unless a skin is really named "initName".
     */
    private String skinName = "initName";
    /**
     * Filled with all twelve SkinColorType entries by loadSkinColors or resetDefaults; getColor2
     * unboxes from it.
     */
    private HashMap<SkinColorType, Integer> colorMap = new HashMap<SkinColorType, Integer>();
    private HashMap<String, Integer> flagMap = new HashMap<String, Integer>();

    private SkinColorCache() {

    }

    public static SkinColorCache getInstance() {
        if(instance == null) {
            instance = new SkinColorCache();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void saveSkinColors(String skinPath) {
        JSONObject jObj = new JSONObject();
        try {
            JSONObject jObjColor = new JSONObject();
            // Each colour is taken from the live SkinEngine under its enum name, the same keys
            // that loadSkinColors reads.
            jObjColor.put("COMMON_WIDGET", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            jObjColor.put("HEADLINE_TEXT", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
            jObjColor.put("PRIMARY_TEXT", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            jObjColor.put("SECONDARY_TEXT", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            jObjColor.put("HEADLINE_PRESSED_TEXT", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_PRESSED_TEXT));
            jObjColor.put("PRIMARY_DISABLE_TEXT", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            jObjColor.put("BASIC_WIDGET", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET));
            jObjColor.put("TAB", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.TAB));
            jObjColor.put("LINE", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
            jObjColor.put("BOLD_LINE", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE));
            jObjColor.put("TITLE", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
            jObjColor.put("PLAYINGBAR_PROGRESS", com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.PLAYINGBAR_PROGRESS));
            // The key is the skin path with ROOT_DIR removed, so ROOT_DIR + "blue" gives "blue"
            // and "blue_values"; loadSkinColors looks these up by SkinPrefs.getSkinName, so that
            // name must match the stripped path.
            jObj.put(skinPath.replace(SkinPaths.ROOT_DIR, ""), jObjColor.toString());
            JSONObject jObjValues = new JSONObject();
            // The deep flag is stored as 1 or 0, since flagMap holds integers.
            jObjValues.put("skin_deep_flag", SkinPrefs.isSkinDeep() ? 1 : 0);
            jObj.put(skinPath.replace(SkinPaths.ROOT_DIR, "") + "_values", jObjValues.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jObj starts empty on every call, so the content written holds only this skin's two
        // entries.
        String content = jObj.toString();
        // SkinWatcher watches this same path, so watching processes reload the colours when the
        // written file is closed.
        if (!FileUtils.isFileExist(SkinPaths.SUPPORT_FILE)) {
            FileUtils.createFile(SkinPaths.SUPPORT_FILE, 1);
        }
        FileUtils.writeBytes(SkinPaths.SUPPORT_FILE, content.getBytes());
    }

    public void loadSkinColors() {
        String content = "";
        // A null result leaves content empty, which leads to the defaults.
        byte[] data = FileUtils.readBytes(SkinPaths.SUPPORT_FILE);
        if(data != null) {
            try {
                content = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(content)) {
            resetDefaults();
        } else {
            try {
                JSONObject jObj = new JSONObject(content);
                // Entries are found by the current skin name, so a file saved for another skin
                // leaves this process on the defaults.
                String skinPath = SkinPrefs.getSkinName();
                if(jObj.has(skinPath)) {
                    JSONObject jObjColor = new JSONObject(jObj.getString(skinPath));
                    // getInt throws JSONException for a missing field, sending control to the
                    // catch and the defaults.
                    colorMap.put(SkinColorType.COMMON_WIDGET, jObjColor.getInt("COMMON_WIDGET"));
                    colorMap.put(SkinColorType.HEADLINE_TEXT, jObjColor.getInt("HEADLINE_TEXT"));
                    colorMap.put(SkinColorType.PRIMARY_TEXT, jObjColor.getInt("PRIMARY_TEXT"));
                    colorMap.put(SkinColorType.SECONDARY_TEXT, jObjColor.getInt("SECONDARY_TEXT"));
                    colorMap.put(SkinColorType.HEADLINE_PRESSED_TEXT, jObjColor.getInt("HEADLINE_PRESSED_TEXT"));
                    colorMap.put(SkinColorType.PRIMARY_DISABLE_TEXT, jObjColor.getInt("PRIMARY_DISABLE_TEXT"));
                    colorMap.put(SkinColorType.BASIC_WIDGET, jObjColor.getInt("BASIC_WIDGET"));
                    colorMap.put(SkinColorType.TAB, jObjColor.getInt("TAB"));
                    colorMap.put(SkinColorType.LINE, jObjColor.getInt("LINE"));
                    colorMap.put(SkinColorType.BOLD_LINE, jObjColor.getInt("BOLD_LINE"));
                    colorMap.put(SkinColorType.TITLE, jObjColor.getInt("TITLE"));
                    colorMap.put(SkinColorType.PLAYINGBAR_PROGRESS, jObjColor.getInt("PLAYINGBAR_PROGRESS"));
                    // The flag entry under the "_values" key must exist too, or the whole load
                    // falls back to defaults.
                    JSONObject jObjValues = new JSONObject(jObj.getString(skinPath + "_values"));
                    flagMap.put("skin_deep_flag", jObjValues.getInt("skin_deep_flag"));
                } else {
                    //没有当前皮肤的特殊设置
                    resetDefaults();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Colours put before the failure are discarded, since resetDefaults clears the map
                // first.
                resetDefaults();
            }
        }
    }

    private void resetDefaults() {
        colorMap.clear();
        // Without setContext the application context is used, and it is kept for getColorRes.
        if(context == null) {
            context = KGCommonApplication.getContext();
        }
        Resources r = context.getResources();
        // With no resources the map stays empty, and getColor2 then throws NullPointerException on
        // unboxing.
        if(r == null) { return; }
        colorMap.put(SkinColorType.COMMON_WIDGET, r.getColor(ResourceIds.ColorIds.skin_common_widget));
        colorMap.put(SkinColorType.HEADLINE_TEXT, r.getColor(ResourceIds.ColorIds.skin_headline_text));
        colorMap.put(SkinColorType.PRIMARY_TEXT, r.getColor(ResourceIds.ColorIds.skin_primary_text));
        colorMap.put(SkinColorType.SECONDARY_TEXT, r.getColor(ResourceIds.ColorIds.skin_secondary_text));
        colorMap.put(SkinColorType.HEADLINE_PRESSED_TEXT, r.getColor(ResourceIds.ColorIds.skin_headline_pressed_text));
        colorMap.put(SkinColorType.PRIMARY_DISABLE_TEXT, r.getColor(ResourceIds.ColorIds.skin_primary_disable_text));
        colorMap.put(SkinColorType.BASIC_WIDGET, r.getColor(ResourceIds.ColorIds.skin_basic_widget));
        colorMap.put(SkinColorType.TAB, r.getColor(ResourceIds.ColorIds.skin_tab));
        colorMap.put(SkinColorType.LINE, r.getColor(ResourceIds.ColorIds.skin_line));
        colorMap.put(SkinColorType.BOLD_LINE, r.getColor(ResourceIds.ColorIds.skin_bold_line));
        colorMap.put(SkinColorType.TITLE, r.getColor(ResourceIds.ColorIds.skin_title));
        colorMap.put(SkinColorType.PLAYINGBAR_PROGRESS, r.getColor(ResourceIds.ColorIds.skin_playing_bar_progress));
        // flagMap is overwritten here rather than cleared, and only this key is put into it.
        flagMap.put("skin_deep_flag", r.getBoolean(ResourceIds.BoolIds.skin_deep_flag) ? 1 : 0);
    }

    public int getColor2(SkinColorType type) {
        // Returns an unboxed int, so a type missing from colorMap throws NullPointerException
        // instead of giving 0.
        return colorMap.get(type);
    }

    /**
     * 根据SkinColorRes来获取皮肤中对应的颜色
     */
    public int getColorRes(SkinColorRes res) {
        // Maps the twelve known resource names to their cached colours, so those colours follow
        // the support file rather than the app resources.
        if("skin_common_widget".equals(res.resName)) {
            return getColor2(SkinColorType.COMMON_WIDGET);
        } else if("skin_headline_text".equals(res.resName)) {
            return getColor2(SkinColorType.HEADLINE_TEXT);
        } else if("skin_primary_text".equals(res.resName)) {
            return getColor2(SkinColorType.PRIMARY_TEXT);
        } else if("skin_secondary_text".equals(res.resName)) {
            return getColor2(SkinColorType.SECONDARY_TEXT);
        } else if("skin_headline_pressed_text".equals(res.resName)) {
            return getColor2(SkinColorType.HEADLINE_PRESSED_TEXT);
        } else if("skin_primary_disable_text".equals(res.resName)) {
            return getColor2(SkinColorType.PRIMARY_DISABLE_TEXT);
        } else if("skin_basic_widget".equals(res.resName)) {
            return getColor2(SkinColorType.BASIC_WIDGET);
        } else if("skin_tab".equals(res.resName)) {
            return getColor2(SkinColorType.TAB);
        } else if("skin_line".equals(res.resName)) {
            return getColor2(SkinColorType.LINE);
        } else if("skin_bold_line".equals(res.resName)) {
            return getColor2(SkinColorType.BOLD_LINE);
        } else if("skin_title".equals(res.resName)) {
            return getColor2(SkinColorType.TITLE);
        } else if("skin_playing_bar_progress".equals(res.resName)) {
            return getColor2(SkinColorType.PLAYINGBAR_PROGRESS);
        } else {
            // Any other name reads the colour by resId from the app's resources through context,
            // which setContext or resetDefaults must have set before this call.
            return context.getResources().getColor(res.resId);
        }
    }

    public Bitmap getSkinBitmap() {
        String skinPath = SkinPrefs.getSkinName();
        // For the same skin as the cached image, it is reused unless it was reclaimed or recycled.
        if (skinName.equals(skinPath)) {
            if (cachedBitmap == null || cachedBitmap.get() == null || cachedBitmap.get().isRecycled()) {
                cachedBitmap = new WeakReference<Bitmap>(BitmapUtils3.decodeFile(SkinPaths.DIALOG_IMAGE));
            }
            return cachedBitmap.get();
        } else {
            // When the skin has changed, the image is decoded again and the new name is kept, so
            // the next call for this skin reuses it.
            cachedBitmap = new WeakReference<Bitmap>(BitmapUtils3.decodeFile(SkinPaths.DIALOG_IMAGE));
            skinName = skinPath;
            return cachedBitmap.get();
        }
    }

    public Bitmap getScaledBitmap(int size) {
        // Decodes a sampled copy on every call and does not touch the weak cache.
        return BitmapUtils3.decodeSampledFile(SkinPaths.DIALOG_IMAGE, size);
    }
}
