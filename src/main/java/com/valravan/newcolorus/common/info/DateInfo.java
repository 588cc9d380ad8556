/*
 * Parses, formats, shifts and compares date-time strings, mostly in the "yyyy-MM-dd HH:mm:ss"
 * pattern, and turns second counts into localized relative-time text. Each call builds its own
 * SimpleDateFormat in the device's default locale and time zone, except currentUtc, so no
 * formatter is shared between calls. Parse failures reach the caller as ParseException, and parsed
 * Date values are handed on to formatting helpers that render in the default zone. TimeType steers
 * two families: the plain units work on millisecond differences between strings, and the "2" units
 * work on durations in seconds.
 */
package com.valravan.newcolorus.common.info;

import android.annotation.SuppressLint;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.util.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

/**
 * The lint check is silenced because every SimpleDateFormat below takes the default locale, so the
 * output follows the device's locale settings.
 */
@SuppressLint("SimpleDateFormat")
public class DateInfo {
    //region - 날짜 포맷 변환 -
    public static String reformatDate(String date, String format2) throws ParseException {
        // The input must match the default pattern; the caller chooses only the output pattern.
        Date jsDate = parseDateTime(date);
        return formatDateAs(jsDate, format2);
    }

    public static String convertDateFormat(String date, String format1, String format2) throws ParseException {
        Date jsDate = parseDate(date, format1);
        return formatDateAs(jsDate, format2);
    }
    //endregion

    //region - 날자를 Date로 변환 -
    //yyyy-MM-dd HH:mm:ss 로 변환

