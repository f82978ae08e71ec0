/*
 * Holds one selectable audio quality: a name, a label, a size text, a quality code and an optional
 * FeeSong. Equality and the hash use only the label, so two items with the same label but
 * different codes count as equal. Ordering goes through compareQuality. The cloud-file label ranks
 * highest, then the DSD, master-tape and clear codes in that order above every other code, and the
 * remaining codes compare numerically.
 */
package com.zaltatro.android.app.player.domain.qualitysel;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;

public class QualityItem implements Comparable {

    @Override
    public int compareTo(Object another) {
        // The raw Comparable receives Object and casts it, so comparing with anything that is not
        // a QualityItem throws ClassCastException.
        return compareQuality((QualityItem)another);
    }

    public QualityItem(String name, String label, String size, int quality) {
        super();
        this.name = name;
        this.label = label;
        this.sizeText = size;
        this.quality = quality;
    }

    public final String name;
    public final String label;
    public final String sizeText;
    public final int quality;
    private FeeSong goods;

    @Override
    public int hashCode() {
        final int prime = 31;
        // Because the result starts at 0, the hash is 31 times the label's hash, or 0 when the
        // label is null.
        int result = 0;
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Only labels are compared. The argument is cast directly, and its label must be non-null.
        QualityItem item = (QualityItem) obj;
        return item.label.equals(label) ? true : false;
    }

    public FeeSong getGoods() {
        return goods;
    }

    public void setGoods(FeeSong goods) {
        this.goods = goods;
    }

    /**
     * 比较音质
     * 云盘文件最大，其次依次为 DSD、母带、清澈，其余按音质值比较
     * @param other 另一项
     * @return 比较结果
     */
    public int compareQuality(QualityItem other) {
        // The cloud label is checked before any quality code, so it outranks every quality.
        if ("云盘文件".equals(label)) {
            return 1;
        } else if ("云盘文件".equals(other.label)) {
            return -1;
        }
        // Equal codes tie before the special codes are checked, so two DSD items return 0.
        if (other.quality == quality) {
            return 0;
        } else if (AudioQuality.QUALITY_DSD.getCode() == quality) {
            return 1;
        } else if (AudioQuality.QUALITY_DSD.getCode() == other.quality) {
            return -1;
        } else if (AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode() == quality) {
            return 1;
        } else if (AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode() == other.quality) {
            return -1;
        } else if (AudioQuality.QUALITY_VIPER_CLEAR.getCode() == quality) {
            return 1;
        } else if (AudioQuality.QUALITY_VIPER_CLEAR.getCode() == other.quality) {
            return -1;
        } else {
            // For any other codes the plain difference decides the order. For example, codes 4 and
            // 2 give 2, which is positive, so this item ranks higher.
            return quality - other.quality;
        }
    }

}
