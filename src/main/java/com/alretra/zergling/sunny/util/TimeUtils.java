/*
 * Turns timestamps into Chinese display labels and compares dates, always through SimpleDateFormat
 * in the default time zone. showTime and getTime choose a label by comparing the timestamp's year,
 * month and day-of-month with the current clock. They use getYear, getyue and chajitiantwo for
 * this, then build the text from getShiFen, getDate or getDateEN. The weekday branch chains
 * getNianyueri, dayForWeek and xingqiji. getStrTime, getStrYear, getStringone and getStringtwo
 * take seconds and multiply by 1000, while the other methods take milliseconds.
 */
package com.alretra.zergling.sunny.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {


    /**
     * birday0 must equal today's day of month as a plain number string, and birday1 must equal
     * Num2Hanzi's month name; null or empty values give false. Example: on the 5th of March, "5"
     * with "三月" matches, but "05" does not.
     */
    public static boolean isToday(String birday0, String birday1) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is 0-based, which is the index Num2Hanzi expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        if (birday0 != null && !"".equals(birday0) && birday1 != null
                && !"".equals(birday1)
                && birday1.equals(Num2Hanzi(month)) && String.valueOf(day).equals(birday0)) {
            return true;
        }

        return false;
    }

    /**
     * m is a 0-based index, so 0 gives "一月" and 11 gives "十二月"; any value outside 0..11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String Num2Hanzi(int m) {
        StringBuffer bf = new StringBuffer();
        String[] str = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

        return bf.append(str[m]).append("月").toString();
    }

    /**
     * Returns the 1-based month for an exact name match, e.g. "十二月" gives 12, and 0 for anything
     * unmatched; a null argument throws NullPointerException. Because the result is 1-based, it is
     * one above the index Num2Hanzi takes for the same name.
     */
    public static int Hanzi2Num(String hanzi) {
        int m = 0;
        int[] num = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        String[] str = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
        for (int i = 0; i < str.length; i++) {
            if (hanzi.equals(str[i]))
                m = num[i];
        }
        return m;
    }

    /**
     * cc_time is in seconds and is scaled to the milliseconds Date expects.
     */
    public static String getStrTime(long cc_time, SimpleDateFormat sdf) {
        String re_StrTime = null;
        // 例如：cc_time=1391882188
        re_StrTime = sdf.format(new Date(cc_time * 1000));
        return re_StrTime;
    }

    /**
     * Takes seconds like getStrTime and returns only the four-digit year.
     */
    public static String getStrYear(long cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        // 例如：cc_time=1391882188
        re_StrTime = sdf.format(new Date(cc_time * 1000));
        return re_StrTime;
    }

    /**
     * startime is in milliseconds. Earlier years get the full date and earlier months the date;
     * otherwise the label depends on chajitiantwo, with cha used only for gaps over 7 days.
     */
    public static String showTime(long startime) {
        String showtimeString = "";
        String nowstr = "";
        // cha is the whole-day gap between the two full timestamps and is consulted only by the
        // final branch.
        long cha = chajitian(startime);
        int current_year = Integer.parseInt(getYear(System
                .currentTimeMillis()));
        int year = Integer.parseInt(getYear(startime));

        if (current_year > year) {
            showtimeString = getDateEN(startime);
        } else {
            if (getyue(System.currentTimeMillis()) - getyue(startime) > 0) {
                showtimeString = getDate(startime);
            } else if (chajitiantwo(startime) == 0) {
                if (getShi(startime) < 12) {
                    nowstr = "上午";
                } else {
                    nowstr = "下午";
                }
                showtimeString = nowstr + getShiFen(startime);
            } else if (chajitiantwo(startime) == 1) {
                nowstr = "昨天";
                showtimeString = nowstr + getShiFen(startime);
            } else if (chajitiantwo(startime) == 2) {
                nowstr = "前天";
                showtimeString = nowstr + getShiFen(startime);
            } else if (2 < chajitiantwo(startime)
                    && chajitiantwo(startime) < 7
                    || chajitiantwo(startime) == 7) {
                // Day differences 3 through 7 get 星期 plus the weekday name; if dayForWeek throws,
                // the label stays empty.
                nowstr = "星期";
                try {
                    showtimeString = nowstr
                            + xingqiji(dayForWeek(getNianyueri(startime)))
                            + getShiFen(startime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cha > 7) {
                showtimeString = getDate(startime);
            }
        }

        // Stays empty when no branch matched, for example when the timestamp falls on a later day
        // of the current month.
        return showtimeString;
    }

    /**
     * Takes a yyyy-MM-dd string and renumbers Calendar's Sunday-first DAY_OF_WEEK so that Monday
     * is 1 and Sunday is 7. Example: Wednesday has DAY_OF_WEEK 4, which gives 3. A string that
     * fails to parse throws ParseException.
     */
    public static int dayForWeek(String pTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(pTime));
        int dayForWeek = 0;
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            dayForWeek = 7;
        } else {
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return dayForWeek;
    }

    /**
     * Maps dayForWeek's 1..7 to the Chinese weekday suffix, with 7 giving 天; any other value falls
     * back to 一.
     */
    public static String xingqiji(int ji) {
        String strJiString = "";
        switch (ji) {
            case 1:
                strJiString = "一";
                break;
            case 2:
                strJiString = "二";
                break;
            case 3:
                strJiString = "三";
                break;
            case 4:
                strJiString = "四";
                break;
            case 5:
                strJiString = "五";
                break;
            case 6:
                strJiString = "六";
                break;
            case 7:
                strJiString = "天";
                break;

            default:
                strJiString = "一";
                break;
        }
        return strJiString;

    }

    /**
     * Takes seconds and returns the full 年月日 date and time only when the timestamp's year is
     * before the current year, otherwise an empty string. The current year comes from milliseconds
     * via getYear, and the timestamp's year from getStrYear.
     */
    public static String getStringone(long time) {
        String showtimeString = "";


        // 取得当前时间
        int current_year = Integer.parseInt(getYear(System
                .currentTimeMillis()));
        int year = Integer.parseInt(getStrYear(time));

        if (current_year > year) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            showtimeString = getStrTime(time, sdf);
        }

        return showtimeString;
    }

    /**
     * Uses the same year test as getStringone but formats only HH:mm, and it too returns an empty
     * string for the current year.
     */
    public static String getStringtwo(long time) {
        String showtimeString = "";


        // 取得当前时间
        int current_year = Integer.parseInt(getYear(System
                .currentTimeMillis()));
        int year = Integer.parseInt(getStrYear(time));

        if (current_year > year) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            showtimeString = getStrTime(time, sdf);
        }

        return showtimeString;
    }

    // 获取时间
    public static String getYear(Long time) {
        String date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        date = format.format(new Date(time));

        return date;
    }

    // 计算两天相差天数
    public static long chajitian(Long lstartTime) {
		/*
		 * 1、先将时间转换为2014-11-07 10:32:12日期, 2、获取当前时间
		 */
        long day = 0;

        String startTime = getDateEN(lstartTime);
        String endTime = getDateEN(System.currentTimeMillis());

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long diff;

        // 获得两个时间的毫秒时间差异
        try {
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            day = diff / nd;// 计算差多少天
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    // 计算两天相差天数（按月内日期相减）
    public static int chajitiantwo(long time) {

        int chatwo;
        int currenttime = getDay(System.currentTimeMillis());
        int start = getDay(time);

        chatwo = currenttime - start;

        return chatwo;
    }

    // 获取时间
    public static String getDateEN(long time) {
        String date1;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date1 = format1.format(new Date(time));

        return date1;
    }

    // 获取时间
    public static String getDate(long time) {
        String date1;
        SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm:ss");
        date1 = format1.format(new Date(time));

        return date1;
    }

    // 获取时间
    public static String getShiFen(long time) {
        String date1;
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
        date1 = format1.format(new Date(time));

        return date1;
    }

    // 获取时间
    public static int getShi(long time) {
        String date1;
        SimpleDateFormat format1 = new SimpleDateFormat("HH");
        date1 = format1.format(new Date(time));

        return Integer.parseInt(date1);
    }

    // 获取时间
    public static int getDay(long time) {
        String date1;
        SimpleDateFormat format1 = new SimpleDateFormat("dd");
        date1 = format1.format(new Date(time));

        return Integer.parseInt(date1);
    }

    // 获取时间
    public static String getNianyueri(long time) {
        String date1;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        date1 = format1.format(new Date(time));

        return date1;
    }

    /**
     * Applies the same label rules as showTime, except that the final MM-dd case is chosen by a
     * day-of-month difference above 7 instead of by chajitian.
     */
    public static String getTime(long startime) {
        String nowstr = "";
        String showtimeString = "";
        int current_year = Integer.parseInt(getYear(System
                .currentTimeMillis()));
        int year = Integer.parseInt(getYear(startime));

        if (current_year > year) {
            showtimeString = getDateEN(startime);
        } else {
            if (getyue(System.currentTimeMillis()) - getyue(startime) > 0) {
                showtimeString = getDate(startime);
            } else if (chajitiantwo(startime) == 0) {
                if (getShi(startime) < 12) {
                    nowstr = "上午";
                } else {
                    nowstr = "下午";
                }
                showtimeString = nowstr + getShiFen(startime);
            } else if (chajitiantwo(startime) == 1) {
                nowstr = "昨天";

                showtimeString = nowstr + getShiFen(startime);
            } else if (chajitiantwo(startime) == 2) {
                nowstr = "前天";

                showtimeString = nowstr + getShiFen(startime);
            } else if (2 < chajitiantwo(startime)
                    && chajitiantwo(startime) < 7
                    || chajitiantwo(startime) == 7) {
                nowstr = "星期";
                try {
                    showtimeString = nowstr
                            + xingqiji(dayForWeek(getNianyueri(startime)))
                            + getShiFen(startime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (chajitiantwo(startime) > 7) {
                showtimeString = getDate(startime);
            }
        }
        return showtimeString;
    }

    // 获取时间
    public static int getyue(long time) {
        String date1;

        SimpleDateFormat format1 = new SimpleDateFormat("MM");
        date1 = format1.format(new Date(time));

        return Integer.parseInt(date1);
    }
}
