/*
 * Shows a bottom dialog with three wheel pickers for the year, month and day of a birth date, and
 * rewrites the dialog subtitle with an age and a constellation whenever any wheel changes. The
 * constructor builds the wheels once. setDate and the listeners go through selectDate or a
 * day-list rebuild, and releaseBlur turns the selected* fields into a yyyy-MM-dd string.
 * getDaysInMonth stores its result in daysInMonth, which the year and month listeners read right
 * after rebuilding the day list, to clamp the chosen day. setBirthday supplies the other date
 * string that getAge receives alongside the selection.
 */
package com.zaltatro.android.useraccount.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.widget.wheel.PickerView;
import com.zaltatro.android.useraccount.UserBirthdayUtils;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 出生年月日选择器弹窗
 */

public class BirthdayPickerDialog extends BottomDialog {

  int selectedYear;
  int selectedMonth;
  int selectedDay;
  /**
   * Written as a side effect of getDaysInMonth and read by the year and month listeners, so it
   * holds the length of the month most recently passed to getDaysInMonth.
   */
  int daysInMonth;
  int currentYear;
  View titleView;
  public final int MIN_YEAR = 1895;
  private int selectedIndex;
  private PickerView yearPicker;
  private PickerView monthPicker;
  private PickerView dayPicker;

  private TextView subtitleView;
  private String birthday;

  public BirthdayPickerDialog(Context context) {
    super(context);
    // Runs in the constructor, so the pickers exist before setDate or selectDate can be called on
    // the instance.
    initPickers(getBodyContent());
  }

  @Override protected View[] applyBlur() {
    View bodyContent = getLayoutInflater().inflate(R.layout.wheel_date_picker, null);
    return new View[]{bodyContent};
  }

  @Override protected View initLayout() {
    titleView = getLayoutInflater().inflate(R.layout.common_bottom_dialog_title_layout, null);
    TextView title1 = (TextView) titleView.findViewById(R.id.common_bottom_dialog_title1);
    title1.setText("生日");
    subtitleView = (TextView) titleView.findViewById(R.id.common_bottom_dialog_title2);
    subtitleView.setText("选择出生日期，系统将自动转换为年龄及星座");
    return titleView;
  }


  /**
   * Does nothing when the subtitle view was never found or the date is null; otherwise the
   * subtitle becomes the age, then "岁", two spaces and the constellation name.
   */
  public void showAgeAndConstellation(String curBirthDay) {
    if (subtitleView == null) return;
    if (curBirthDay == null) return;
    String sb = UserBirthdayUtils.getAge(birthday, curBirthDay) + "岁" + "  " + UserBirthdayUtils.getConstellationName(UserBirthdayUtils.getConstellationFromBirthday(curBirthDay), "");
    subtitleView.setText(sb);
  }

  public void setDate(String birthDate) {
    if (birthDate == null) {
      return;
    }
    // A string that doesn't split into exactly three parts falls back to January 1 of the current
    // year, and a part that isn't an integer makes Integer.valueOf throw NumberFormatException;
    // "1990-5-20" moves the wheels to 1990, 5 and 20.
    String[] array = birthDate.split("-");
    int year = currentYear;
    int month = 1;
    int day = 1;
    if (array.length == 3) {
      year = Integer.valueOf(array[0]);
      month = Integer.valueOf(array[1]);
      day = Integer.valueOf(array[2]);
    }
    selectDate(year, month, day);
  }

  private ArrayList<String> buildDayList(int year, int month) {
    int days = getDaysInMonth(year, month);
    ArrayList<String> daydata = new ArrayList<>();
    for (int i = 1; i <= days; i++) {
      daydata.add("" + i);
    }
    return daydata;
  }

  private void selectDate(int year, int month, int day) {
    selectedYear = year;
    selectedMonth = month;
    selectedDay = day;
    yearPicker.setSelected("" + year);
    monthPicker.setSelected("" + month);
    // The day list is rebuilt for the new year and month before the day is selected, so that the
    // day's text exists in the wheel.
    dayPicker.setData(buildDayList(year, month));
    dayPicker.setSelected("" + day);
  }

  private void initPickers(View view) {
    Calendar calendar = Calendar.getInstance();
    currentYear = calendar.get(Calendar.YEAR);
    selectedIndex = 0;

    ArrayList<String> yeardata = new ArrayList<>();
    // Years run from MIN_YEAR through the current year inclusive, so a birth year after this year
    // cannot be chosen.
    for (int year = MIN_YEAR; year <= currentYear; year++) {
      yeardata.add("" + year);
    }
    ArrayList<String> monthdata = new ArrayList<>();
    for (int month = 1; month <= 12; month++) {
      monthdata.add("" + month);
    }

    yearPicker = (PickerView) view.findViewById(R.id.year);
    monthPicker = (PickerView) view.findViewById(R.id.month);
    dayPicker = (PickerView) view.findViewById(R.id.day);

    yearPicker.setData(yeardata);
    monthPicker.setData(monthdata);
    dayPicker.setData(buildDayList(currentYear, 1));

    selectDate(currentYear, 1, 1);

    yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
      @Override public void onSelect(String text) {
        selectedYear = Integer.parseInt(text);
        dayPicker.setData(buildDayList(selectedYear, selectedMonth));
        // Clamps the day to the new month's length, using the daysInMonth value just set by
        // buildDayList: with January 31 selected, choosing month 2 in 2001 gives 28 days and the
        // day becomes 28.
        selectedDay = selectedDay >= daysInMonth ? daysInMonth : selectedDay;
        dayPicker.setSelected("" + selectedDay);
        String curDate = releaseBlur();
        showAgeAndConstellation(curDate);
      }
    });

    monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
      @Override public void onSelect(String text) {
        selectedMonth = Integer.parseInt(text);
        dayPicker.setData(buildDayList(selectedYear, selectedMonth));
        selectedDay = selectedDay >= daysInMonth ? daysInMonth : selectedDay;
        dayPicker.setSelected("" + selectedDay);
        String curDate = releaseBlur();
        showAgeAndConstellation(curDate);
      }
    });

    dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
      @Override
      public void onSelect(String text) {
        selectedDay = Integer.parseInt(text);
        String curDate = releaseBlur();
        showAgeAndConstellation(curDate);
      }
    });

  }

  public String releaseBlur() {
    // Pads month and day to two digits but not the year: year 2001, month 3, day 7 gives
    // "2001-03-07".
    return selectedYear + "-" + ((selectedMonth >= 10) ? selectedMonth : "0" + selectedMonth) + "-" + ((selectedDay >= 10) ? selectedDay : "0" + selectedDay);
  }

  private int getDaysInMonth(int year, int month) {
    // Gregorian leap rule: 2000 and 2004 are leap years and 1900 is not, so February gets 29 days
    // only for the first two.
    boolean isleap = ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
    switch (month) {
      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        daysInMonth = 31;
        break;
      case 2:
        if (isleap) {
          daysInMonth = 29;
        } else {
          daysInMonth = 28;
        }
        break;
      default:
        daysInMonth = 30;
        break;
    }
    return daysInMonth;
  }


  /**
   * Only stored; it takes effect at the next call of showAgeAndConstellation.
   */
  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

}
