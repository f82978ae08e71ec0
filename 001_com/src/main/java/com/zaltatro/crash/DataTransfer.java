/*
 * Moves typed fields between an object and a Parcel, JSONObject or ContentValues, using one method
 * for both reading and writing. A subclass implements bindContainer and, for each field, calls
 * transferValue with the container, a key, the field's current value and the direction, then
 * stores what comes back. The runtime class of that value picks the codec: String, Long, Integer,
 * Boolean or Double. On write the value is stored and returned unchanged; on read the stored
 * value, or a type default, is returned.
 */
package com.zaltatro.crash;

import android.content.ContentValues;
import android.os.Parcel;

import com.zaltatro.crash.zip.CrashLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcels carry no keys, so a subclass reads a Parcel back correctly only if bindContainer reads
 * fields in the same order and with the same types it wrote them.
 */
abstract class DataTransfer {
    /**
     * isRead true fills the fields from the container; false writes the fields into it.
     */
    abstract void bindContainer(Object container, boolean isRead);

    <T> T firstNonNull(T one, T two) {
        // Used on ContentValues reads, where getAs* gives null for a missing key or a value that
        // cannot be converted.
        return one == null ? two : one;
    }

    <T> T transferValue(Object container, String name, T defaultValue, boolean isRead) {
        // The default value does two jobs: its type selects the branch, and on write it is the
        // value stored. A null default matches no branch and comes back null. Reading a Parcel
        // with a type other than the one written misaligns every later field.
        if (container instanceof Parcel) {
            Parcel parcel = (Parcel) container;
            if (defaultValue instanceof String) {
                String innerValue = (String) defaultValue;
                if (isRead) {
                    // name is not used for Parcels; position alone identifies the field.
                    return (T) parcel.readString();
                } else {
                    parcel.writeString(innerValue);
                    return defaultValue;
                }
            } else if (defaultValue instanceof Long) {
                long innerValue = (long) defaultValue;
                if (isRead) {
                    return (T) Long.valueOf(parcel.readLong());
                } else {
                    parcel.writeLong(innerValue);
                    return defaultValue;
                }
            } else if (defaultValue instanceof Integer) {
                int innerValue = (int) defaultValue;
                if (isRead) {
                    return (T) (Integer) parcel.readInt();
                } else {
                    parcel.writeInt(innerValue);
                    return defaultValue;
                }
            } else if (defaultValue instanceof Boolean) {
                boolean innerValue = (boolean) defaultValue;
                if (isRead) {
                    // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero
                    // byte reads as true.
                    return (T) (Boolean) (parcel.readByte() != 0 ? true : false);
                } else {
                    parcel.writeByte((byte) (innerValue ? 1 : 0));
                    return defaultValue;
                }

            } else if (defaultValue instanceof Double) {
                double innerValue = (double) defaultValue;
                if (isRead) {
                    return (T) (Double) parcel.readDouble();
                } else {
                    parcel.writeDouble(innerValue);
                    return defaultValue;
                }
            }
        } else if (container instanceof JSONObject) {
            JSONObject json = (JSONObject) container;
            try {
                if (defaultValue instanceof String) {
                    String innerValue = (String) defaultValue;
                    if (isRead) {
                        // opt* reads do not throw. A missing key gives "", 0, false, or NaN from
                        // optDouble, and never the passed default.
                        return (T) json.optString(name);
                    } else {
                        json.put(name, innerValue);
                        return defaultValue;
                    }
                } else if (defaultValue instanceof Long) {
                    long innerValue = (long) defaultValue;
                    if (isRead) {
                        return (T) (Long) json.optLong(name);
                    } else {
                        json.put(name, innerValue);
                        return defaultValue;
                    }
                } else if (defaultValue instanceof Integer) {
                    int innerValue = (int) defaultValue;
                    if (isRead) {
                        return (T) (Integer) json.optInt(name);
                    } else {
                        json.put(name, innerValue);
                        return defaultValue;
                    }
                } else if (defaultValue instanceof Boolean) {
                    boolean innerValue = (boolean) defaultValue;
                    if (isRead) {
                        return (T) (Boolean) json.optBoolean(name);
                    } else {
                        json.put(name, innerValue);
                        return defaultValue;
                    }
                } else if (defaultValue instanceof Double) {
                    double innerValue = (double) defaultValue;
                    if (isRead) {
                        return (T) (Double) json.optDouble(name);
                    } else {
                        // JSONObject.put rejects NaN and infinite doubles with a JSONException,
                        // which is caught below. The method then falls through and returns
                        // defaultValue, so a failed write is only printed.
                        json.put(name, innerValue);
                        return defaultValue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (container instanceof ContentValues) {
            ContentValues contents = (ContentValues) container;
            if (defaultValue instanceof String) {
                String innerValue = (String) defaultValue;
                if (isRead) {
                    // A missing key reads as "" here, and the Long, Integer, Boolean and Double
                    // branches fall back to 0, 0, false and 0.0 the same way, never to the passed
                    // default.
                    return firstNonNull((T) contents.getAsString(name), (T)"");
                } else {
                    contents.put(name, innerValue);
                    return defaultValue;
                }
            } else if (defaultValue instanceof Long) {
                long innerValue = (long) defaultValue;
                if (isRead) {
                    return firstNonNull((T) contents.getAsLong(name), (T)Long.valueOf(0));
                } else {
                    contents.put(name, innerValue);
                    return defaultValue;
                }
            } else if (defaultValue instanceof Integer) {
                int innerValue = (int) defaultValue;
                if (isRead) {
                    return firstNonNull((T) contents.getAsInteger(name),(T) Integer.valueOf(0));
                } else {
                    contents.put(name, innerValue);
                    return defaultValue;
                }
            } else if (defaultValue instanceof Boolean) {
                boolean innerValue = (boolean) defaultValue;
                if (isRead) {
                    return firstNonNull((T) contents.getAsBoolean(name),(T) Boolean.valueOf(false));
                } else {
                    contents.put(name, innerValue);
                    return defaultValue;
                }
            } else if (defaultValue instanceof Double) {
                double innerValue = (double) defaultValue;
                if (isRead) {
                    return firstNonNull((T) contents.getAsDouble(name),(T) Double.valueOf(0));
                } else {
                    contents.put(name, innerValue);
                    return defaultValue;
                }
            }
        }
        // Reached when the container is none of the three types, when the value's type has no
        // branch, or after a caught JSON write error. Reads log the key, and writes just return
        // the default.
        if (isRead) {
            CrashLogger.info("container is null, parcel error with key:" + name);
        }
        return defaultValue;
    }
}
