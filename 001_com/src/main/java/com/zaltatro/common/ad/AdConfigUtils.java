package com.zaltatro.common.ad;

import com.zaltatro.common.ad.entity.AdItemData;
import com.zaltatro.common.ad.entity.AdItemWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rules of the listen page's bubble, held for one run of the app: the number of slots in its
 * row, the kinds of items it rotates (in the order they are offered a free slot, which is also
 * their priority), and per kind two counters. The rotation array is {slots used, most slots}: the
 * presenter raises and lowers the first as it places and frees items. The show array is
 * {times shown, most shows}, where a most of 0 means no limit; once a kind has been shown its most,
 * it is not shown again in this run.
 */
public class AdConfigUtils {

    private static final int SLOT_COUNT = 5;

    /** The kinds of items, in the order fillSlot offers them a free slot. */
    public static final List<String> rotationKeys = Collections.unmodifiableList(
            Arrays.asList("ad", "fxfollow", "recommend", "contact", "game"));

    /** Most slots each kind may hold at once, in the order of rotationKeys. */
    private static final int[] MAX_SLOTS = {1, 2, 1, 1, 1};

    /** Most shows of each kind in one run (0: no limit), in the order of rotationKeys. */
    private static final int[] MAX_SHOWS = {3, 0, 3, 0, 3};

    private static final ConcurrentHashMap<String, Integer[]> rotations = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Integer[]> shows = new ConcurrentHashMap<>();

    static {
        for (int i = 0; i < rotationKeys.size(); i++) {
            rotations.put(rotationKeys.get(i), new Integer[]{0, MAX_SLOTS[i]});
            shows.put(rotationKeys.get(i), new Integer[]{0, MAX_SHOWS[i]});
        }
    }

    public static int getSlotCount() {
        return SLOT_COUNT;
    }

    /** Whether the bubble rotates items of this kind. */
    public static boolean isKeyEnabled(String key) {
        return key != null && rotations.containsKey(key);
    }

    /** {slots used, most slots} of the kind, or null for a kind the bubble does not rotate. */
    public static Integer[] getRotationArray(String key) {
        return key == null ? null : rotations.get(key);
    }

    /** {times shown, most shows (0: no limit)} of the kind, or null for an unknown kind. */
    public static Integer[] getShowConfig(String key) {
        return key == null ? null : shows.get(key);
    }

    /** Whether the kind may still be shown in this run. */
    public static boolean canRotate(String key) {
        Integer[] show = getShowConfig(key);
        if (show == null) return false;
        return show[1] <= 0 || show[0] < show[1];
    }

    public static void increaseShowCount(String key) {
        Integer[] show = getShowConfig(key);
        if (show != null) show[0]++;
    }

    /** The kind holds no slot any more. */
    public static void resetRoundState(String key) {
        Integer[] rotation = getRotationArray(key);
        if (rotation != null) rotation[0] = 0;
    }

    /** The kind's shows count from zero again (its items are gone, new ones may be shown). */
    public static void clearRoundState(String key) {
        Integer[] show = getShowConfig(key);
        if (show != null) show[0] = 0;
    }

    /**
     * A wrapper the bubble can rotate gets its kind's priority (a lower value wins a full row);
     * one without an item, or with a kind the bubble does not rotate, gives null.
     */
    public static AdItemWrapper verifyItem(AdItemWrapper wrapper) {
        if (wrapper == null) return null;
        AdItemData data = wrapper.getData();
        if (data == null || !isKeyEnabled(data.getKey())) return null;
        wrapper.setPriority(rotationKeys.indexOf(data.getKey()));
        return wrapper;
    }
}
