/*
 * Parses text into a number from 0 to 255 and stores it as a Short, throwing NumberFormatException
 * outside that range. For example, ("ff", 16) gives 255 and "256" throws. Comparison subtracts the
 * two values, and the difference always fits in an int.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.number;

public class UnsignedByteValue extends NumberValue implements Comparable {
    public static short MAX_VALUE = 255;
    public static short MIN_VALUE = 0;

    @Override // java.lang.Comparable
    public int compareTo(Object obj) {
        // An argument of any other type throws ClassCastException.
        return compareValue((UnsignedByteValue)obj);
    }

    public UnsignedByteValue(String str) throws NumberFormatException {
        this(str, 10);
    }

    public UnsignedByteValue(String str, int i) throws NumberFormatException {
        int parseInt = Integer.parseInt(str, i);
        short s = MIN_VALUE;
        if (parseInt < s || parseInt > MAX_VALUE) {
            throw new NumberFormatException("Value out of range. Value:\"" + str + "\" Radix:" + i);
        }
        this.value = Short.valueOf((short)parseInt);
    }

    public int compareValue(UnsignedByteValue unsignedByteValue) {
        return ((Short)this.value).shortValue() - ((Short)unsignedByteValue.value).shortValue();
    }
}
