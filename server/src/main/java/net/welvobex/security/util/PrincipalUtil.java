package net.welvobex.security.util;

import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;

import net.welvobex.model.cci.Segments;

import org.melmetra.security.realm1.jmi1.Principal;

/**
 * Looks up the principals that sign in.
 */
public final class PrincipalUtil {

    private PrincipalUtil() {
    }

    /**
     * The principal of that name in the login realm, or null if there is none.
     */
    public static Principal loadPrincipal(String principalName, PersistenceManager pm) {
        if (principalName == null) {
            return null;
        }
        try {
            return (Principal) Segments.welvobex(pm).loginRealm().getPrincipal(principalName);
        } catch (JDOObjectNotFoundException e) {
            return null;
        }
    }

}
