package com.zaltatro.common.business.unicom.config;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * SIM helpers of the carrier free-flow code: which carrier an IMSI belongs to (its MCC 460 and
 * MNC), the device's SIM, the carrier times and traffic texts, and the proxy tokens.
 */
public class PeriodUtils {

    /** China Unicom's network codes. */
    private static final String[] UNICOM_PREFIXES = {"46001", "46006", "46009"};
    /** China Telecom's network codes. */
    private static final String[] CHINANET_PREFIXES = {"46003", "46005", "46011"};

    public static boolean isUnicomSim(String imsi) {
        return hasPrefix(imsi, UNICOM_PREFIXES);
    }

    /** Whether the SIM in the device is a China Unicom one. */
    public static boolean isUnicomSim() {
        return isUnicomSim(getSim());
    }

    public static boolean isChinaNetSim(String imsi) {
        return hasPrefix(imsi, CHINANET_PREFIXES);
    }

    private static boolean hasPrefix(String imsi, String[] prefixes) {
        if (TextUtils.isEmpty(imsi)) {
            return false;
        }
        for (String prefix : prefixes) {
            if (imsi.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The device's SIM (its IMSI), "" when there is none or it cannot be read. */
    public static String getSim() {
        return DisplayUtils.getImsi(KGCommonApplication.getContext());
    }

    /** A SIM id is usable when it is set and not the all-zero placeholder. */
    public static boolean isValidNumber(String sim) {
        return !TextUtils.isEmpty(sim) && !"000000000000000".equals(sim);
    }

    /** Stores a value in the unicom settings file, where UnicomSimProvider reads the SIM slots. */
    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences("unicom_settings", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The carrier's time text, yyyyMMddHHmmss, as milliseconds. */
    public static long parseTimestamp(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no time", 0);
        }
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(text).getTime();
    }

    /** Bytes as megabytes with the given number of decimals, e.g. 13107200 and 1 give "12.5M". */
    public static String formatTraffic(long bytes, int decimals) {
        return String.format(Locale.US, "%." + decimals + "fM", bytes / 1048576d);
    }

    /** Saved money for the traffic, at MONEY_PER_MB yuan a megabyte, e.g. 10485760 and 1 give "2.9\u5143". */
    public static String formatMoney(long bytes, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f\u5143", bytes / 1048576d * MONEY_PER_MB);
    }

    /** The carrier's pay-per-use price of a megabyte, in yuan. */
    private static final double MONEY_PER_MB = 0.29d;

    /** The phone number stored for this SIM (IMSI), "" when the stored proxy state is another SIM's. */
    public static String toPhoneNumber(String imsi) {
        UnicomSettings settings = UnicomSettings.getInstance();
        if (!isValidNumber(imsi) || !imsi.equals(settings.getAvailableSim())) {
            return "";
        }
        return settings.getPhoneNumber();
    }

    /** Whether the activity period that started at activeStart lies in the total period that started at totalStart. */
    public static boolean inTotalPeriod(long totalStart, long activeStart) {
        return activeStart > 0 && activeStart >= totalStart;
    }

    /** Whether the activity period that started at activeStart lies in the month that started at monthStart. */
    public static boolean inMonthPeriod(long monthStart, long activeStart) {
        if (activeStart <= 0 || monthStart <= 0 || activeStart < monthStart) {
            return false;
        }
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(monthStart);
        Calendar active = Calendar.getInstance();
        active.setTimeInMillis(activeStart);
        return month.get(Calendar.YEAR) == active.get(Calendar.YEAR)
                && month.get(Calendar.MONTH) == active.get(Calendar.MONTH);
    }

    /**
     * Whether now lies in the package's ordering period that is stored in the unicom settings. No
     * stored period means not valid.
     */
    public static boolean isPeriodValid() {
        UnicomSettings settings = UnicomSettings.getInstance();
        long start = settings.getLong("package_period_start", 0L);
        long end = settings.getLong("package_period_end", 0L);
        long now = System.currentTimeMillis();
        return start > 0 && end > start && now >= start && now < end;
    }

    /**
     * The carrier VIP package is held and its stored ordering period is open. The carrier's
     * billing can't be reached, so isUnicomVip answers no and so does this.
     */
    public static boolean isVipPeriodOpen() {
        return com.zaltatro.common.environment.UserVipHelper.isUnicomVip() && isPeriodValid();
    }

    /** The carrier service the VIP pages report ("service"): 1 while the carrier VIP package is open, else 0. */
    public static int getChannelId() {
        return isVipPeriodOpen() ? 1 : 0;
    }

    /** The same for the carrier's super VIP package, which the app holds under the same VIP flag. */
    public static boolean isSuperVipPeriodOpen() {
        return com.zaltatro.common.environment.UserVipHelper.isUnicomVip() && isPeriodValid();
    }

    /** The ChinaNet proxy token: MD5 of the timestamp, host and calling line, in that order. */
    public static String buildChinaNetToken(String timestamp, String host, String callingLine) {
        return Md5Helper.md5(timestamp + host + callingLine);
    }

    /**
     * Whether a stream of the bound number goes through the normal free-flow proxy: a number is
     * bound and its user has no carrier VIP (the "UNI(Normal)" proxy of UnicomProxyHelper).
     */
    public static boolean isProxyMode(String number) {
        return !TextUtils.isEmpty(number) && !com.zaltatro.common.environment.UserVipHelper.isUnicomVip();
    }

    /** Whether it goes through the carrier VIP proxy: a number is bound and its user is a carrier VIP. */
    public static boolean isVipMode(String number) {
        return !TextUtils.isEmpty(number) && com.zaltatro.common.environment.UserVipHelper.isUnicomVip();
    }

    /** The unicom proxy token: the number and the MD5 of the number with the token key. */
    public static String buildProxyToken(String key, String number) {
        return number + ":" + Md5Helper.md5(number + key);
    }
}
