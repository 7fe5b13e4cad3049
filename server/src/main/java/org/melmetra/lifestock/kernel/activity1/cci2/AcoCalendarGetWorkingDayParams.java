package org.melmetra.lifestock.kernel.activity1.cci2;

/**
 * The structure AcoCalendarGetWorkingDayParams of the model package org.melmetra.lifestock.kernel.activity1.
 */
public interface AcoCalendarGetWorkingDayParams {

}