    public static Date parseDateTime(String date) throws ParseException {
        return parseDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date parseDate(String date, String format) throws ParseException {
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        // SimpleDateFormat is lenient by default and parses from the start of the text, so
        // trailing characters are ignored and out-of-range fields roll over instead of failing.
        return format1.parse(date);
    }

    public static long parseToMillis(String date) throws ParseException {
        if (isNull(parseDate(date, "yyyy-MM-dd HH:mm:ss"))) {
            return 0;
        }
        // Parses in the default time zone and returns epoch milliseconds; text that fails to parse
        // throws rather than giving 0.
        return parseDate(date, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    public static String normalizeWithZone(String date, String format1) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(format1);
        // This first parse only checks that the input fits the pattern, and throws if it does not.
        format.parse(date);
        // Appending +0000 and parsing with a trailing Z reads the text as UTC; formatting it back
        // shows device-zone time, e.g. 03:00:00 becomes 12:00:00 on a +0900 device.
        String parseStr = date + "+0000";
        SimpleDateFormat parseFormat = new SimpleDateFormat(format1 + "Z");
        return format.format(parseFormat.parse(parseStr));
    }

    public static String normalizeDateTime(String date) throws ParseException {
        return normalizeWithZone(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDefaultInZone(String date, String timeZone) throws ParseException {
        return formatInZone(date, "yyyy-MM-dd HH:mm:ss", timeZone);
    }

    public static String formatInZone(String date, String format, String timeZone) throws ParseException {
        TimeZone time = TimeZone.getTimeZone(timeZone);

        // getRawOffset ignores daylight saving, and an unknown zone id resolves to GMT with offset
        // 0; "GMT+09:00" adds 32,400,000 ms, moving the printed time nine hours later.
        long milliseconds = parseDateTime(date).getTime() + time.getRawOffset();
        Date dateTime = new Date(milliseconds);
        SimpleDateFormat simpleDate = new SimpleDateFormat(format);

        return simpleDate.format(dateTime);
    }
    //endregion

    //region - millis 를 날자로 변환 -
    //yyyy-MM-dd HH:mm:ss 로 변환
    public static String formatMillis(long millis) {
        return formatMillisAs(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatMillisAs(long millis, String format) {
        return formatDateAs(new Date(millis), format);
    }
    //endregion

    //region - 날짜 format 에 맞게 변환 -
    //yyyy-MM-dd HH:mm:ss 로 변환
    public static String formatDate(Date date) {
        return formatDateAs(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateAs(Date date, String format) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(format);

        return simpleDate.format(date);
    }
    //endregion

    //region - 날짜 현재 날짜 구하기 -
    //yyyy-MM-dd HH:mm:ss 로 변환
    public static String currentDateTime() {
        return currentUtc("yyyy-MM-dd HH:mm:ss");
    }

    public static String currentUtc(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Only this helper pins its formatter to GMT; the others format in the device zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date());
    }

    public static String currentTime(String format) {
        String rtime = "";
        try {
            SimpleDateFormat simpleDate = new SimpleDateFormat(format);
            // Formats the current instant in the device zone; an invalid pattern is caught and
            // leaves "".
            rtime = simpleDate.format(new Date());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rtime;
    }
    //endregion

    //region - 날자 비교하기 -
    public static boolean isAfter(String... date) throws ParseException {
        return isAfterWithFormat(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static boolean isAfterWithFormat(String[] date, String format) throws ParseException {
        // Needs at least two entries; only the first two are compared and any extras are ignored,
        // while a null array or a null entry gives false.
        if (isNull(date) || isNull(date[0]) || isNull(date[1])) {
            return false;
        }
        // True only when the first time is strictly later; equal times give false.
        return parseDate(date[0], format).after(parseDate(date[1], format));
    }
    //endregion

    //region - 시간 더하기 -
    public static String shiftDate(String date, long duration, TimeType timeType) throws ParseException {
        Date jsDate = parseDateTime(date);
        // Plain units scale duration to milliseconds, e.g. MIN with 90 adds 5,400,000 ms; SEC2
        // takes duration as milliseconds already.
        switch (timeType) {
            case SEC:
                return formatMillis(jsDate.getTime() + (duration * 1000));
            case MIN:
                return formatMillis(jsDate.getTime() + (duration * 1000 * 60));
            case HOU:
                return formatMillis(jsDate.getTime() + (duration * 1000 * 60 * 60));
            case DAY:
                return formatMillis(jsDate.getTime() + (duration * 1000 * 60 * 60 * 24));
            case SEC2:
                return formatMillis(jsDate.getTime() + duration);
        }
        // WEEK and the other "2" units have no case here and give "".
        return "";
    }

    public static String addHours(String date, int value, String format) throws ParseException {
        Date jsDate = parseDate(date, format);
        Calendar cal = Calendar.getInstance();
        cal.setTime(jsDate);
        // Calendar handles day and month rollover; the result always uses the default pattern,
        // whatever format the input used.
        cal.add(Calendar.HOUR, value);
        return formatDate(cal.getTime());
    }

    public static String nextDay(String date, String format) throws ParseException {
        Date jsDate = parseDate(date, format);
        Calendar cal = Calendar.getInstance();
        cal.setTime(jsDate);
        // Adds one calendar day with month and year rollover, and returns the default pattern
        // regardless of format.
        cal.add(Calendar.DATE, 1);
        return formatDate(cal.getTime());
    }

    public static long timeDifference(String start, String end, TimeType timeType) throws ParseException {
        Date jsEndDate = parseDateTime(end);
        Date jsStartDate = parseDateTime(start);

        // The difference is negative when end precedes start; each unit below truncates toward
        // zero, so a span of 90 minutes gives MIN 90 and HOU 1.
        long duration = jsEndDate.getTime() - jsStartDate.getTime();

        long sec = duration / 1000;
        long min = duration / 1000 / 60;
        long hour = duration / 1000 / 60 / 60;
        long day = duration / 1000 / 60 / 60 / 24;
        long week = duration / 1000 / 60 / 60 / 24 / 7;

        switch (timeType) {
            case SEC:
                return sec;
            case MIN:
                return min;
            case HOU:
                return hour;
            case DAY:
                return day;
            case WEEK:
                return week;
            default:
                // Types without a case, SEC2 and the other "2" units, get the raw millisecond
                // difference.
                return duration;
        }

    }

    public static long[] splitDuration(String start, String end, TimeType timeType) throws ParseException {
        Date jsEndDate = parseDateTime(end);
        Date jsStartDate = parseDateTime(start);

        // Negative spans are clamped to zero so that every field stays non-negative.
        long duration = Math.max(0, jsEndDate.getTime() - jsStartDate.getTime());

        // Each field is the remainder within the next larger unit: 1 day 2 h 3 min 4 s gives sec
        // 4, min 3, hour 2, day 1 and week 0.
        long sec = duration / 1000 % 60;
        long min = duration / 1000 / 60 % 60;
        long hour = duration / 1000 / 60 / 60 % 24;
        long day = duration / 1000 / 60 / 60 / 24 % 7;
        long week = duration / 1000 / 60 / 60 / 24 / 7;

        long result[] = {sec, min, hour, day, week, duration};

        // Keeps the first ordinal+1 entries: SEC returns just seconds, DAY returns four fields and
        // SEC2 all six, raw millis included; MIN2 and later need more than six entries, so
        // arraycopy throws.
        long filter[] = new long[timeType.ordinal() + 1];
        System.arraycopy(result, 0, filter, 0, filter.length);
        return filter;
    }

    /**
     * Order matters, because splitDuration slices its array by ordinal; the plain units serve
     * shiftDate, timeDifference and splitDuration, and the "2" units drive the seconds-based
     * relative-time helpers.
     */
    public enum TimeType {SEC, MIN, HOU, DAY, WEEK, SEC2, MIN2, HOU2, DAY2, WEEK2}

    public static TimeType selectTimeType(long duration) {
        // duration is in seconds, with thresholds of a day, an hour and a minute: 3599 picks MIN2
        // and 3600 picks HOU2, while anything under 60, negatives included, picks SEC2.
        if (duration >= 60 * 60 * 24) {
            return TimeType.DAY2;
        }
        if (duration >= 60 * 60) {
            return TimeType.HOU2;
        }
        if (duration >= 60) {
            return TimeType.MIN2;
        }
        return TimeType.SEC2;
    }

    public static long convertToUnit(TimeType timeType, long duration) {
        switch (timeType) {
            case SEC2:
                return duration;
            case MIN2:
                // Integer division truncates, e.g. 119 seconds becomes 1 minute; the plain unit
                // types fall through to 0.
                return duration / 60;
            case HOU2:
                return duration / (60 * 60);
            case DAY2:
                return duration / (60 * 60 * 24);
        }
        return 0;
    }

    public static String formatRelativeTime(long duration) {
        if (isNull(GlobalApplication.getInstance())) {
            return "";
        }

        String result;

        TimeType timeType = selectTimeType(duration);
        long value = convertToUnit(timeType, duration);

        switch (timeType) {
            case SEC2:
                // Zero or negative seconds read as the just-now string.
                if (value > 0) {
                    result = value + GlobalApplication.getInstance().getString(R.string.sec);
                } else {
                    result = GlobalApplication.getInstance().getString(R.string.just_now);
                }
                break;
            case MIN2:
                result = value + GlobalApplication.getInstance().getString(R.string.min);
                break;
            case HOU2:
                result = value + GlobalApplication.getInstance().getString(R.string.hour);
                break;
            case DAY2:
                value = convertToUnit(TimeType.DAY2, duration);
                // The seconds left over past whole days become hours: 90,000 s is 1 day plus 3,600
                // s and shows as 1 day 1 hour, while a leftover under an hour drops the hour part.
                long timeValue = convertToUnit(TimeType.HOU2, duration % (60 * 60 * 24));
                if (timeValue > 0) {
                    result = value + GlobalApplication.getInstance().getString(R.string.day) + " " + timeValue + GlobalApplication.getInstance().getString(R.string.hour);
                } else {
                    result = value + GlobalApplication.getInstance().getString(R.string.day);
                }
                break;
            default:
                result = "";
                break;
        }
        return result;
    }
    //endregion

    //region - 지역별 인덱스 가져오기 -
    public static int getRegionIndex() {
        int index = 0;

        try {
            String offsetStr;

            // A SIM or locale country of US, KR, JP, CN or TW wins first and maps to the fixed
            // indices 0 to 4.
            offsetStr = DeviceInfo.getCountryCode();

            if (!isNull(offsetStr)) {
                if (offsetStr.equals(Locale.US.getCountry())) {
                    return 0;
                } else if (offsetStr.equals(Locale.KOREA.getCountry())) {
                    return 1;
                } else if (offsetStr.equals(Locale.JAPAN.getCountry())) {
                    return 2;
                } else if (offsetStr.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                    return 3;
                } else if (offsetStr.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                    return 4;
                }
            }

            // Pattern Z gives the device zone offset, such as +0900 or -0500; character 0 is the
            // sign and characters 1 to 2 are the whole hours.
            offsetStr = currentTime("Z");
            boolean isMinus = "-".equals(offsetStr.substring(0, 1));
            String gmtTimeStr = offsetStr.substring(1, 3);

            AppLog.error("gmtTimeStr : " + gmtTimeStr);
            int gmtTime = Integer.valueOf(gmtTimeStr);
            AppLog.error("gmtTime : " + gmtTime);

            // Non-negative offsets map by hour: 0 to 4 gives 6, 5 to 10 gives 5, and 11 and up
            // gives 7, so +0530 gives 5; every negative offset falls through to 0.
            if (!isMinus && gmtTime >= 0) {
                if (gmtTime >= 0 && gmtTime < 5) {
                    return 6;
                } else if (gmtTime >= 5 && gmtTime < 11) {
                    return 5;
                } else {
                    return 7;
                }
            }
            return 0;

        } catch (Throwable e) {
            // Any failure, such as an offset string too short to slice, falls back to 0.
            return index;
        }
    }
    //endregion
}
