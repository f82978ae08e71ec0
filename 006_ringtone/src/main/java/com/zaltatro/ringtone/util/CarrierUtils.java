package com.zaltatro.ringtone.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Tells which carrier the SIM card belongs to. Colour ring back tones are ordered through the
 * carrier, so the ringtone screens switch their offers on this value.
 */
public final class CarrierUtils {
    /** China Mobile. */
    public static final String CMM = "cmm";
    /** China Unicom. */
    public static final String UNC = "unc";
    /** China Telecom. */
    public static final String CTM = "ctm";
    /** No SIM card, or one of another carrier. */
    public static final String NONE = "nonecard";

    private CarrierUtils() {
    }

    /**
     * "cmm", "unc", "ctm" or "nonecard", from the MCC+MNC of the SIM operator. Never null.
     */
    public static String getCarrierType(Context context) {
        String operator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                operator = tm.getSimOperator();
            }
        } catch (Exception e) {
            operator = null;
        }
        return typeOf(operator);
    }

    static String typeOf(String operator) {
        if (TextUtils.isEmpty(operator)) {
            return NONE;
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
                || operator.equals("46007") || operator.equals("46008")) {
            return CMM;
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return UNC;
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return CTM;
        }
        return NONE;
    }

    /**
     * Subscriber id of the SIM card, or "" when it cannot be read (no card, or no permission to
     * read the phone state).
     */
    public static String getCarrierId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
