/*
 * Static factories that pack plain arguments into openMDX parameter structures for activity
 * operations: a working-day calendar lookup, a follow-up on an activity, and the creation of a new
 * activity. Each method calls Structures.create with the target structure type and one
 * Datatypes.member pair per argument, so each member's value is exactly the argument given. The
 * short newActivity overload delegates to the full one and fills in defaults.
 */
package net.welvobex.model.activity1.cci;

import java.util.Date;

import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.kernel.activity1.jmi1.ActivityDoFollowUpParams;
import org.melmetra.kernel.activity1.jmi1.ActivityProcessTransition;
import org.melmetra.kernel.activity1.jmi1.NewActivityParams;
import org.melmetra.kernel.home1.jmi1.WfProcessInstance;
import org.melmetra.lifestock.kernel.activity1.jmi1.AcoCalendarGetWorkingDayParams;
import org.openmdx.base.cci2.ContextCapable;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

public final class AP {

    private AP(){
    }


    /**
     * The date is the only member of the structure.
     */
    public static AcoCalendarGetWorkingDayParams getWorkingDay(final Date when){
        return Structures.create(
                AcoCalendarGetWorkingDayParams.class,
                Datatypes.member(AcoCalendarGetWorkingDayParams.Member.when, when)

        );
    }

    /**
     * Builds the follow-up parameters from five arguments, one member each: the assignee contact,
     * the text, the title, the parent process instance and the process transition to take.
     */
    public static ActivityDoFollowUpParams doFollowUp(
            final Contact assignTo, final String followUpText, final String followUpTitle, final WfProcessInstance parentProcessInstance,
        final ActivityProcessTransition transition
    ){
        return Structures.create(ActivityDoFollowUpParams.class,
                Datatypes.member(ActivityDoFollowUpParams.Member.assignTo, assignTo),
                Datatypes.member(ActivityDoFollowUpParams.Member.followUpText, followUpText),
                Datatypes.member(ActivityDoFollowUpParams.Member.followUpTitle, followUpTitle),
                Datatypes.member(ActivityDoFollowUpParams.Member.parentProcessInstance, parentProcessInstance),
                Datatypes.member(ActivityDoFollowUpParams.Member.transition, transition)
        );
    }

    /**
     * Full factory covering all ten NewActivityParams members. icalType and priority are short
     * codes passed as given, and the optional references and dates are passed as given, null
     * included.
     */
    public static NewActivityParams newActivity(
            final ContextCapable creationContext,
            final String description,
            final String detailedDescription,
            final Date dueBy,
            final short icalType,
            final String name,
            final short priority,
            final Contact reportingContact,
            final Date scheduledEnd,
            final Date scheduledStart
    ){
        return Structures.create(
                NewActivityParams.class,
                Datatypes.member(NewActivityParams.Member.creationContext, creationContext),
                Datatypes.member(NewActivityParams.Member.description, description),
                Datatypes.member(NewActivityParams.Member.detailedDescription, detailedDescription),
                Datatypes.member(NewActivityParams.Member.dueBy, dueBy),
                Datatypes.member(NewActivityParams.Member.icalType, icalType),
                Datatypes.member(NewActivityParams.Member.name, name),
                Datatypes.member(NewActivityParams.Member.priority, priority),
                Datatypes.member(NewActivityParams.Member.reportingContact, reportingContact),
                Datatypes.member(NewActivityParams.Member.scheduledEnd, scheduledEnd),
                Datatypes.member(NewActivityParams.Member.scheduledStart, scheduledStart)
            );
    }

    /**
     * Delegates to the full factory with icalType and priority set to 0. creationContext, dueBy,
     * reportingContact and both schedule dates are set to null.
     */
    public static NewActivityParams newActivity(
            final String name,
            final String detailedDescription
    ){
        return newActivity(
            null,
                detailedDescription,
            null,
            null,
            (short) 0,
                name,
            (short) 0,
                null,
            null,
            null
        );
    }
}
