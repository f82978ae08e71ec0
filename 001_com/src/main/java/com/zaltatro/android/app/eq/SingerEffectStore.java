package com.zaltatro.android.app.eq;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The singer effects chosen in the singer effect list: one effect for each singer, applied when a
 * song of that singer plays. They are kept in a file, in the order they were chosen.
 */
public class SingerEffectStore {

    private static final String FILE_PATH = KGCommonApplication.getContext().getFilesDir().toString() + "/viper_singer_effect";

    private static volatile SingerEffectStore instance;

    private final List<SingerEffect> effects = new ArrayList<SingerEffect>();

    public static class SingerEffect {
        public final int id;
        public final int singerId;
        public final String singerName;
        public final String name;
        public final boolean vip;
        /** The irs file of the effect. */
        public final String filePath;
        /** The vpf file of the effect. */
        public final String eqSettings;
        /** The row of the effect in the singer list. */
        public final int position;

        public SingerEffect(int id, int singerId, String singerName, String name, boolean vip,
                            String filePath, String eqSettings, int position) {
            this.id = id;
            this.singerId = singerId;
            this.singerName = singerName;
            this.name = name;
            this.vip = vip;
            this.filePath = filePath;
            this.eqSettings = eqSettings;
            this.position = position;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("singer_id", singerId);
            json.put("singer_name", singerName);
            json.put("name", name);
            json.put("vip", vip);
            json.put("file_path", filePath);
            json.put("eq_settings", eqSettings);
            json.put("position", position);
            return json;
        }

        static SingerEffect fromJson(JSONObject json) {
            return new SingerEffect(json.optInt("id"), json.optInt("singer_id"), json.optString("singer_name"),
                    json.optString("name"), json.optBoolean("vip"), json.optString("file_path"),
                    json.optString("eq_settings"), json.optInt("position"));
        }
    }

    public static SingerEffectStore getInstance() {
        if (instance == null) {
            synchronized (SingerEffectStore.class) {
                if (instance == null) {
                    instance = new SingerEffectStore();
                }
            }
        }
        return instance;
    }

    private SingerEffectStore() {
        String content = FileUtils.readText(FILE_PATH);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                effects.add(SingerEffect.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The singer's effect replaces any that the singer had. */
    public synchronized void addEffect(SingerEffect effect) {
        removeSinger(effect.singerId);
        effects.add(effect);
        save();
    }

    public synchronized void removeEffect(int singerId) {
        if (removeSinger(singerId)) {
            save();
        }
    }

    public synchronized SingerEffect getBySingerId(int singerId) {
        for (SingerEffect effect : effects) {
            if (effect.singerId == singerId) {
                return effect;
            }
        }
        return null;
    }

    /** The singer effect chosen from the effect with this id. */
    public synchronized SingerEffect getById(int id) {
        for (SingerEffect effect : effects) {
            if (effect.id == id) {
                return effect;
            }
        }
        return null;
    }

    /** The effect of the first of the singers that has one. */
    public synchronized SingerEffect getBySingerIds(List<Integer> singerIds) {
        if (singerIds == null) {
            return null;
        }
        for (Integer singerId : singerIds) {
            SingerEffect effect = singerId != null ? getBySingerId(singerId) : null;
            if (effect != null) {
                return effect;
            }
        }
        return null;
    }

    public synchronized SingerEffect getBySingerNames(List<String> singerNames) {
        for (String singerName : singerNames) {
            for (SingerEffect effect : effects) {
                if (!TextUtils.isEmpty(singerName) && singerName.equals(effect.singerName)) {
                    return effect;
                }
            }
        }
        return null;
    }

    private boolean removeSinger(int singerId) {
        SingerEffect old = getBySingerId(singerId);
        return old != null && effects.remove(old);
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (SingerEffect effect : effects) {
                array.put(effect.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileUtils.writeText(FILE_PATH, array.toString());
    }
}
