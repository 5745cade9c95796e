/*
 * Converts epoch values to Date objects, formats dates as ISO-8601 strings in UTC and reads the
 * current time in seconds; empty, null or non-positive input gives null or an empty string instead
 * of a date.
 */
package melvoza.shabi.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

  public static Date convertUnixtimeToDate(String unixTime) {
    if (StringUtil.isEmpty(unixTime)) {
      LogUtil.debug("convertUnixtimeToDate() unixTime is null");
      return null;
    }

    // A non-numeric string throws NumberFormatException here, and it is not caught.
    long unixTimeLong = Long.parseLong(unixTime);
    if (unixTimeLong < 1) {
      LogUtil.debug("convertUnixtimeToDate() unixTimeLong is < 1 : " + unixTimeLong);
      return null;
    }
    // Date takes milliseconds since the epoch, so the value is read as milliseconds.
    return new Date(unixTimeLong);
  }

  public static Date convertUnixtimeToDate(long unixTime) {
    if (unixTime < 1) {
      LogUtil.debug("convertUnixtimeToDate() unixTime is < 1 : " + unixTime);
      return null;
    }
    return new Date(unixTime);
  }

  public static String getUtcDateFormat(Date date) {
    if (date == null) {
      LogUtil.debug("getUtcDateFormat() date is null.");
      return "";
    }
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return simpleDateFormat.format(date);
  }

  public static long getCurrentUnixTime() {
    // Integer division truncates to whole seconds, unlike the millisecond values the converters
    // above accept.
    return System.currentTimeMillis() / 1000L;
  }
}
