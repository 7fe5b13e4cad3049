/*
 * Names ten fixed principals and groups, each by its full object path, in a realm other than the
 * Default realm used by LoginGroup. id returns just the last path segment as a plain name, and get
 * loads the Principal through a JDO PersistenceManager.
 */
package net.welvobex.model.realm1.cci;

import javax.jdo.PersistenceManager;

import org.openmdx.base.naming.Path;
import org.openmdx.security.realm1.jmi1.Principal;

@SuppressWarnings("unused")
public enum WelvobexPrincipal {

    /**
     * system_admin starts with system_, so SystemUsers.isSystemUserId treats it as a system login.
     */
    SYSTEM_ADMIN("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/system_admin"),
    SYSTEM_READONLY("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/system_guest"),
    TVD_IMPORT("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/tvd_import"),
    SEGMENT_UPDATE_GROUP("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/segment_UD"),
    PUBLIC_READ_USER_GROUP("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/public_B"),
    /**
     * public_B3 ends in _B3, so UserGroupUtil.isReadPermission is true for this principal;
     * public_B above does not match.
     */
    PUBLIC_READ_OBJECT_GROUP("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/public_B3"),
    /**
     * The name Administrators lacks the _Administrator suffix, so UserGroupUtil.isAdminGroup
     * returns false for it.
     */
    ADMIN_GROUP("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/Administrators"),
    ADMIN_USER("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/admin-" + "Lifestock" + ".User"),
    ADMIN("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/admin-" + "Lifestock"),
    ROOT("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Lifestock" + "/principal/Root");

    private final Path id;

    WelvobexPrincipal(String id) {
        this.id = new Path(id);
    }

    public String id() {
        // For SYSTEM_READONLY this yields system_guest rather than the full path.
        return id.getLastSegment().toClassicRepresentation();
    }

    public Principal get(PersistenceManager pm) {
        return pm.getObjectById(Principal.class, this.id);
    }

}
