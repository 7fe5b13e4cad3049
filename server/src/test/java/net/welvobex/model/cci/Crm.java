package net.welvobex.model.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.generic.jmi1.PropertySet;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.security.realm1.jmi1.PrincipalGroup;
import org.melmetra.security.realm1.jmi1.User;
import org.openmdx.lifestock.security.realm1.jmi1.BusinessGroups;
import org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealm;

import stubs.server.InMemoryStore;

/**
 * The CRM server's stand-in with the realm, its administrators and public group, one business
 * (B1) and the business groups that the realm hands out for it.
 */
public final class Crm {

    public static final String REALM = "xri://@openmdx*org.openmdx.security.realm1/provider/TORSATEC/segment/Root/realm/Lifestock";
    public static final String ACCOUNTS = "xri://@openmdx*org.melmetra.kernel.account1/provider/TORSATEC/segment/Lifestock";

    public final InMemoryStore store = new InMemoryStore();
    public final PersistenceManager pm = store.getPersistenceManager();
    public final WelvobexRealm realm = store.create(WelvobexRealm.class, REALM);
    public final PrincipalGroup admins = group("Administrators");
    public final PrincipalGroup publicRead = group("public_B3");
    public final User admin = store.create(User.class, REALM + "/principal/admin-Lifestock.User");
    public final Object accounts = store.create(org.melmetra.lifestock.kernel.account1.jmi1.Segment.class, ACCOUNTS);
    public final Business business = store.create(Business.class, ACCOUNTS + "/account/B1");
    public final BusinessGroups groups = pm.newInstance(BusinessGroups.class);

    public Crm() {
        for (String name : new String[] {"readGroup", "updateGroup", "accountReadGroup", "accountUpdateGroup", "accountingGroup"}) {
            InMemoryStore.set(groups, name, group("B1." + name));
        }
        store.operation("getBusinessObjectGroups", (realm, params) -> InMemoryStore.member(params, "business") == business ? groups : null);
    }

    /** The business's property set of that name, created when missing. */
    public PropertySet settings(String name) {
        PropertySet set = business.getPropertySet(name);
        return set != null ? set : store.create(PropertySet.class, ACCOUNTS + "/account/B1/propertySet/" + name);
    }

    /** Adds a property to the set, e.g. an IntegerProperty whose integerValue is the value; gives it back. */
    public <T extends Property> T property(org.melmetra.kernel.base.jmi1.PropertySet set, Class<T> type, String name, Object value) {
        T property = InMemoryStore.set(pm.newInstance(type), "name", name);
        String kind = type.getSimpleName().replace("Property", "");
        set.addProperty(name, InMemoryStore.set(property, Character.toLowerCase(kind.charAt(0)) + kind.substring(1) + "Value", value));
        return property;
    }

    public PrincipalGroup group(String name) {
        PrincipalGroup group = realm.getPrincipal(name) instanceof PrincipalGroup existing ? existing
            : store.create(PrincipalGroup.class, REALM + "/principal/" + name);
        group.setName(name);
        return group;
    }
}
