/*
 * Derives a zodiac sign code and its Chinese name from a "yyyy-MM-dd" birthday, and turns date
 * strings into an age or an elapsed-time label. getConstellationFromBirthday maps month and day
 * onto CONSTELLATIONS through DAYS_BOUNDARIES, and getConstellationName turns the code back into a
 * name. getAge and getTimeAgo measure against a server time string when one is given and the
 * device clock otherwise.
 */
package com.zaltatro.android.useraccount;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserBirthdayUtils {

	/**
	 * Null, blank, or not exactly three "-" parts returns Aquarius's code 11; a month or day of 0,
	 * or a month above 12, returns 0, which getConstellationName matches to no sign. Non-numeric
	 * parts make parseInt throw NumberFormatException.
	 */
	public static int getConstellationFromBirthday(String birthday) {
		if (birthday == null || birthday.trim().length() == 0)
			return CONSTELLATIONS[0].getDateCode();

		String[] splits = birthday.split("-");
		if (splits.length != 3)
			return CONSTELLATIONS[0].getDateCode();

		int month = Integer.parseInt(splits[1]);
		int day = Integer.parseInt(splits[2]);
		if (month == 0 || day == 0 || month > 12)
			return 0;
		// A day before the month's boundary belongs to the previous sign: "1990-01-10" has 10 <
		// 20, so month drops to 0 and wraps to Capricorn (10), while "1990-01-25" stays at index
		// 0, Aquarius (11).
		if (day < DAYS_BOUNDARIES[month - 1])
			month--;

		if (month > 0)
			return CONSTELLATIONS[month - 1].getDateCode();
		else
			return CONSTELLATIONS[11].getDateCode(); // 摩羯座
	}

	/**
	 * Code 0 and any code outside 1–12 return defaultValue.
	 */
	public static String getConstellationName(int code, String defaultValue) {
		for (int i = 0; i < CONSTELLATIONS.length; i++)
			if (code == CONSTELLATIONS[i].getDateCode())
				return CONSTELLATIONS[i].getDisplayName();
		return defaultValue;
	}

	public static int lastSelectedYear = -1;
	public static int lastSelectedMonth = -1;
	/**
	 * 星座
	 */
	public final static Constellation[] CONSTELLATIONS = new Constellation[] {
			Constellation.Aquarius, Constellation.Pisces, Constellation.Aries,
			Constellation.Taurus, Constellation.Gemini, Constellation.Cancer,
			Constellation.Leo, Constellation.Virgo, Constellation.Libra,
			Constellation.Scorpio, Constellation.Sagittarius,
			Constellation.Capricorn };

	/**
	 * 星座的日期边界。星座取决于出生日期而非月份
	 */
	public final static int DAYS_BOUNDARIES[] = new int[] { 20, 19, 21, 20, 21, 22,
			23, 23, 23, 24, 23, 22 };

	/**
	 * Codes run from 1 for Aries to 12 for Pisces; CONSTELLATIONS lists the signs from Aquarius
	 * onward, so index i holds the sign that starts on day DAYS_BOUNDARIES[i] of month i+1.
	 */
	enum Constellation {
		Capricorn(10, "摩羯座"), Aquarius(11, "水瓶座"), Pisces(12, "双鱼座"), Aries(
				1, "白羊座"), Taurus(2, "金牛座"), Gemini(3, "双子座"), Cancer(4,
				"巨蟹座"), Leo(5, "狮子座"), Virgo(6, "处女座"), Libra(7, "天秤座"), Scorpio(
				8, "天蝎座"), Sagittarius(9, "射手座");

		private int dateCode;
		private String displayName;

		Constellation(int dateCode, String displayName) {
			this.dateCode = dateCode;
			this.displayName = displayName;
		}

		public int getDateCode() {
			return this.dateCode;
		}

		public String getDisplayName() {
			return this.displayName;
		}
	}

	/**
	 * 婚姻状态
	 */
	private static MarriageStatus[] MARRIAGE_STATUSES = new MarriageStatus[] {
			MarriageStatus.Secret, MarriageStatus.Single, MarriageStatus.Inlove,
			MarriageStatus.Married };

	enum MarriageStatus {
		Secret(0, "保密"), Single(1, "单身"), Inlove(2, "恋爱中"), Married(3, "已婚");

		int code;
		String displayName;

		MarriageStatus(int code, String displayName) {
			this.code = code;
			this.displayName = displayName;
		}
	}

	/**
	 * 资料可见性
	 */
	private static ProfileVisibility[] PROFILE_VISIBILITIES = new ProfileVisibility[] {
			ProfileVisibility.Secret, ProfileVisibility.Public };

	enum ProfileVisibility {
		Secret(0, "保密"), Public(1, "公开");

		int code;
		String displayName;

		ProfileVisibility(int code, String displayName) {
			this.code = code;
			this.displayName = displayName;
		}
	}
	
	/**
	 * An empty serverTime means the device clock; a birthday after the reference date or an
	 * unparsable date gives "0".
	 */
	public static String getAge(String serverTime, String birthday) {
        try {
            if (TextUtils.isEmpty(birthday)) {
                return "0";
            }
            
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date birthDay = format.parse(birthday);  
            Date date1 = null;
            if (!TextUtils.isEmpty(serverTime)) {
                date1 = format.parse(serverTime);
            } else {
                date1 = new Date();  
            }  
            if(birthDay.getTime() >date1.getTime()){  
                return "0";  
            }  
            // Counts calendar years, less one if the month and day of the birthday haven't come yet.
            Calendar birthCal = Calendar.getInstance();
            birthCal.setTime(birthDay);
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(date1);
            int age = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
            // Birthday 2000-06-15 measured on 2020-06-14: the years differ by 20, the months match
            // and 14 < 15, so the age is 19.
            if (nowCal.get(Calendar.MONTH) < birthCal.get(Calendar.MONTH)
                    || (nowCal.get(Calendar.MONTH) == birthCal.get(Calendar.MONTH)
                    && nowCal.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            if (age < 0) {
                return "0";
            }
            return String.valueOf(age);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0";
	}
	
	/**
	 * An empty severTimeStr means the device clock; an unparsable date returns the empty string.
	 */
	public static String getTimeAgo(String severTimeStr, String acTimeStr) {
        String attributeStr = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date acTime = format.parse(acTimeStr);  

            Date severTime = null;
            if (!TextUtils.isEmpty(severTimeStr)) {
                severTime = format.parse(severTimeStr);
            } else {
                severTime = new Date();
            }
            
            // Division truncates toward zero: 75 days gives "2个月" as 75 / 30 = 2; a gap under a
            // day, even a future one, gives 0 and "0天", and larger future gaps also give "0天".
            int days = (int) ((severTime.getTime() - acTime.getTime()) / (3600 * 24 * 1000));
            if (days >= 30) {
                attributeStr = (int) (days / 30) + "个月";
            } else if (days >=0 ){
                attributeStr = days + "天";
            } else {
                attributeStr = "0天";
            }
           return attributeStr;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return attributeStr;
	}
}
