/*
 * Deprecated lookup of one fixed role, Mdc in an authorization policy, by path: matches compares a
 * given path and get loads the Role through a JDO PersistenceManager.
 */
package net.welvobex.model.realm1.cci;

import javax.jdo.PersistenceManager;

import org.openmdx.base.naming.Path;
import org.openmdx.security.realm1.jmi1.Role;

@Deprecated
@SuppressWarnings("unused")
public enum WelvobexRole {

    MOBILE("xri://@openmdx*org.openmdx.security.authorization1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/policy/" + "Lifestock" + "/role/Mdc");

    private final Path id;

    WelvobexRole(String id) {
        this.id = new Path(id);
    }

    public boolean matches(Path id) {
        return this.id.equals(id);
    }

    public Role get(PersistenceManager pm) {
        return pm.getObjectById(Role.class, this.id);
    }

}
