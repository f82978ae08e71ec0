/*
 * Selects album tags for display from a backend list, using each tag's type and its trimmed
 * description. Every selector drops tags that getTagText rejects and keeps backend order. Each
 * selector also caps type 1 and type 3 at three tags apiece. firstTag and buildDisplayTags both
 * start from getPrimaryTags, so the first type-1 tag goes only to firstTag and the others go only
 * to buildDisplayTags. All methods are static, and no state is shared.
 */
package com.zaltatro.hw.biz.repo.parser;

import android.text.TextUtils;

import com.zaltatro.hw.biz.repo.entity.AlbumDisplayTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility for selecting album display tags.
 */
public final class AlbumTagUtils {

    /**
     * buildDisplayTags can reach this cap but never pass it, since it adds at most two type-1 tags
     * and three type-3 tags.
     */
    private static final int MAX_TAG_COUNT = 5;
    private static final int MAX_PRIMARY_OR_SECONDARY_COUNT = 3;

    /**
     * Returns the first valid type=1 tag.
     */
    public static AlbumDisplayTag firstTag(List<AlbumDisplayTag> tagList) {
        List<AlbumDisplayTag> primaryTags = getPrimaryTags(tagList);
        return primaryTags.isEmpty() ? null : primaryTags.get(0);
    }

    /**
     * Returns the type=1 tags after the first one, followed by the type=3 tags,
     * each group in backend order, up to a total of 5 labels.
     */
    public static List<AlbumDisplayTag> buildDisplayTags(List<AlbumDisplayTag> tagList) {
        List<AlbumDisplayTag> primaryTags = getPrimaryTags(tagList);
        List<AlbumDisplayTag> secondaryTags = getSecondaryTags(tagList);
        List<AlbumDisplayTag> result = new ArrayList<>();

        // Starting at 1 skips the tag that firstTag returns. For example, valid tags of types [1,
        // 3, 1, 1, 1, 3] at positions 0 to 5 give primaries 0, 2, 3 and secondaries 1, 5, so the
        // result is positions 2, 3, 1, 5.
        for (int i = 1; i < primaryTags.size() && result.size() < MAX_TAG_COUNT; i++) {
            // Keep type=1 in backend order.
            result.add(primaryTags.get(i));
        }
        for (AlbumDisplayTag tag : secondaryTags) {
            if (result.size() >= MAX_TAG_COUNT) {
                break;
            }
            result.add(tag);
        }

        return result;
    }

    /**
     * Returns type=1 tags in backend order, up to 3 items.
     */
    public static List<AlbumDisplayTag> getPrimaryTags(List<AlbumDisplayTag> tagList) {
        if (tagList == null || tagList.isEmpty()) {
            // This empty list is immutable. Input with no matching tag gets an empty ArrayList
            // instead.
            return Collections.emptyList();
        }
        List<AlbumDisplayTag> primaryTags = new ArrayList<>();
        for (AlbumDisplayTag tag : tagList) {
            if (isValidTag(tag) && tag.type == 1) {
                primaryTags.add(tag);
                // The scan stops once three type-1 tags are found, so later tags are never
                // examined.
                if (primaryTags.size() >= MAX_PRIMARY_OR_SECONDARY_COUNT) {
                    break;
                }
            }
        }
        return primaryTags;
    }

    /**
     * Returns type=3 tags in backend order, up to 3 items.
     */
    public static List<AlbumDisplayTag> getSecondaryTags(List<AlbumDisplayTag> tagList) {
        if (tagList == null || tagList.isEmpty()) {
            return Collections.emptyList();
        }
        List<AlbumDisplayTag> secondaryTags = new ArrayList<>();
        for (AlbumDisplayTag tag : tagList) {
            if (isValidTag(tag) && tag.type == 3) {
                secondaryTags.add(tag);
                if (secondaryTags.size() >= MAX_PRIMARY_OR_SECONDARY_COUNT) {
                    break;
                }
            }
        }
        return secondaryTags;
    }

    /**
     * Return type=1 first, then type=3, with each group keeping backend order and up to 3 items.
     */
    public static List<AlbumDisplayTag> getPrimaryAndSecondaryTags(List<AlbumDisplayTag> tagList) {
        if (tagList == null || tagList.isEmpty()) {
            return Collections.emptyList();
        }
        List<AlbumDisplayTag> primaryTags = new ArrayList<>();
        List<AlbumDisplayTag> secondaryTags = new ArrayList<>();
        for (AlbumDisplayTag tag : tagList) {
            // One pass fills both groups. Tags of other types, and tags whose group already holds
            // three, are skipped without ending the loop.
            if (!isValidTag(tag)) {
                continue;
            }
            if (tag.type == 1 && primaryTags.size() < MAX_PRIMARY_OR_SECONDARY_COUNT) {
                primaryTags.add(tag);
            } else if (tag.type == 3 && secondaryTags.size() < MAX_PRIMARY_OR_SECONDARY_COUNT) {
                secondaryTags.add(tag);
            }
        }
        List<AlbumDisplayTag> result = new ArrayList<>(primaryTags.size() + secondaryTags.size());
        result.addAll(primaryTags);
        result.addAll(secondaryTags);
        return result;
    }

    public static boolean isValidTag(AlbumDisplayTag tag) {
        return getTagText(tag) != null;
    }

    /**
     * Gives the trimmed description, or null for a null tag, a null or empty description, or one
     * made only of whitespace. For example, "  Jazz " gives "Jazz" and "   " gives null.
     * isValidTag depends on that null.
     */
    public static String getTagText(AlbumDisplayTag tag) {
        if (tag == null) {
            return null;
        }
        String desc = tag.getDesc();
        if (TextUtils.isEmpty(desc)) {
            return null;
        }
        desc = desc.trim();
        return desc.isEmpty() ? null : desc;
    }
}
