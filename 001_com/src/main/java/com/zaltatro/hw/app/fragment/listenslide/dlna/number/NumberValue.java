/*
 * An abstract Number that keeps its value as a boxed object set by subclasses. Every Number
 * conversion delegates to that object and falls back to 0 when no Number is available. toString
 * and equals also go through the stored value.
 */
package com.zaltatro.hw.app.fragment.listenslide.dlna.number;

public abstract class NumberValue extends Number {
    protected Object value;

    /**
     * Returns the stored value when it is a Number. This holds for the Short, Long and Integer
     * values the subclasses store.
     */
    private static Number toNumber(NumberValue number) {
        Object obj = number.value;
        if (obj != null) {
            if (obj instanceof Number) {
                return (Number)obj;
            } else if (number.value.getClass() == Long.TYPE) {
                return Long.valueOf(number.value.toString());
            } else {
                if (number.value.getClass() == int.class) {
                    return Integer.valueOf(number.value.toString());
                }
                if (number.value.getClass() == short.class) {
                    return Short.valueOf(number.value.toString());
                }
                if (number.value.getClass() == byte.class) {
                    return Byte.valueOf(number.value.toString());
                }
            }
        }
        return null;
    }

    private Number asNumber() {
        return toNumber(this);
    }

    @Override // java.lang.Number
    public double doubleValue() {
        Number asNumber = asNumber();
        if (asNumber != null) {
            return asNumber.doubleValue();
        }
        return 0.0d;
    }

    @Override // java.lang.Number
    public float floatValue() {
        Number asNumber = asNumber();
        if (asNumber != null) {
            return asNumber.floatValue();
        }
        return 0.0f;
    }

    @Override // java.lang.Number
    public int intValue() {
        Number asNumber = asNumber();
        if (asNumber != null) {
            return asNumber.intValue();
        }
        return 0;
    }

    @Override // java.lang.Number
    public long longValue() {
        Number asNumber = asNumber();
        if (asNumber != null) {
            return asNumber.longValue();
        }
        return 0;
    }

    @Override // java.lang.Object
    public String toString() {
        return this.value.toString();
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // Uses the boxed values' own equals, so an UnsignedByteValue and an UnsignedShortValue
        // that both hold 5 are not equal, because a Short never equals an Integer.
        if (obj instanceof NumberValue) {
            return this.value.equals(((NumberValue)obj).value);
        }
        return false;
    }
}
