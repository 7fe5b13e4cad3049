/*
 * Resolves the business, contact and login principal tied to a realm principal, each through that
 * principal's persistence manager. A business is found only when the principal name fully matches
 * the business principal pattern. The pattern's second group is then looked up as an "internal:"
 * external link on accounts. Results come back as Optional, empty when nothing matches.
 */
package net.welvobex.model.admin1.cci;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import net.welvobex.model.cci.Segments;
import net.welvobex.model.realm1.cci.UserGroupUtil;

import org.melmetra.lifestock.kernel.account1.cci2.BusinessQuery;
import org.melmetra.lifestock.kernel.account1.jmi1.AcoContact;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.security.realm1.cci2.PrincipalQuery;
import org.melmetra.security.realm1.jmi1.Principal;
import org.openmdx.base.persistence.cci.PersistenceHelper;

public final class WelvobexUserHelper {

    private WelvobexUserHelper() {

    }

    public static Optional<Business> businessOfUser(Principal user) {
        return businessOfUser(user, false);
    }

    public static Optional<Business> businessReferenceOfUser(Principal user) {
        return businessOfUser(user, true);
    }

    /**
     * With asReference, the query is narrowed to the object id and type columns with a fetch size
     * of one, and the first result is taken by iteration instead of through a stream.
     */
    private static Optional<Business> businessOfUser(Principal user, boolean asReference) {
        final PersistenceManager pm = JDOHelper.getPersistenceManager(user);

        final Matcher matchesBusiness = UserGroupUtil.BUSINESS_PRINCIPAL_PATTERN.matcher(user.getName());
        if (matchesBusiness.matches()) {

            BusinessQuery q = (BusinessQuery) pm.newQuery(Business.class);
            // If group 2 captured "123", for example, the account must carry the external link
            // "internal:123".
            q.thereExistsExternalLink().equalTo("internal:"+matchesBusiness.group(2));

            if (asReference) {
                PersistenceHelper.newQueryExtension(q).setClause("/*!COLUMNS  v.object_id, v.dtype */(1=1)");
                ((Query) q).getFetchPlan().setFetchSize(1);
            }

            final List<Business> businesses = Segments.welvobex(pm).accounts().getAccount(q);

            if (asReference) {
                for (Business b : businesses) {
                    return Optional.of(b);
                }
                return Optional.empty();
            }
            return businesses.stream().findAny();
        } else {
            return Optional.empty();
        }
    }

    public static Optional<AcoContact> contactOfUser(Principal user) {
        final PersistenceManager pm = JDOHelper.getPersistenceManager(user);
        // Any exception thrown while reading the user home or its contact becomes an empty
        // Optional; a null contact also yields empty.
        try {
            return Optional.ofNullable((AcoContact) Segments.welvobex(pm).homes().getUserHome(user.getName()).getContact());
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    /**
     * Finds a principal in the login realm that shares this principal's subject. If several share
     * it, an unspecified one is returned.
     */
    public static Optional<Principal> loginPrincipalOfUser(Principal user) {
        final PersistenceManager pm = JDOHelper.getPersistenceManager(user);

        PrincipalQuery q = (PrincipalQuery) pm.newQuery(Principal.class);
        q.thereExistsSubject().equalTo(user.getSubject());

        return Segments.welvobex(pm).loginRealm().getPrincipal(q).stream().findAny();
    }

}
