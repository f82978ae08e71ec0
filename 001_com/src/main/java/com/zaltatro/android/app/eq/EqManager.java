/*
 * Turns saved equalizer choices into band values and pushes them to the playback service. It also
 * keeps user-made presets, a packed 3D rotate setting, and two JSON files of community attachments
 * and Viper devices. Two selections live in AudioSettingsPreferences. In the normal selection,
 * 1..7 are built-in presets and 8 and up index custom entries; in the Viper selection, the handled
 * values are 0 and negatives naming effect modes. Custom entries are stored as one comma list of
 * names plus comma lists of values, read back in groups of ten (bands) or three (Bv values).
 * Applying a choice mostly goes through applyBands for bands and Bv values, together with
 * applyViperMode, which recomputes every playback flag from the mode number.
 */
package com.zaltatro.android.app.eq;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.android.app.eq.event.EventStringPair;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class EqManager {
    /**
     * Ten band values for Viper mode 0; getEqBands returns this array itself, while getPresetBands
     * copies it for preset id 0.
     */
    public static final int[] DEFAULT_EQ_VALUES = new int[]{25, 33, 25, 0, 0, 17, 25, 33, 42, 50};
    /**
     * PRESET_1..7 feed normal selections 1..7 in getEqBands and getPresetBands; each band array
     * here holds ten values, and the copy loops run over a ten-slot target, so a shorter array
     * would throw.
     */
    public static final int[] PRESET_3_VALUES = new int[]{42, 25, -17, 50, -33, -8, 17, 33, 42, 42};
    public static final int[] PRESET_4_VALUES = new int[]{50, 42, -17, -42, -67, -58, -33, -8, 33, 42};
    public static final int[] PRESET_7_VALUES = new int[]{25, 42, 33, -83, -42, 0, 42, -8, -50, -83};
    public static final int[] PRESET_1_VALUES = new int[]{58, 42, 17, -25, -42, 8, 0, 17, 25, 42};
    public static final int[] PRESET_2_VALUES = new int[]{33, 25, -33, -50, 0, 0, 25, 33, 33, 42};
    public static final int[] PRESET_5_VALUES = new int[]{-50, -33, -8, 25, 0, 0, 17, 0, 33, 8};
    public static final int[] PRESET_6_VALUES = new int[]{67, 58, 42, 33, 0, 0, 0, 0, 0, 0};
    /**
     * Bands for Viper mode -1, returned as is by getEqBands and applied by loadViperMode.
     */
    public static final int[] PRESET_NEG1_VALUES = new int[]{42, 42, 0, 0, 0, 0, -42, -42, -42, -42};
    /**
     * Shared all-zero bands that several methods return directly, so callers must not write into a
     * returned array.
     */
    public static final int[] ZERO_EQ_VALUES = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Eight built-in names; the array length, 8, is also the selection number of the first custom
     * entry, so custom entry k is selection k + 8.
     */
    public static final String[] PRESET_NAMES = new String[]{"3D丽音", "流行", "舞曲", "摇滚", "古典", "人声", "低音", "柔和"
    };
    /**
     * Bands for Viper modes -4 to -7, copied by getEqBands, getPresetBands and the matching
     * loadViperMode branches.
     */
    public static final int[] MODE_NEG4_EQ_VALUES = new int[]{-6, -2, -1, 0, 1, 2, 2, 2, 3, 5};
    public static final int[] MODE_NEG5_EQ_VALUES = new int[]{2, 4, 3, -1, -3, -2, 2, 4, 5, 5};
    public static final int[] MODE_NEG6_EQ_VALUES = new int[]{-12, -12, -4, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] MODE_NEG7_EQ_VALUES = new int[]{-12, -2, 1, 3, 5, 5, 6, -1, -1, 3};
    /**
     * Three Bv values in the order applyBvSettings takes them (bass boost, surround level, channel
     * balance); the zero set still carries 50 in the last slot.
     */
    public static final int[] ZERO_BV_VALUES = new int[]{0, 0, 50};
    /**
     * Bv set that getBvValuesForMode returns for both mode -5 and mode -7.
     */
    public static final int[] MODE_NEG5_BV_VALUES = new int[]{0, 39, 50};
    /**
     * Resolved when the class is first loaded, so KGCommonApplication must already hold a context
     * by then; the file holds one JSON object of community attachments keyed by attachment key.
     */
    public static final String ATTACHMENT_FILE_PATH = KGCommonApplication.getContext().getFilesDir().toString() + "/viper_attachment";

    /**
     * The normal selection is checked before the Viper one, so with both open only the normal one
     * counts, and with neither open the result is all zeros. Some branches return shared constants
     * rather than copies.
     */
    public static int[] getEqBands(Context context) {
        boolean bIsNormalEqOpen = AudioSettingsPreferences.getInstance().isNormalEqOpen();
        // work on a copy so the shared zero array is never overwritten
        int[] values = ZERO_EQ_VALUES.clone();
        if (bIsNormalEqOpen) {
            int nNormalEqSelect = AudioSettingsPreferences.getInstance().getNormalEqSelect();
            switch (nNormalEqSelect) {
                // Any selection other than 1..7, including 0 and negatives, goes to loadCustomEq,
                // which gives zeros below 8; selection 9 with two stored entries reads entry 1.
                default:
                    values = loadCustomEq(context, nNormalEqSelect, 10);
                    break;
                case 7:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = PRESET_7_VALUES[i];
                    }
                    break;
                case 6:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = PRESET_6_VALUES[i];
                    }
                    break;
                case 5:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = PRESET_5_VALUES[i];
                    }
                    break;
                case 4:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = PRESET_4_VALUES[i];
                    }
                    break;
                case 3:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = PRESET_3_VALUES[i];
                    }
                    break;
                case 2:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = PRESET_2_VALUES[i];
                    }
                    break;
                case 1:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = PRESET_1_VALUES[i];
                    }
                    break;
            }
        } else if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            switch (AudioSettingsPreferences.getInstance().getViperEqSelect()) {
                // Viper selections not listed keep the zero copy.
                default:
                    break;
                // These modes use no band curve, so the zero constant is returned.
                case -9:
                case -8:
                case -3:
                case -2:
                    return ZERO_EQ_VALUES;
                case -7:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = MODE_NEG7_EQ_VALUES[i];
                    }
                    break;
                case -6:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = MODE_NEG6_EQ_VALUES[i];
                    }
                    break;
                case -5:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = MODE_NEG5_EQ_VALUES[i];
                    }
                    break;
                case -4:
                    for (int i = 0; i < values.length; i++) {
                        values[i] = MODE_NEG4_EQ_VALUES[i];
                    }
                    break;
                case -1:
                    return PRESET_NEG1_VALUES;
                case 0:
                    return DEFAULT_EQ_VALUES;
            }
        }
        return values;
    }

    /**
     * Maps a normal selection to a stored custom entry and parses its values into wantLen ints.
     * With no entries, or a selection under 8, the zero constant comes back untouched.
     */
    public static int[] loadCustomEq(Context context, int nNormalEqSelect, int wantLen) {
        ArrayList<EventStringPair> entries = getEqEntries(context);
        if (entries.size() == 0) {
            return ZERO_EQ_VALUES;
        }
        int entryIndex = nNormalEqSelect - PRESET_NAMES.length;
        if (entryIndex < 0) {
            return ZERO_EQ_VALUES;
        }
        // A selection past the last entry is pulled back to the last one and saved, so the
        // preference stays valid: with 2 entries, selection 12 gives index 4, clamped to 1, and
        // selection 9 is stored.
        if (entryIndex >= entries.size()) {
            entryIndex = Math.max(0, entries.size() - 1);
            AudioSettingsPreferences.getInstance().setNormalEqSelect(entryIndex + PRESET_NAMES.length);
        }
        String valueString = entries.get(entryIndex).getSubtitle();
        int[] values = parseIntArray(context, valueString, wantLen);
        return values;
    }

    /**
     * Returns a fresh three-value Bv set: modes -5 and -7 both take MODE_NEG5_BV_VALUES, and every
     * other mode gets the zero set.
     */
    public static int[] getBvValuesForMode(Context context, int nMode) {
        // work on a copy so the shared zero array is never overwritten
        int[] values = ZERO_BV_VALUES.clone();
        switch (nMode) {
            default:
                break;
            case -5:
                for (int i = 0; i < values.length; i++) {
                    values[i] = MODE_NEG5_BV_VALUES[i];
                }
                break;
            case -7:
                for (int i = 0; i < values.length; i++) {
                    values[i] = MODE_NEG5_BV_VALUES[i];
                }
                break;
        }
        return values;
    }

    /**
     * Takes the preset id directly instead of reading the selection and builds a fresh array. The
     * exception is id 8, which returns what readEqValues parses from the stored eq string; unknown
     * ids give ten zeros.
     */
    public static int[] getPresetBands(Context context, int presetId) {
        int[] values = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        int i;
        switch (presetId) {
            default:
                break;
            case -4:
                for (i = 0; i < values.length; i++) {
                    values[i] = MODE_NEG4_EQ_VALUES[i];
                }
                break;
            case -5:
                for (i = 0; i < values.length; i++) {
                    values[i] = MODE_NEG5_EQ_VALUES[i];
                }
                break;
            case -6:
                for (i = 0; i < values.length; i++) {
                    values[i] = MODE_NEG6_EQ_VALUES[i];
                }
                break;
            case -7:
                for (i = 0; i < values.length; i++) {
                    values[i] = MODE_NEG7_EQ_VALUES[i];
                }
                break;
            case 0:
                for (i = 0; i < values.length; i++) {
                    values[i] = DEFAULT_EQ_VALUES[i];
                }
                break;
            case 1:
                for (i = 0; i < values.length; i++) {
                    values[i] = PRESET_1_VALUES[i];
                }
                break;
            case 2:
                for (i = 0; i < values.length; i++) {
                    values[i] = PRESET_2_VALUES[i];
                }
                break;
            case 3:
                for (i = 0; i < values.length; i++) {
                    values[i] = PRESET_3_VALUES[i];
                }
                break;
            case 4:
                for (i = 0; i < values.length; i++) {
                    values[i] = PRESET_4_VALUES[i];
                }
                break;
            case 5:
                for (i = 0; i < values.length; i++) {
                    values[i] = PRESET_5_VALUES[i];
                }
                break;
            case 6:
                for (i = 0; i < values.length; i++) {
                    values[i] = PRESET_6_VALUES[i];
                }
                break;
            case 7:
                for (i = 0; i < values.length; i++) {
                    values[i] = PRESET_7_VALUES[i];
                }
                break;
            // Id 8 reads the single stored eq value string, not the custom entry list used by
            // loadCustomEq.
            case 8:
                values = readEqValues(context);
                break;
        }
        return values;
    }

    /**
     * Serialises values as "v1,v2,...," with a trailing comma, appends the entry and rewrites both
     * stored lists from the whole list; an empty name or null values add and save nothing.
     * getEqEntries regroups stored values in tens, so each entry must carry exactly ten values for
     * later entries to stay aligned.
     */
    public static void addEqEntry(String name, int[] values, ArrayList<EventStringPair> list) {
        if ((TextUtils.isEmpty(name)) || (values == null)) {
            return;
        }
        EventStringPair pair = new EventStringPair();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            buffer.append(values[i]);
            buffer.append(",");
        }
        pair.setTitle(name);
        pair.setSubtitle(buffer.toString());
        list.add(pair);

        saveEntries(list);
    }

    /**
     * Works like addEqEntry but saves only the values, through saveBvValues. Names are not written
     * here: getBvEntries pairs these three-value groups with the names saved for eq entries,
     * matched by position.
     */
    public static void addBvEntry(String name, int[] values, ArrayList<EventStringPair> list) {
        if ((TextUtils.isEmpty(name)) || (values == null)) {
            return;
        }
        EventStringPair pair = new EventStringPair();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            buffer.append(values[i]);
            buffer.append(",");
        }
        pair.setTitle(name);
        pair.setSubtitle(buffer.toString());
        list.add(pair);

        saveBvValues(list);
    }

    /**
     * Each subtitle already ends with a comma, so the extra comma makes ",,"; StringTokenizer
     * skips empty tokens, so reading back is unaffected.
     */
    public static void saveBvValues(ArrayList<EventStringPair> list) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(
                list.get(i).getSubtitle()
            );
            buffer.append(",");
        }
        setBvCustomValues(buffer.toString());
    }

    /**
     * Selections 1..7 give preset bands, 8 up to entries.size() + 7 give the parsed custom entry,
     * and everything else, including 0, gives the zero constant. With 3 entries, selection 10
     * reads entry 2 and selection 11 gives zeros; unlike loadCustomEq, nothing is clamped or
     * saved.
     */
    public static int[] getCurrentBands(Context context) {
        int nNormalEqSelect = AudioSettingsPreferences.getInstance().getNormalEqSelect();
        ArrayList<EventStringPair> entries = getEqEntries(context);
        if ((nNormalEqSelect <= PRESET_NAMES.length - 1) && (nNormalEqSelect > 0)) {
            return getPresetBands(context, nNormalEqSelect);
        }
        if ((nNormalEqSelect > PRESET_NAMES.length - 1)
            && (nNormalEqSelect <= entries.size() + PRESET_NAMES.length - 1)) {
            String[] names = PRESET_NAMES;
            return parseIntArray(
                context,
                entries.get(nNormalEqSelect - names.length).getSubtitle(),
                10
            );
        }
        return ZERO_EQ_VALUES;
    }

    /**
     * Built-in presets carry no Bv values, so selections 1..7 and out-of-range ones give the zero
     * set; custom selections read the matching group from getBvEntries, parsed to three values.
     */
    public static int[] getCurrentBv(Context context) {
        int[] values = ZERO_BV_VALUES;
        int nNormalEqSelect = AudioSettingsPreferences.getInstance().getNormalEqSelect();
        ArrayList<EventStringPair> entries = getBvEntries(context);
        if ((nNormalEqSelect <= PRESET_NAMES.length - 1)
            && (nNormalEqSelect > 0)) {
            return values;
        }
        if ((nNormalEqSelect > PRESET_NAMES.length - 1)
            && (nNormalEqSelect <= entries.size() + PRESET_NAMES.length - 1)) {
            String[] names = PRESET_NAMES;
            return parseIntArray(
                context,
                entries.get(nNormalEqSelect - names.length).getSubtitle(), 3
            );
        }
        return values;
    }

    /**
     * Fills a ten-slot array from the front with the stored eq string's tokens; "5,-3," gives 5,
     * -3 and eight zeros, and a null or empty string gives all zeros.
     */
    public static int[] readEqValues(Context context) {
        int[] values = new int[10];

        int index = 0;
        try {
            String eqString = getEqStoredValues(context);
            if (DebugLog.enabled) {
                DebugLog.log(
                    "ReadStringToArray",
                    "eqstr:" + eqString
                );
            }
            if (!TextUtils.isEmpty(eqString)) {
                StringTokenizer tokenizer = new StringTokenizer(
                    eqString, ","
                );
                int tokenCount = tokenizer.countTokens();
                if (DebugLog.enabled) {
                    DebugLog.log(
                        "ReadStringToArray",
                        "count:" + tokenCount
                    );
                }
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (DebugLog.enabled) {
                        DebugLog.log(
                            "ReadStringToArray",
                            "str:" + token
                        );
                    }
                    // Integer.valueOf throws on a non-number and values[10] throws on an eleventh
                    // token; both end parsing in the catch below.
                    values[index] = Integer.valueOf(token);
                    index++;
                }
            }
        } catch (Exception e) {
            // unparsable or surplus values leave the remaining bands as they are
        }
        return values;
    }

    /**
     * Parses like readEqValues but on a given string and a caller-chosen length: "5,6," with
     * length 3 gives 5, 6, 0, tokens past the length stop parsing, and null or empty input gives
     * all zeros.
     */
    public static int[] parseIntArray(
        Context context
        , String valueString
        , int length
    ) {
        int[] result = new int[length];
        int index = 0;
        try {
            if (DebugLog.enabled) {
                DebugLog.log(
                    "ReadStringToArray",
                    "eqstr:" + valueString
                );
            }
            if (!TextUtils.isEmpty(valueString)) {
                StringTokenizer tokenizer = new StringTokenizer(valueString, ",");
                int count = tokenizer.countTokens();
                if (DebugLog.enabled) {
                    DebugLog.log(
                        "ReadStringToArray",
                        "count:" + count
                    );
                }
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (DebugLog.enabled) {
                        DebugLog.log(
                            "ReadStringToArray",
                            "str:" + token
                        );
                    }
                    result[index] = Integer.valueOf(token);
                    index++;
                }
            }
        } catch (Exception e) {
            // unparsable or surplus values leave the remaining entries as they are
        }
        return result;
    }

    /**
     * Produces the same trailing-comma format the entry lists store, so the result can go back
     * through parseIntArray; null gives an empty string.
     */
    public static String toCsv(int[] values) {
        StringBuffer buffer = new StringBuffer();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                buffer.append(values[i]);
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    /**
     * Rewrites both preference strings from the full list, names in one comma list and values in
     * another, in list order, which is the order getEqEntries pairs them back. A name containing a
     * comma would come back as two names and shift the pairing.
     */
    public static void saveEntries(ArrayList<EventStringPair> list) {
        StringBuffer nameBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            EventStringPair pair = list.get(i);
            nameBuffer.append(pair.getTitle());
            nameBuffer.append(",");
            valueBuffer.append(pair.getSubtitle());
            valueBuffer.append(",");
        }
        setEqCustomNames(nameBuffer.toString());
        setEqCustomValues(valueBuffer.toString());
    }

    /**
     * Rebuilds custom entries from the two stored strings: names are split on commas, values are
     * regrouped ten at a time, and the i-th name gets the i-th group. Either string being empty
     * gives an empty list.
     */
    public static ArrayList<EventStringPair> getEqEntries(Context context) {
        ArrayList<EventStringPair> entries = new ArrayList<>();
        int i;
        try {
            String storedNames = getEqCustomNames(context);
            String storedValues = getEqCustomValues();
            if ((TextUtils.isEmpty(storedNames)) || (TextUtils.isEmpty(storedValues))) {
                return entries;
            }
            StringTokenizer nameTokenizer = new StringTokenizer(storedNames, ",");
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> valueGroups = new ArrayList<>();
            while (nameTokenizer.hasMoreTokens()) {
                names.add(nameTokenizer.nextToken());
            }
            StringBuffer buffer = new StringBuffer();
            StringTokenizer valueTokenizer = new StringTokenizer(storedValues, ",");
            i = 1;
            // every 10 values form one entry
            while (valueTokenizer.hasMoreTokens()) {
                buffer.append(valueTokenizer.nextToken());
                buffer.append(",");
                // The counter starts at 1, so a group closes after the 10th, 20th, ... token; a
                // trailing group shorter than ten is never added.
                if ((i != 0) && (i % 10 == 0)) {
                    valueGroups.add(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
                i++;
            }
            // Value groups beyond the number of names are ignored.
            for (i = 0; i < names.size(); i++) {
                EventStringPair pair = new EventStringPair();
                pair.setTitle(names.get(i));
                pair.setSubtitle(valueGroups.get(i));
                entries.add(pair);
            }
        } catch (Exception e) {
            // a name without values ends the list early
        }
        return entries;
    }

    /**
     * Same as getEqEntries, but pairs the eq names with the stored Bv values grouped three at a
     * time, so Bv groups must be saved in the same order as the eq entries.
     */
    public static ArrayList<EventStringPair> getBvEntries(Context context) {
        ArrayList<EventStringPair> entries = new ArrayList<>();
        int i;
        try {
            String storedNames = getEqCustomNames(context);
            String storedValues = getBvCustomValues();
            if ((TextUtils.isEmpty(storedNames)) || (TextUtils.isEmpty(storedValues))) {
                return entries;
            }
            StringTokenizer nameTokenizer = new StringTokenizer(storedNames, ",");
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> valueGroups = new ArrayList<>();
            while (nameTokenizer.hasMoreTokens()) {
                names.add(nameTokenizer.nextToken());
            }
            StringBuffer buffer = new StringBuffer();
            StringTokenizer valueTokenizer = new StringTokenizer(storedValues, ",");
            i = 1;
            // every 3 values form one entry
            while (valueTokenizer.hasMoreTokens()) {
                buffer.append(valueTokenizer.nextToken());
                buffer.append(",");
                // With values "0,39,50,0,0,50," groups close at tokens 3 and 6, giving two groups.
                if ((i != 0) && (i % 3 == 0)) {
                    valueGroups.add(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
                i++;
            }
            for (i = 0; i < names.size(); i++) {
                EventStringPair pair = new EventStringPair();
                pair.setTitle(names.get(i));
                pair.setSubtitle(valueGroups.get(i));
                entries.add(pair);
            }
        } catch (Exception e) {
            // a name without values ends the list early
        }
        return entries;
    }

    /**
     * Thin accessors over AudioSettingsPreferences for the stored eq strings; the entry methods
     * above read and write through them.
     */
    public static String getEqStoredValues(Context context) {
        return AudioSettingsPreferences.getInstance().getEqValue();
    }

    public static String getEqCustomNames(Context context) {
        return AudioSettingsPreferences.getInstance().getEqCustomNames();
    }

    public static void setEqCustomNames(String names) {
        AudioSettingsPreferences.getInstance().setEqCustomNames(names);
    }

    public static String getEqCustomValues() {
        return AudioSettingsPreferences.getInstance().getEqCustomValues();
    }

    public static void setEqCustomValues(String values) {
        AudioSettingsPreferences.getInstance().setEqCustomValues(values);
    }

    public static void setBvCustomValues(String values) {
        AudioSettingsPreferences.getInstance().setBvCustomValues(values);
    }

    public static String getBvCustomValues() {
        return AudioSettingsPreferences.getInstance().getBvCustomValues();
    }

    /**
     * Every playback flag is recomputed from the mode on each call, so a call also switches off
     * flags set by an earlier mode. Modes -3 and -8 additionally set the VIP flag and stop the
     * audio effect.
     */
    public static void applyViperMode(int mode) {
        if (DebugLog.isDebug()) {
            DebugLog.warn("EQManager", "setViperEnableForMode mode:" + mode
            );
        }
        PlaybackServiceUtil.setFade((mode == 0));
        PlaybackServiceUtil.setBassBoostEnabled((mode == -1));
        PlaybackServiceUtil.setLockScreenFlag((mode == -2));
        PlaybackServiceUtil.setEqualizerEnabled((mode == -8));
        PlaybackServiceUtil.setEffectToggle((mode == -9));
        PlaybackServiceUtil.setVipFlag((mode == -3) || (mode == -8));
        if ((mode == -3) || (mode == -8)) {
            PlaybackServiceUtil.stopAudioEffect();
        }
        // Mode -8 reapplies the stored 3D rotate setting with change 7 (bits 0x1, 0x2, 0x4), so
        // speed, bass and field are all pushed; bit 0x400 is clear, so nothing is written back.
        if (mode == -8) {
            Viper3DRotateSetting setting = getViper3DRotateSetting();
            setting.change = 7;
            applyViper3DRotate(setting);
        }
    }

    /**
     * Mode 1 matches none of the tests in applyViperMode, so every flag is switched off and
     * stopAudioEffect is not called.
     */
    public static void disableViper() {
        if (DebugLog.enabled) {
            DebugLog.log("EQManager", "disableViper");
        }
        applyViperMode(1);
    }

    /**
     * Zeros bands and Bv values first, then clears all Viper flags.
     */
    public static void clearEq() {
        if (DebugLog.enabled) {
            DebugLog.log("EQManager", "onlyClearEQ");
        }
        applyBands(ZERO_EQ_VALUES, ZERO_BV_VALUES);
        disableViper();
    }

    /**
     * Passes no band strings, so ids 8 and up fall back to the current custom selection.
     */
    public static void loadEqPreset(Context context,
                                    int presetId
    ) {
        applyEqPreset(context, presetId, null, null);
    }

    /**
     * Ids 0 and below return without touching playback, and 1..7 apply the preset bands with zero
     * Bv values. For 8 and up, the two strings are used when either is non-empty; otherwise the
     * current selection is read through getCurrentBands and getCurrentBv.
     */
    public static void applyEqPreset(Context context,
                                     int presetId,
                                     String bandString,
                                     String bvString
    ) {
        if (DebugLog.enabled) {
            DebugLog.log("EQManager", "loadNornmal" + presetId);
        }
        if (presetId <= 0) {
            return;
        }
        int[] bv = ZERO_BV_VALUES;
        int[] bands = ZERO_EQ_VALUES;
        if (presetId <= 7) {
            bands = getPresetBands(context, presetId);
        } else if (presetId >= 8) {
            if (TextUtils.isEmpty(bandString)
                && TextUtils.isEmpty(bvString)) {
                bands = getCurrentBands(KGCommonApplication.getContext());
                bv = getCurrentBv(KGCommonApplication.getContext());
            } else {
                if (!TextUtils.isEmpty(bandString)) {
                    bands = parseIntArray(context, bandString, 10);
                }
                if (!TextUtils.isEmpty(bvString)) {
                    bv = parseIntArray(context, bvString, 3);
                }
            }
        }
        applyBands(bands, bv);
    }

    /**
     * bvValues must have at least three elements. Bands go to the playback service; the three Bv
     * values are both pushed and saved as the bass boost, surround and channel balance
     * preferences.
     */
    public static void applyBands(int[] bandValues, int[] bvValues) {
        PlaybackServiceUtil.removeByIndexes(bandValues);
        applyBvSettings(bvValues[0], bvValues[1], bvValues[2]);

        logEqValues(bandValues);
        logBvValues(bvValues);
    }

    /**
     * change is a bit mask choosing what to push: 0x1 rotation speed, 0x2 bass, 0x4 field, and
     * 0x400 also stores the packed setting. For example, change 0x405 pushes speed and field,
     * leaves bass alone, and saves.
     */
    public static void applyViper3DRotate(Viper3DRotateSetting viper) {
        DebugLog.log("EQManager", "set3DRotate setting=" + viper);
        boolean persist = (viper.change & 0x400) > 0;
        boolean applySpeed = (viper.change & 0x1) > 0;

        if (applySpeed) {
            // Rotate 9 becomes strength 200 through getBvLevel, rotate 3 becomes 50.
            int active = getBvLevel(viper.rotate);
            DebugLog.log("EQManager", "speed=" + active);
            PlaybackServiceUtil.setEffectStrength(active);
        }

        boolean applyBass = (viper.change & 0x2) > 0;
        if (applyBass) {
            // The bass and field steps send fixed key and value pairs; when both bits are set, the
            // field step sends key 65586 again after the bass step.
            PlaybackServiceUtil.reportStat(65574, viper.bassEnable ? 1 : 0, -1);

            PlaybackServiceUtil.reportStat(65586,
                viper.bassEnable ? 0x60 : 0x64
                , -1);

            // The bass level itself is only sent while bass is enabled.
            if (viper.bassEnable) {
                PlaybackServiceUtil.reportStat(65575, 1, -1);

                PlaybackServiceUtil.reportStat(65576, 0x5b, -1);

                PlaybackServiceUtil.reportStat(65577, viper.bass, -1);
            }
        }

        boolean applyField = (viper.change & 0x4) > 0;
        if (applyField) {
            PlaybackServiceUtil.reportStat(65544,

                viper.fieldEnable ? 1 : 0, -1);

            PlaybackServiceUtil.reportStat(65586,
                !viper.fieldEnable ? 100
                    : 0x60, -1
            );

            if (viper.fieldEnable) {
                PlaybackServiceUtil.reportStat(65545,

                    viper.field, -1);
            }
        }
        // Without bit 0x400 the pushes are live only and the stored packed int stays as it was.
        if (persist) {
            encode3DRotateSetting(viper);
        }
    }

    /**
     * Reads the packed int from preferences and unpacks it; the result has change 0, so it applies
     * nothing until a caller sets change.
     */
    public static Viper3DRotateSetting getViper3DRotateSetting() {
        return decode3DRotateSetting(AudioSettingsPreferences
            .getInstance().getViperThreeDRotateSetting()
        );
    }

    /**
     * Packed layout: bits 0..7 rotate, bits 8..18 bass, bit 19 bass enabled, bits 20..22 field,
     * bit 23 field enabled. Bass is capped at 400 and field at 4; for example, 0xA8C805 gives
     * rotate 5, bass 200 on, field 2 on.
     */
    public static Viper3DRotateSetting decode3DRotateSetting(int setting) {
        int rotate = 255 & setting;

        // Takes the 12 bits 8..19, so the bass enable flag sits at 0x800 inside the group and the
        // level in its low 11 bits.
        int groupBits = (0xfff00 & setting) >> 8;
        boolean bassEnable = (groupBits & 0x800) > 0;
        int bass = 0x7ff & groupBits;
        if (bass < 0) {
            bass = 0;
        } else if (bass > 400) {
            bass = 400;
        }

        groupBits = (0xf00000 & setting) >> 20;
        boolean fieldEnable = (groupBits & 0x8) > 0;
        int field = groupBits & 0x7;
        if (field < 0) {
            field = 0;
        } else {
            if(field > 4){
                field = 4;
            }
        }

        return new Viper3DRotateSetting(
            rotate,
            bassEnable,
            bass,
            fieldEnable,
            field);
    }

    /**
     * Inverse of decode3DRotateSetting: rotate 5, bass 200 on and field 2 on pack to 0xA8C805.
     * Each part is OR'ed in unmasked, so rotate must fit 0..255, bass 0..2047 and field 0..7, or
     * it spills into the neighbouring bits.
     */
    private static void encode3DRotateSetting(Viper3DRotateSetting viper) {
        int setting = 0;
        //set field setting
        int groupBits = ((viper.fieldEnable ? 1 : 0) << 3 | viper.field) << 20;
        setting |= groupBits;

        //set bass setting
        groupBits = ((viper.bassEnable ? 1 : 0) << 11 | viper.bass) << 8;
        setting |= groupBits;

        //set rotate setting
        setting |= viper.rotate;

        AudioSettingsPreferences.getInstance().setViperThreeDRotateSettingValue(setting);
    }

    /**
     * Applies one Viper mode by setting the playback flags and bands, plus Bv values for modes
     * -4..-7; unlisted modes only log and change nothing.
     */
    public static void loadViperMode(int mode) {
        if (DebugLog.enabled) {
            DebugLog.log("EQManager", "loadViper mode=" + mode);
        }
        switch (mode) {
            default:
                if (DebugLog.enabled) {
                    DebugLog.log("EQManager", "loadViper=false");
                }
                break;
            // With a headset and the effect option off, mode 0 flags are set; with no headset
            // every flag is cleared; with a headset and the option on, the flags are left as they
            // were. Default bands are applied in all three cases.
            case 0:
                boolean headsetConnected = isHeadsetConnected();

                if (DebugLog.enabled) {
                    DebugLog.warn("samlee", "isEarplugMode():" + headsetConnected);
                }
                boolean headsetWithoutEffect = (headsetConnected)
                    && (!AudioSettingsPreferences.getInstance().isWyfEffectEnable());

                boolean noHeadset = !headsetConnected;

                if (headsetWithoutEffect) {
                    applyViperMode(0);
                } else if (noHeadset) {
                    applyViperMode(1);
                }
                applyBands(DEFAULT_EQ_VALUES, ZERO_BV_VALUES);
                break;
            case -1:
                applyViperMode(-1);
                applyBands(PRESET_NEG1_VALUES, ZERO_BV_VALUES);
                break;
            case -2:
                applyViperMode(-2);
                applyBands(ZERO_EQ_VALUES, ZERO_BV_VALUES);
                break;
            // -3 loads the custom files named in preferences through loadProViper.
            case -3:
                loadProViper();
                break;
            // Bands are zeroed before the flags change, the reverse of the order used for -1 and
            // -2.
            case -8:
            case -9:
                applyBands(ZERO_EQ_VALUES, ZERO_BV_VALUES);
                applyViperMode(mode);
                break;
            // These modes clear all flags first, then apply their band curve; getBvValuesForMode
            // gives non-zero Bv values only for -5 and -7.
            case -4:
            case -5:
            case -6:
            case -7:
                disableViper();

                int[] eqValues = ZERO_EQ_VALUES;
                int[] bvValues = ZERO_BV_VALUES;
                switch (mode) {
                    case -7:
                        eqValues = getPresetBands(KGCommonApplication.getContext(), -7);
                        bvValues = getBvValuesForMode(
                            KGCommonApplication.getContext(),
                            -7
                        );
                        break;
                    case -6:
                        eqValues = getPresetBands(KGCommonApplication.getContext(), -6);
                        bvValues = getBvValuesForMode(
                            KGCommonApplication.getContext(),
                            -6
                        );
                        break;
                    case -5:
                        eqValues = getPresetBands(KGCommonApplication.getContext(), -5);
                        bvValues = getBvValuesForMode(
                            KGCommonApplication.getContext(),
                            -5
                        );
                        break;
                    case -4:
                        eqValues = getPresetBands(KGCommonApplication.getContext(), -4);
                        bvValues = getBvValuesForMode(
                            KGCommonApplication.getContext(),
                            -4
                        );
                        break;
                }
                applyBands(eqValues, bvValues);
                break;
        }
    }

    /**
     * Zeros bands, sets the mode -3 flags (which also stops the audio effect), then hands the
     * stored car value string to reportEvent with a null second path and code 8.
     */
    public static void loadCarViper() {
        applyBands(
            ZERO_EQ_VALUES,
            ZERO_BV_VALUES
        );

        applyViperMode(-3);
        String str = AudioSettingsPreferences.getInstance().getBlankValue();
        PlaybackServiceUtil.reportEvent(str, null, 8);
        DebugLog.log("EQManager", "load car viper = " + str);
    }

    /**
     * Follows the same sequence as loadCarViper, but hands over the stored vpf and irs paths, vpf
     * first.
     */
    public static void loadProViper() {
        String irsPath = AudioSettingsPreferences.getInstance().getEqCustomViperPath();
        String vpfPath = AudioSettingsPreferences.getInstance().getEqCustomViperVpfPath();
        if (DebugLog.enabled) {
            DebugLog.log("EQManager", "load pro Viper irs: " + irsPath);
        }

        if (DebugLog.enabled) {
            DebugLog.log("EQManager", "load pro Viper vpf: " + vpfPath);
        }
        applyBands(
            ZERO_EQ_VALUES,
            ZERO_BV_VALUES
        );
        applyViperMode(-3);
        PlaybackServiceUtil.reportEvent(vpfPath, irsPath, 8);
    }

    /**
     * Stores the singer id before applying, so getCurrentPresetName can report it, then follows
     * the loadProViper sequence with the given paths.
     */
    public static void loadSingerViper(
        int singerId
        , String irsPath
        , String vpfPath) {
        if (DebugLog.enabled) {
            DebugLog.log("EQManager", "loadSingerViper singerId=" + singerId
                + ", irsPath=" + irsPath + ", vpfPath=" + vpfPath
            );
        }

        UserVipHelper.setSingerViperId(singerId);
        applyBands(
            ZERO_EQ_VALUES,
            ZERO_BV_VALUES
        );
        applyViperMode(-3);
        PlaybackServiceUtil.reportEvent(vpfPath, irsPath, 8);
    }

    /**
     * Pushes the three values to playback and saves them, so getBassBoost, getSurroundSound and
     * getChannelBalance later return what was last applied.
     */
    private static void applyBvSettings(int bassBoost
        , int surroundLevel
        , int channelBalance) {
        PlaybackServiceUtil.setEffectMode(bassBoost);
        PlaybackServiceUtil.setEffectPreset(surroundLevel);
        PlaybackServiceUtil.setEffectLevel(channelBalance);
        setBandSettingA(KGCommonApplication.getContext(), bassBoost);
        setBandSettingB(KGCommonApplication.getContext(), surroundLevel);
        setBandSettingC(KGCommonApplication.getContext(), channelBalance);
    }

    /**
     * "audio" is the AUDIO_SERVICE name; a wired headset or an active A2DP route counts as
     * connected.
     */
    private static boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager) KGCommonApplication.getContext().getSystemService("audio");
        return (audioManager.isWiredHeadsetOn()) || (audioManager.isBluetoothA2dpOn());
    }

    /**
     * Joins the values as "v1,v2,...," for the debug log.
     */
    private static void logEqValues(int[] values) {
        String text = "";
        for (int value : values) {
            text = text + value + ",";
        }
        if (DebugLog.enabled) {
            DebugLog.warn("EQManager", "currentEQValue:" + text);
        }
    }

    private static void logBvValues(int[] values) {
        String text = "";
        for (int value : values) {
            text = text + value + ",";
        }
        if (DebugLog.enabled) {
            DebugLog.warn("EQManager", "currentBVValue:" + text);
        }
    }

    /**
     * Reads back the first Bv value last saved by applyBvSettings.
     */
    public static int getBassBoost(Context context) {
        return AudioSettingsPreferences.getInstance().getEqBassBoost();
    }

    public static int getSurroundSound(Context context) {
        return AudioSettingsPreferences.getInstance().getEqSurroundSound();
    }

    public static int getChannelBalance(Context context) {
        return AudioSettingsPreferences.getInstance().getEqChannelBalance();
    }

    public static void setBandSettingA(Context context, int value) {
        AudioSettingsPreferences.getInstance().setEqBassBoost(value);
    }

    public static void setBandSettingB(Context context, int value) {
        AudioSettingsPreferences.getInstance().setEqSurroundSound(value);
    }

    public static void setBandSettingC(Context context, int value) {
        AudioSettingsPreferences.getInstance().setEqChannelBalance(value);
    }

    /**
     * The config switch that lets HiFi be switched on automatically (off unless the config says so).
     */
    public static boolean isHifiSwitchOn() {
        return com.zaltatro.common.config.ConfigManager2.getInstance()
            .getBoolean(com.zaltatro.android.app.config.AppConfigKeys.LISTEN_SWITCHPARAM_HIFI_AUTO_OPEN, false);
    }

    /**
     * Checks only that the Viper selection value is -9, not whether Viper eq is open.
     */
    public static boolean isHiFiMode() {
        return AudioSettingsPreferences.getInstance().getViperEqSelect() == -9;
    }

    /**
     * Valid indexes are 0..7; anything else, including custom selections, gives null.
     */
    public static String getPresetName(int index) {
        String[] names = PRESET_NAMES;
        if (index >= names.length || index < 0) {
            return null;
        }
        return names[index];
    }

    /**
     * Reverses EqPresetCodes.getPresetCode for its fixed codes: A1..A5 give the same names
     * getModeName gives for modes 0, -1, -2, -8 and -9, and any other code gives null.
     */
    public static String getPresetNameByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        switch (code) {
            case "A5":
                return "HiFi现场";
            case "A4":
                return "3D旋转";
            case "A3":
                return "纯净人声";
            case "A2":
                return "超重低音";
            case "A1":
                return "3D丽音";
            default:
                return null;
        }
    }

    /**
     * Accepts only paths under the app root's .community folder and returns the last segment; root
     * + ".community/123.irs" gives "123.irs", which serves as the attachment key.
     */
    public static String getCommunityFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.startsWith(CommonConstants.APP_ROOT_PATH
            + ".community"
            + File.separator)) {
            return null;
        }
        return path.substring(path.lastIndexOf(File.separator) + 1,
            path.length());
    }

    /**
     * Returns the number before the last dot of the last segment: "/a/4521.irs" gives 4521. No
     * dot, a leading dot, a non-number, or a separator only at position 0 as in "/12.irs" gives 0.
     */
    public static int parseFileId(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        int index = path.lastIndexOf(File.separator);
        if (index > 0) {
            String fileName = path.substring(index + 1);
            if (TextUtils.isEmpty(fileName)) {
                return 0;
            }
            index = fileName.lastIndexOf(".");
            if (index > 0) {
                try {
                    int fileId = Integer.valueOf(fileName.substring(0, index));
                    return fileId;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Checks sources in a fixed order: singer effect, Viper selection, normal selection, car, and
     * uses only the first that applies. A singer id with no store entry gives an empty string
     * without trying the others; with no source applicable the result is empty.
     */
    public static String getCurrentPresetName() {
        String code = "";

        int singerId = UserVipHelper.getSingerViperId();
        if (singerId > 0) {
            SingerEffectStore.SingerEffect entry
                = SingerEffectStore.getInstance().getBySingerId(singerId);
            if (entry != null) {
                code = String.valueOf(entry.singerId);
            }
        } else if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            code = EqPresetCodes.getPresetCode(
                AudioSettingsPreferences.getInstance().getViperEqSelect()
            );
        } else if (AudioSettingsPreferences.getInstance().isNormalEqOpen()) {
            code = EqPresetCodes.getBvPresetCode(
                AudioSettingsPreferences.getInstance().getNormalEqSelect()
            );
        } else if (AudioSettingsPreferences.getInstance().isViperCarOpen()) {
            // The car case returns "brand-name" directly instead of a code.
            return AudioSettingsPreferences.getInstance().getViperCarBrandName()
                + "-"
                + AudioSettingsPreferences.getInstance().getViperCarName();
        }
        return code;
    }

    /**
     * Tries the irs path first and the vpf path only when the irs path isn't a community file;
     * gives "singer-song" from the stored attachment, or null.
     */
    public static String getCommunityAttachmentName() {
        String irsName = getCommunityFileName(
            AudioSettingsPreferences.getInstance().getEqCustomViperPath()
        );
        String fileName = irsName;
        if (TextUtils.isEmpty(irsName)) {
            fileName = getCommunityFileName(
                AudioSettingsPreferences.getInstance().getEqCustomViperVpfPath()
            );
        }
        if (!TextUtils.isEmpty(fileName)) {
            CommunityAttachment attachment = getCommunityAttachment(fileName);
            if (attachment != null) {
                return attachment.getSingerName()
                    + "-"
                    + attachment.getSongName();
            }
        }
        return null;
    }

    /**
     * Read-modify-write of the whole file: the attachment is stored under its key, replacing any
     * earlier one with the same key. If the existing content isn't valid JSON, the exception is
     * printed and nothing is written.
     */
    public static void saveCommunityAttachment(
        CommunityAttachment attachment
    ) {
        String json = FileUtils.readString(ATTACHMENT_FILE_PATH, "utf-8");
        JSONObject object;
        try {
            if (TextUtils.isEmpty(json)) {
                object = new JSONObject();
            } else {
                object = new JSONObject(json);
            }
            object.put(attachment.getKey(),
                attachment.toJson());

            FileUtils.writeString(object.toString(),
                ATTACHMENT_FILE_PATH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only attachments whose file still exists on disk; missing ones stay in the file.
     * Empty or unparsable content gives an empty list.
     */
    public static ArrayList<CommunityAttachment> getCommunityAttachments() {
        String json = FileUtils.readString(ATTACHMENT_FILE_PATH, "utf-8");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator iterator = object.keys();
            ArrayList<CommunityAttachment> list = new ArrayList<>();
            while (iterator.hasNext()) {
                CommunityAttachment attachment
                    = CommunityAttachment
                    .fromJson(
                        (JSONObject) object.get((String) iterator.next())
                    );
                if (new File(attachment.getFilePath()).isFile()) {
                    list.add(attachment);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * A key absent from the object makes JSONObject.get throw, so that case also returns null.
     */
    public static CommunityAttachment getCommunityAttachment(String key) {
        String json = FileUtils.readString(ATTACHMENT_FILE_PATH, "utf-8");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return CommunityAttachment.fromJson((JSONObject) new JSONObject(json).get(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys not present are ignored by JSONObject.remove; with an empty or absent file, "{}" is
     * written.
     */
    public static void removeCommunityAttachments(
        List<CommunityAttachment> list
    ) {
        String json = FileUtils.readString(ATTACHMENT_FILE_PATH, "utf-8");
        try {
            JSONObject object;
            if (TextUtils.isEmpty(json)) {
                object = new JSONObject();
            } else {
                object = new JSONObject(json);
            }
            for (int i = 0; i < list.size(); i++) {
                object.remove(String.valueOf(
                    list.get(i).getKey()));
            }
            FileUtils.writeString(object.toString(), ATTACHMENT_FILE_PATH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Device list file, also resolved at class load from the application context.
     */
    private static final String DEVICE_FILE_PATH = KGCommonApplication.getContext().getFilesDir().toString() + "/viper_device";

    /**
     * Replaces the whole file with just the given models keyed by id, unlike the attachment
     * methods, which merge. Of two models with the same id the later one is kept, and a model
     * whose JSON fails is skipped while the rest are still saved.
     */
    public static void saveViperDevices(ArrayList<ViperDevice.Model> list) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            ViperDevice.Model model = list.get(i);
            try {
                object.put(String.valueOf(model.getId()),
                    model.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        FileUtils.writeString(object.toString(), DEVICE_FILE_PATH);
    }

    /**
     * Same read, remove, write cycle as removeCommunityAttachments, keyed by device id.
     */
    public static void removeViperDevices(List<ViperDevice.Model> list) {
        String json = FileUtils.readString(DEVICE_FILE_PATH, "utf-8");
        try {
            JSONObject object;
            if (TextUtils.isEmpty(json)) {
                object = new JSONObject();
            } else {
                object = new JSONObject(json);
            }
            for (int i = 0; i < list.size(); i++) {
                object.remove(String.valueOf(list.get(i).getId()));
            }
            FileUtils.writeString(object.toString(), DEVICE_FILE_PATH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each stored object is read twice, once for its brand and once for the model built on that
     * brand; unlike attachments, no file check is made.
     */
    public static ArrayList<ViperDevice.Model> getViperDevices() {
        String json = FileUtils.readString(DEVICE_FILE_PATH, "utf-8");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator iterator = object.keys();
            ArrayList<ViperDevice.Model> list = new ArrayList<>();
            while (iterator.hasNext()) {
                JSONObject deviceObject = (JSONObject) object.get((String) iterator.next());
                ViperDevice.Model model
                    = ViperDevice.Model.fromJson(
                    ViperDevice.Brand.fromJson(deviceObject),
                    deviceObject
                );
                list.add(model);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Two linear ranges: levels below 8 step by 10 from 20 (0 gives 20, 7 gives 90), and 8 and up
     * step by 100 from 100 (8 gives 100, 9 gives 200).
     */
    public static int getBvLevel(int level) {
        int result;
        if (level >= 8) {
            result = (level - 8) * 100 + 100;
        } else {
            result = level * 10 + 20;
        }
        return result;
    }

    /**
     * Codes used by getCurrentPresetName: A-codes for Viper modes, B-codes for normal selections.
     */
    public static class EqPresetCodes {
        public static String getPresetCode(int currentMode) {
            switch (currentMode) {
                case -9:
                    return "A5";
                case -8:
                    return "A4";
                case -1:
                    return "A2";
                case 0:
                    return "A1";
                case -2:
                    return "A3";
                // -3 prefers the community attachment name, then a numeric id from the irs path,
                // then from the vpf path, else an empty string.
                case -3:
                    String communityAttachmentName = EqManager.getCommunityAttachmentName();
                    if (!TextUtils.isEmpty(communityAttachmentName)) {
                        return communityAttachmentName;
                    }
                    int parseFileId = EqManager.parseFileId(
                        AudioSettingsPreferences.getInstance().getEqCustomViperPath());
                    if (parseFileId == 0) {
                        parseFileId = EqManager.parseFileId(
                            AudioSettingsPreferences.getInstance().getEqCustomViperVpfPath());
                    }
                    return parseFileId == 0 ? ""
                        : String.valueOf(parseFileId);
                default:
                    return "";
            }
        }

        /**
         * 1..7 map to B1..B7, every custom selection from 8 up shares B8, and 0 or below gives an
         * empty string.
         */
        public static String getBvPresetCode(int normalEqSelect) {
            if (normalEqSelect <= 0) {
                return "";
            }
            switch (normalEqSelect) {
                case 1:
                    return "B1";
                case 2:
                    return "B2";
                case 3:
                    return "B3";
                case 4:
                    return "B4";
                case 5:
                    return "B5";
                case 6:
                    return "B6";
                case 7:
                    return "B7";
                default:
                    return "B8";
            }
        }
    }

    /**
     * Unpacked form of the stored 3D rotate int; change is not part of the packed value and only
     * tells applyViper3DRotate which parts to push.
     */
    public static class Viper3DRotateSetting {
        public int change;
        public int rotate;
        public boolean bassEnable;
        public int bass;
        public boolean fieldEnable;
        public int field;

        /**
         * Leaves change at 0, so applying the result pushes nothing until change is set.
         */
        public Viper3DRotateSetting(int rotate
            , boolean bassEnable
            , int bass
            , boolean fieldEnable
            , int field
        ) {
            this.rotate = rotate;
            this.bassEnable = bassEnable;
            this.bass = bass;
            this.fieldEnable = fieldEnable;
            this.field = field;
        }

        public Viper3DRotateSetting(int rotate
            , boolean bassEnable
            , int bass
            , boolean fieldEnable
            , int field, int change
        ) {
            this.rotate = rotate;
            this.bassEnable = bassEnable;
            this.bass = bass;
            this.fieldEnable = fieldEnable;
            this.field = field;
            this.change = change;
        }

        @Override
        public String toString() {
            return "Viper3DRotateSetting{change=" + this.change + ", rotate=" + this.rotate + ", bassEnable=" + this.bassEnable + ", bass=" + this.bass + ", fieldEnable=" + this.fieldEnable + ", field=" + this.field + '}';
        }
    }

    /**
     * Names for the Viper modes with a fixed curve or effect; -3, whose name depends on the loaded
     * files, and unknown modes give null.
     */
    public static String getModeName(int mode) {
        switch (mode) {
            default:
                return null;
            case 0:
                return "3D丽音";
            case -1:
                return "超重低音";
            case -2:
                return "纯净人声";
            case -9:
                return "HiFi现场";
            case -8:
                return "3D旋转";
            case -7:
                return "现场";
            case -6:
                return "人声";
            case -5:
                return "摇滚";
            case -4:
                return "流行";
        }
    }
}
