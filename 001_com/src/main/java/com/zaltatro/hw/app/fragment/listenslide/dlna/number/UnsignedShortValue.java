/*
 * Parses text into a number from 0 to 65535 and stores it as an Integer, throwing
 * NumberFormatException outside that range. Comparison subtracts the values, so the result lies
 * within plus or minus 65535.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.number;

public class UnsignedShortValue extends NumberValue implements Comparable {
    @Override // java.lang.Comparable
    public int compareTo(Object obj) {
        return compareValue((UnsignedShortValue)obj);
    }

    public UnsignedShortValue(String str, int i) {
        int parseInt = Integer.parseInt(str, i);
        if (parseInt < 0 || parseInt > 65535) {
            throw new NumberFormatException("Value out of range. Value:\"" + str + "\" Radix:" + i);
        }
        this.value = Integer.valueOf(parseInt);
    }

    public UnsignedShortValue(String str) {
        this(str, 10);
    }

    public int compareValue(UnsignedShortValue unsignedShortValue) {
        return ((Integer)this.value).intValue() - ((Integer)unsignedShortValue.value).intValue();
    }
}
