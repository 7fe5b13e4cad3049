package net.welvobex.model.contract1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import net.welvobex.base.WelvobexException;
import net.welvobex.base.codes.ExceptionCode;
import net.welvobex.base.codes.RecurringPeriodicity;

import org.junit.Test;
import org.openmdx.base.accessor.jmi.cci.JmiServiceException;

public class PeriodicityUtilTest {

    private static Date day(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void monthStepsClampToTheEndOfTheMonth() {
        assertEquals(day(2025, 2, 28), PeriodicityUtil.addPeriodToDate(day(2025, 1, 31), RecurringPeriodicity.MONTHLY));
        assertEquals(day(2024, 2, 29), PeriodicityUtil.addPeriodToDate(day(2024, 1, 31), RecurringPeriodicity.MONTHLY));
        assertEquals(day(2026, 1, 31), PeriodicityUtil.addPeriodToDate(day(2025, 1, 31), RecurringPeriodicity.ANNUALLY));
        assertNull(PeriodicityUtil.addPeriodToDate(null, RecurringPeriodicity.ONE_OFF));
        // each step starts from the previous one, so the clamped 28th carries on
        assertEquals(day(2025, 4, 28),
            PeriodicityUtil.firstPeriodDateNotBefore(day(2025, 1, 31), RecurringPeriodicity.MONTHLY, day(2025, 4, 1)));
    }

    @Test
    public void aPeriodicityThatDoesNotRecurFailsWithAnAssertionFailure() {
        JmiServiceException e = assertThrows(JmiServiceException.class,
            () -> PeriodicityUtil.addPeriodToDate(day(2025, 1, 31), RecurringPeriodicity.ONE_OFF));
        assertEquals(Integer.parseInt(ExceptionCode.ASSERTION_FAILURE.code()), e.getExceptionCode());
        assertTrue(WelvobexException.contains(e, Integer.parseInt(ExceptionCode.ASSERTION_FAILURE.code())));
    }
}
