package com.zaltatro.common.business.dualsim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.List;

/**
 * The SIM cards in the phone's two slots, from the active subscriptions: each slot's IMSI and line
 * number, "" where the system does not tell it. Callers hold the phone-state permission.
 */
public final class CarrierInfoProvider {

    private CarrierInfoProvider() {
    }

    /** What the two slots hold. */
    public static class CarrierInfo {
        public String imsi0 = "";
        public String number0 = "";
        public String imsi1 = "";
        public String number1 = "";

        @Override
        public String toString() {
            return "CarrierInfo{imsi0=" + imsi0 + ", number0=" + number0 + ", imsi1=" + imsi1 + ", number1=" + number1 + "}";
        }
    }

    /** The cards in slots 0 and 1; null when the system lists no active subscription (or before API 22). */
    @SuppressLint("MissingPermission")
    public static CarrierInfo getCarrierInfo() {
        if (Build.VERSION.SDK_INT < 22) {
            return null;
        }
        Context context = KGCommonApplication.getContext();
        List<SubscriptionInfo> subscriptions;
        try {
            SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            subscriptions = manager == null ? null : manager.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            return null;
        }
        if (subscriptions == null || subscriptions.isEmpty()) {
            return null;
        }
        CarrierInfo info = new CarrierInfo();
        for (SubscriptionInfo subscription : subscriptions) {
            String number = subscription.getNumber() == null ? "" : subscription.getNumber();
            String imsi = subscriberId(context, subscription.getSubscriptionId());
            if (subscription.getSimSlotIndex() == 0) {
                info.imsi0 = imsi;
                info.number0 = number;
            } else if (subscription.getSimSlotIndex() == 1) {
                info.imsi1 = imsi;
                info.number1 = number;
            }
        }
        return info;
    }

    /** The subscription's IMSI; "" when the system keeps it from the app. */
    @SuppressLint("MissingPermission")
    private static String subscriberId(Context context, int subscriptionId) {
        if (Build.VERSION.SDK_INT < 24) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager == null ? null : manager.createForSubscriptionId(subscriptionId).getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
