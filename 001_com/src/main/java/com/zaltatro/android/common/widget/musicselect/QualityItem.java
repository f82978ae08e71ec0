/*
 * Data for one quality-list row: texts, audio quality, and available, checked and disabled flags.
 */
package com.zaltatro.android.common.widget.musicselect;

import com.zaltatro.common.entity.AudioQuality;

public class QualityItem {
    String title;
    String subtitle;
    String sizeText;
    AudioQuality quality;
    boolean available;
    boolean checked;
    boolean disabled;
}
