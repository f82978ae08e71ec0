/*
 * Wraps an incoming Intent so that reading it does not throw when its extras cannot be
 * unmarshalled. The constructor copies the given intent, or an empty one for null, then probes the
 * original's extras once. When that probe fails with a class-not-found unmarshalling message, the
 * caller's intent has its extras replaced by an empty Bundle. Each getter override delegates to
 * Intent and returns a fallback on any exception: the caller's default for primitives, false for
 * hasExtra, and an empty string, array, list or Bundle for most others. Single Parcelable,
 * Serializable and Parcelable-list reads fall back to null.
 */
package com.zaltatro.common.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 包装一层，防止意外的抛出异常
 */
public class SafeIntentWrapper extends Intent {

    /**
     * A null intent becomes an empty Intent so super never receives null, and sanitizeExtras then
     * returns early for it.
     */
    public SafeIntentWrapper(Intent intent) {
        super(intent != null ? intent : new Intent());
        sanitizeExtras(intent);
    }

    private void sanitizeExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        try {
            // Reading any key unparcels the whole Bundle, so this single lookup surfaces
            // deserialization errors for all extras. The returned value is ignored.
            bundle.get("com.zaltatro.viper.intent_pchecker");
        } catch (Exception e) {
            // Only the two class-not-found unmarshalling messages trigger the wipe. Any other
            // exception, or one with no message, leaves the extras as they are and is only
            // printed.
            if (e.getMessage() != null &&
                    (e.getMessage().contains("Parcelable encountered ClassNotFoundException reading a Serializable object") || e.getMessage().contains("ClassNotFoundException when unmarshalling"))) {
                // This acts on the intent passed in, not on this wrapper, and discards all of its
                // extras, including readable ones.
                intent.replaceExtras(new Bundle());
            }
            e.printStackTrace();
        }
    }

    /**
     * On failure this returns an empty string, though a missing action still comes back as null
     * from Intent.
     */
    @Override
    public String getAction() {
        try {
            return super.getAction();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Falls back to null, the same value Intent gives for an absent key, so callers must
     * null-check either way.
     */
    @Override
    public <T extends Parcelable> T getParcelableExtra(String name) {
        try {
            return super.getParcelableExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Failure gives an empty string, while an absent key still gives null from Intent, so the two
     * cases differ.
     */
    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Primitive getters return the caller's default on failure, matching what Intent returns for a
     * missing key.
     */
    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            return super.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public byte getByteExtra(String name, byte defaultValue) {
        try {
            return super.getByteExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public CharSequence getCharSequenceExtra(String name) {
        try {
            return super.getCharSequenceExtra(name);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public char getCharExtra(String name, char defaultValue) {
        try {
            return super.getCharExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        try {
            return super.getLongExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public float getFloatExtra(String name, float defaultValue) {
        try {
            return super.getFloatExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public double getDoubleExtra(String name, double defaultValue) {
        try {
            return super.getDoubleExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns null on failure, as for an absent key.
     */
    @Override
    public Serializable getSerializableExtra(String name) {
        try {
            return super.getSerializableExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * List getters return a fresh empty list on failure, but an absent key still yields null from
     * Intent.
     */
    @Override
    public ArrayList<CharSequence> getCharSequenceArrayListExtra(String name) {
        try {
            return super.getCharSequenceArrayListExtra(name);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public ArrayList<Integer> getIntegerArrayListExtra(String name) {
        try {
            return super.getIntegerArrayListExtra(name);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public ArrayList<String> getStringArrayListExtra(String name) {
        try {
            return super.getStringArrayListExtra(name);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Unlike the other list getters, this one falls back to null.
     */
    @Override
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
        try {
            return super.getParcelableArrayListExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Array getters return a zero-length array on failure, while an absent key still yields null.
     */
    @Override
    public boolean[] getBooleanArrayExtra(String name) {
        try {
            return super.getBooleanArrayExtra(name);
        } catch (Exception e) {
            return new boolean[0];
        }
    }

    /**
     * A new empty Bundle is returned on failure, so writing to it changes nothing in this intent.
     */
    @Override
    public Bundle getBundleExtra(String name) {
        try {
            return super.getBundleExtra(name);
        } catch (Exception e) {
            return new Bundle();
        }
    }

    /**
     * Failure yields an empty Bundle, so the wrapper reports no extras instead of throwing.
     */
    @Override
    public Bundle getExtras() {
        try {
            return super.getExtras();
        } catch (Exception e) {
            return new Bundle();
        }
    }

    @Override
    public byte[] getByteArrayExtra(String name) {
        try {
            return super.getByteArrayExtra(name);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Override
    public char[] getCharArrayExtra(String name) {
        try {
            return super.getCharArrayExtra(name);
        } catch (Exception e) {
            return new char[0];
        }
    }

    @Override
    public CharSequence[] getCharSequenceArrayExtra(String name) {
        try {
            return super.getCharSequenceArrayExtra(name);
        } catch (Exception e) {
            return new CharSequence[0];
        }
    }

    @Override
    public double[] getDoubleArrayExtra(String name) {
        try {
            return super.getDoubleArrayExtra(name);
        } catch (Exception e) {
            return new double[0];
        }
    }

    @Override
    public float[] getFloatArrayExtra(String name) {
        try {
            return super.getFloatArrayExtra(name);
        } catch (Exception e) {
            return new float[0];
        }
    }

    @Override
    public int[] getIntArrayExtra(String name) {
        try {
            return super.getIntArrayExtra(name);
        } catch (Exception e) {
            return new int[0];
        }
    }

    @Override
    public long[] getLongArrayExtra(String name) {
        try {
            return super.getLongArrayExtra(name);
        } catch (Exception e) {
            return new long[0];
        }
    }

    @Override
    public Parcelable[] getParcelableArrayExtra(String name) {
        try {
            return super.getParcelableArrayExtra(name);
        } catch (Exception e) {
            return new Parcelable[0];
        }
    }

    @Override
    public String[] getStringArrayExtra(String name) {
        try {
            return super.getStringArrayExtra(name);
        } catch (Exception e) {
            return new String[0];
        }
    }

    @Override
    public short getShortExtra(String name, short defaultValue) {
        try {
            return super.getShortExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public short[] getShortArrayExtra(String name) {
        try {
            return super.getShortArrayExtra(name);
        } catch (Exception e) {
            return new short[0];
        }
    }

    /**
     * Failure reports the key as absent.
     */
    @Override
    public boolean hasExtra(String name) {
        try {
            return super.hasExtra(name);
        } catch (Exception e) {
            return false;
        }
    }
}
