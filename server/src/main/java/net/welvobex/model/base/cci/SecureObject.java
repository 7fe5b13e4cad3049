/*
 * Sets who owns a melmeTra secure object and which principal groups share it: administrators only,
 * a business's read and update groups, its accounting group, or the public read group. Every
 * method resolves principals through the persistence manager of the object itself, builds
 * parameter structures with BP and calls setOwningUser, replaceOwningGroup or addOwningGroup on
 * that object. The set methods first set the owner and then replace the whole group list, while
 * makePublic and addBusinessGroups only append groups. Objects whose path matches the account
 * pattern get the business's account-specific groups when those exist.
 */
package net.welvobex.model.base.cci;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.jdo.JDOHelper;

import net.welvobex.base.codes.ModifyOwningGroupMode;
import net.welvobex.model.cci.Segments;
import net.welvobex.model.realm1.cci.WelvobexPrincipal;
import net.welvobex.model.realm1.cci.RP;

import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.security.realm1.jmi1.PrincipalGroup;
import org.melmetra.security.realm1.jmi1.User;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;
import org.openmdx.lifestock.security.realm1.jmi1.BusinessGroups;

public final class SecureObject {

    /**
     * Matches accounts of the Lifestock segment, for which the business's account read and update
     * groups are preferred over the general ones.
     */
    private static final Path accountPattern = new Path("xri://@openmdx*org.melmetra.kernel.account1/provider/TORSATEC/segment/Lifestock/account/($...)");
    /**
     * Matches units of measure in the Root segment; isPublic treats every match as public without
     * reading its groups.
     */
    private static final Path uomPattern = new Path("xri://@openmdx*org.melmetra.kernel.uom1/provider/TORSATEC/segment/Root/uom/($...)");
    /**
     * Matches code value containers, which isPublic likewise treats as public by location alone.
     */
    private static final Path codePattern = new Path("xri://@openmdx*org.melmetra.kernel.code1/provider/TORSATEC/segment/Root/valueContainer/($...)");

    private SecureObject() {

    }

