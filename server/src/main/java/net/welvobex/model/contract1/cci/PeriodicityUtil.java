package net.welvobex.model.contract1.cci;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import java.util.Date;

import net.welvobex.base.ExpBuilder;
import net.welvobex.base.codes.ExceptionCode;
import net.welvobex.base.codes.RecurringPeriodicity;

/**
 * Static helpers that step dates by a recurring periodicity in the system default time zone.
 */
public final class PeriodicityUtil {

  private PeriodicityUtil() {
  }

  /**
   * Adds the length of a periodicity to a date.
   * <p>
   * If date is {@code null} return {@code null}.
   *
   * @throws RuntimeException if periodicity is not recurring or there is an invalid period
   *                          unit.
   */
  public static Date addPeriodToDate(final Date date, final RecurringPeriodicity periodicity) {
    if (date == null) {
      return null;
    }
    // The null-date check comes first, so a null date returns null even when the periodicity is
    // not recurring.
    if (!periodicity.recurring()) {
      throw ExpBuilder.inst(ExceptionCode.ASSERTION_FAILURE).text("not recurring").buildRuntime();
    }

    final ChronoUnit unit;

    try {
      // The unit must be the exact name of a ChronoUnit constant, such as "MONTHS". A null unit
      // throws NullPointerException, which is reported the same way as an unknown name.
      unit = ChronoUnit.valueOf(periodicity.unit());
    } catch (IllegalArgumentException | NullPointerException ex) {
      throw ExpBuilder.inst(ex, ExceptionCode.ASSERTION_FAILURE).text("invalid periodicity unit").buildRuntime();
    }

    // Month steps are clamped to the end of the month, so Jan 31 plus 1 MONTHS gives Feb 28, or
    // Feb 29 in a leap year.
    return Date.from(
        ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
            .plus(periodicity.period(), unit)
            .toInstant());
  }

  /**
   * Finds the first valid period date of a given periodicity starting from a given date that's
   * equal or later than the given criteria date.
   */
  public static Date firstPeriodDateNotBefore(
      final Date date, final RecurringPeriodicity periodicity, final Date after) {
    Date nextPeriod = date;
    // If date is already on or after the criteria date, it is returned unchanged. The period must
    // be positive, or this loop never ends.
    while (nextPeriod != null && nextPeriod.before(after)) {
      nextPeriod = addPeriodToDate(nextPeriod, periodicity);
    }

    return nextPeriod;
  }

  /**
   * Adds the length of a periodicity to a date, returning the last valid day of the resulting
   * period.
   * <p>
   * If date is {@code null} return {@code null}.
   *
   * @throws RuntimeException if periodicity is not recurring or there is an invalid period
   *                          unit.
   */
  public static Date addPeriodToDateEndOfPeriod(
      final Date date, final RecurringPeriodicity periodicity) {
    if (date == null) {
      return null;
    }
    if (!periodicity.recurring()) {
      throw ExpBuilder.inst(ExceptionCode.ASSERTION_FAILURE).text("not recurring").buildRuntime();
    }

    final ChronoUnit unit;

    try {
      unit = ChronoUnit.valueOf(periodicity.unit());
    } catch (IllegalArgumentException | NullPointerException ex) {
      throw ExpBuilder.inst(ex, ExceptionCode.ASSERTION_FAILURE).text("invalid periodicity unit").buildRuntime();
    }

    // Subtracting one day gives the last day of the period: Jan 1 plus 1 MONTHS is Feb 1, and
    // minus a day is Jan 31.
    return Date.from(
        ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
            .plus(periodicity.period(), unit)
            .minusDays(1)
            .toInstant());
  }
}
