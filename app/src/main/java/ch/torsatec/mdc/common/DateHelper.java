/*
 * Converts dates to and from the compact eight-digit year-month-day text used for storage, formats
 * them in the default locale's short date style, and truncates a date to the start of its day.
 */
package ch.torsatec.mdc.common;

import ch.torsatec.mdc.common.util.AcoLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateHelper {
   private static final String TAG = "DateFormat";
   private static final DateFormat DB_FORMAT = new SimpleDateFormat("yyyyMMdd");
   private static final DateFormat SHORT_DISPLAY_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
   
   /**
    * Milliseconds in a day, 86,400,000, which fits in an int, so the product does not overflow.
    */
   public static long ONE_DAY = 1000 * 60 * 60 * 24;
   
   private DateHelper() {
      // disable constructor.
   }

   public static String toString(Date date) {
      return DB_FORMAT.format(date);
   }
   
   /**
    * Returns null, after logging the input, when the text does not match the eight-digit pattern.
    */
   public static Date fromString(String str) {
      try {
         return DB_FORMAT.parse(str);
      } catch (ParseException e) {
         AcoLog.e(TAG, "could not parse " + str);
      }
      return null;
   }   

   public static String toShortDisplayString(Date date) {
      return SHORT_DISPLAY_FORMAT.format(date);
   }

   /**
    * Text that is not exactly eight characters long is returned unchanged, e.g. a date that is
    * already formatted.
    */
   public static String toShortDisplayString(String dateStr) {
      if (dateStr.length() != 8) {
         return dateStr;
      }
      return toShortDisplayString(fromString(dateStr));
   }
   
   /**
    * Midnight at the start of the given day, in the default time zone.
    */
   public static Date bod(Date date) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar.getTime();
   }
}