    /**
     * Makes the user named admin-Lifestock.User the owner and makes the Administrators group the
     * only group, both looked up by name in the realm. isRecursive selects RECURSIVE or LOCAL for
     * both calls alike.
     */
    public static void setAdminGroup(final org.melmetra.kernel.base.jmi1.SecureObject secureObject,
                                     final boolean isRecursive) {
        final var pm = JDOHelper.getPersistenceManager(secureObject);
        final User adminUser = (User) Segments.welvobex(pm).welvobexRealm().getPrincipal("admin-Lifestock.User");
        // List.of rejects a null element, so an Administrators lookup that returns null fails here
        // before the object is changed.
        final List<PrincipalGroup> groups = List.of(
                (PrincipalGroup) Segments.welvobex(pm).welvobexRealm().getPrincipal("Administrators")
        );
        secureObject.setOwningUser(BP.setOwningUser(adminUser, isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
        secureObject.replaceOwningGroup(BP.replaceOwningGroup(groups, isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
    }

    /**
     * Rebuilds the group list from scratch: the admin group, one read group and, unless ownerOnly
     * is set, one update group; the admin user is then set as owner. Example: an account whose
     * business has an account read group but no account update group, with ownerOnly false, yields
     * [admin, account read, general update], because each choice falls back on its own.
     */
    public static void setBusinessGroups(final org.melmetra.kernel.base.jmi1.SecureObject secureObject, final Business business,
                                         final boolean isRecursive, final boolean ownerOnly) {
        Objects.requireNonNull(business, "business must not be null");
        final var pm = JDOHelper.getPersistenceManager(secureObject);
        final List<PrincipalGroup> groups = new ArrayList<>();
        groups.add((PrincipalGroup) WelvobexPrincipal.ADMIN_GROUP.get(pm));
        final BusinessGroups bg = Segments.welvobex(pm).welvobexRealm().getBusinessObjectGroups(RP.getBusinessObjectGroups(business));
        if(secureObject.refGetPath().isLike(accountPattern)&& bg.getAccountReadGroup() != null) {
            groups.add(bg.getAccountReadGroup());
        } else {
            groups.add(bg.getReadGroup());
        }
        if(!ownerOnly) {
            if (secureObject.refGetPath().isLike(accountPattern) && bg.getAccountUpdateGroup() != null) {
                groups.add(bg.getAccountUpdateGroup());
            } else {
                groups.add(bg.getUpdateGroup());
            }
        }
        secureObject.setOwningUser(BP.setOwningUser((User) WelvobexPrincipal.ADMIN_USER.get(pm), isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
        secureObject.replaceOwningGroup(BP.replaceOwningGroup(groups, isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
        // Contacts and businesses take the business's extString0 only while their own is null, so
        // an existing value is kept.
        if(secureObject instanceof Contact || secureObject instanceof Business) {
            final var account = (Account)secureObject;
            if(account.getExtString0() == null) {
                account.setExtString0(business.getExtString0());
            }
        }
    }

    /**
     * Never recursive, so owner and groups change on this object alone. The groups are the admin
     * group, then the business read group only when directReadGroup is set, then the accounting
     * group.
     */
    public static void setAccountingGroups(final org.melmetra.kernel.base.jmi1.SecureObject secureObject, final Business business, final boolean directReadGroup) throws ServiceException {
        Objects.requireNonNull(business, "business must not be null");
        final var pm = JDOHelper.getPersistenceManager(secureObject);
        final BusinessGroups bg = Segments.welvobex(pm).welvobexRealm().getBusinessObjectGroups(RP.getBusinessObjectGroups(business));
        final List<PrincipalGroup> groups = new ArrayList<>();
        groups.add((PrincipalGroup) WelvobexPrincipal.ADMIN_GROUP.get(pm));
        business.internalNumber().getNr();
        if(directReadGroup) groups.add(bg.getReadGroup());
        groups.add(bg.getAccountingGroup());
        secureObject.setOwningUser(BP.setOwningUser((User) WelvobexPrincipal.ADMIN_USER.get(pm), ModifyOwningGroupMode.LOCAL));
        secureObject.replaceOwningGroup(BP.replaceOwningGroup(groups, ModifyOwningGroupMode.LOCAL));
    }

    /**
     * Appends the public read group and leaves the existing owner and groups as they are.
     */
    public static void makePublic(final org.melmetra.kernel.base.jmi1.SecureObject secureObject, final boolean isRecursive){
        final var publicReadRealGroup = (PrincipalGroup) WelvobexPrincipal.PUBLIC_READ_OBJECT_GROUP.get(JDOHelper.getPersistenceManager(secureObject));
        secureObject.addOwningGroup(BP.addOwningGroup(publicReadRealGroup, isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
    }

    /**
     * Location is checked first, so uom and code objects count as public without a group lookup;
     * any other object is public only if its owning groups contain the public read group.
     */
    public static boolean isPublic(final org.melmetra.kernel.base.jmi1.SecureObject secureObject){
        if(secureObject.refGetPath().isLike(uomPattern) ||
                secureObject.refGetPath().isLike(codePattern)){
            return true;
        }
        return secureObject.getOwningGroup().contains(WelvobexPrincipal.PUBLIC_READ_OBJECT_GROUP.get(JDOHelper.getPersistenceManager(secureObject)));
    }

    /**
     * Uses the same read and update choice as setBusinessGroups, but adds each group to the
     * existing ones with its own call. The owner, the admin group and extString0 stay untouched.
     */
    public static void addBusinessGroups(final org.melmetra.kernel.base.jmi1.SecureObject secureObject, final Business business,
                                         final boolean isRecursive, final boolean ownerOnly) {
        Objects.requireNonNull(business, "business must not be null");
        final var pm = JDOHelper.getPersistenceManager(secureObject);
        final BusinessGroups bg = Segments.welvobex(pm).welvobexRealm().getBusinessObjectGroups(RP.getBusinessObjectGroups(business));
        if(secureObject.refGetPath().isLike(accountPattern)&& bg.getAccountReadGroup() != null) {
            secureObject.addOwningGroup(BP.addOwningGroup(bg.getAccountReadGroup(), isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
        } else {
            secureObject.addOwningGroup(BP.addOwningGroup(bg.getReadGroup(), isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
        }
        if(!ownerOnly) {
            if (secureObject.refGetPath().isLike(accountPattern) && bg.getAccountUpdateGroup() != null) {
                secureObject.addOwningGroup(BP.addOwningGroup(bg.getAccountUpdateGroup(), isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
            } else {
                secureObject.addOwningGroup(BP.addOwningGroup(bg.getUpdateGroup(), isRecursive ? ModifyOwningGroupMode.RECURSIVE : ModifyOwningGroupMode.LOCAL));
            }
        }
    }
}
