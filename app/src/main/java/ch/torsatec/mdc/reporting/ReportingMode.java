/*
 * Maps each report type to one of two modes: the load and unload types, scheduled or not, give
 * TRANSPORTATION, four others give STANDARD, and any other value gives null.
 */
package ch.torsatec.mdc.reporting;

import net.welvobex.model.interface1.cci.ReportType;

public enum ReportingMode {
    STANDARD,
    TRANSPORTATION;

    /**
     * A null reportType throws NullPointerException at the switch.
     */
    public static ReportingMode fromReportType(ReportType reportType) {
        switch (reportType) {
            case STANDARD:
            case ANIMAL_WEIGHTING:
            case ROUTE_POSITION:
            case SCHEDULED:
                return STANDARD;

            case TRANSPORTATION_LOAD:
            case TRANSPORTATION_UNLOAD:
            case SCHEDULED_TRANSPORTATION_LOAD:
            case SCHEDULED_TRANSPORTATION_UNLOAD:
                return TRANSPORTATION;

            default:
                return null;
        }
    }
}
