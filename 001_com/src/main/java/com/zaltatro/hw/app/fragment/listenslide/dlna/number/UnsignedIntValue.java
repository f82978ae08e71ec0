/*
 * Parses text into a number from 0 to 4294967295 and stores it as a Long, throwing
 * NumberFormatException outside that range, so ("FFFFFFFF", 16) is accepted.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.number;

public class UnsignedIntValue extends NumberValue implements Comparable {
    @Override // java.lang.Comparable
    public int compareTo(Object obj) {
        return compareValue((UnsignedIntValue)obj);
    }

    public UnsignedIntValue(String str) throws NumberFormatException {
        this(str, 10);
    }

    public UnsignedIntValue(String str, int i) throws NumberFormatException {
        long parseLong = Long.parseLong(str, i);
        if (parseLong < 0 || parseLong > 4294967295L) {
            throw new NumberFormatException("Value out of range. Value:\"" + str + "\" Radix:" + i);
        }
        this.value = Long.valueOf(parseLong);
    }

    public int compareValue(UnsignedIntValue unsignedIntValue) {
        long a = ((Long)this.value).longValue();
        long b = ((Long)unsignedIntValue.value).longValue();
        // Uses explicit comparisons because the long difference of two values can exceed the int
        // range.
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
