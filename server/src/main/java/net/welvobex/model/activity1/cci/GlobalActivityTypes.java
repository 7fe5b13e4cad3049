/*
 * Enum of well-known activity types, each bound to a fixed object Path. get(pm) loads the matching
 * ActivityType through the given PersistenceManager, while getId exposes the Path without loading
 * anything.
 */
package net.welvobex.model.activity1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.kernel.activity1.jmi1.ActivityType;
import org.openmdx.base.naming.Path;

public enum GlobalActivityTypes {
    CONTRACT_MAIL(new Path("xri://@openmdx*org.melmetra.kernel.activity1/provider/TORSATEC/segment/Lifestock/activityType/LD6TADNQ9UZU939LSG2D04D6O"))
    ;

    private final Path id;

    public Path getId() {
        return id;
    }


    public ActivityType get(final PersistenceManager pm){
        return pm.getObjectById(ActivityType.class, this.id);
    }

    GlobalActivityTypes(
            final Path id
    ) {
        this.id = id;
    }
}
