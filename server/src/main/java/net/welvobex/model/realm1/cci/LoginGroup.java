/*
 * Names four fixed principal groups of the Default realm by their object paths, turns a path back
 * into its constant, and loads the matching Group through a JDO PersistenceManager.
 */
package net.welvobex.model.realm1.cci;

import javax.jdo.PersistenceManager;

import org.openmdx.base.naming.Path;
import org.openmdx.security.realm1.jmi1.Group;

@SuppressWarnings("unused")
public enum LoginGroup {

    /**
     * Constant names differ from the last path segment: APP points to principal Mobile and MOBILE
     * to principal Mdc, so go by the path.
     */
    APP("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Default" + "/principal/Mobile"),
    ADMINISTRATORS("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Default" + "/principal/Administrators"),
    MOBILE("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Default" + "/principal/Mdc"),
    SMARTUI("xri://@openmdx*org.openmdx.security.realm1/" + "provider/" + "TORSATEC" + "/segment/" + "Root" + "/realm/" + "Default" + "/principal/Users");

    private final Path id;

    LoginGroup(String id) {
        this.id = new Path(id);
    }

    public boolean matches(Path id) {
        return this.id.equals(id);
    }

    public Group get(PersistenceManager pm) {
        return pm.getObjectById(Group.class, this.id);
    }

    /**
     * Linear search over all constants; a path with no match throws rather than returning null.
     */
    public static LoginGroup fromPath(Path path) {
        for (LoginGroup group : values())
            if (group.matches(path))
                return group;
        throw new IllegalArgumentException("unknown group " + path);
    }

}
