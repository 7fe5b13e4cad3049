package net.welvobex.model.cci;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.ProductClassRelation;

import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.generic.jmi1.PropertySet;
import org.melmetra.kernel.product1.cci2.ProductClassificationRelationshipQuery;
import org.melmetra.kernel.product1.jmi1.ProductClassificationRelationship;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassificationQuery;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassificationSubclassesResult;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoSegment;
import org.melmetra.security.realm1.jmi1.PrincipalGroup;
import org.melmetra.security.realm1.jmi1.User;
import org.openmdx.lifestock.security.realm1.jmi1.BusinessGroups;
import org.openmdx.base.naming.Path;
import org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealm;

import stubs.server.InMemoryStore;

/**
 * The CRM server's stand-in with the realm, its administrators and public group, one business
 * (B1) and the business groups that the realm hands out for it.
 */
public final class Crm {

    public static final String REALM = "xri://@openmdx*org.openmdx.security.realm1/provider/TORSATEC/segment/Root/realm/Lifestock";
    public static final String PRODUCTS = "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock";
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

    /**
     * The product segment with the server's subclasses operation: the classification (if asked) and those whose
     * SUPERCLASS relationships lead to it, down the tree.
     */
    public AcoSegment products() {
        store.operation("subclasses", (classification, params) -> InMemoryStore.set(pm.newInstance(AcoProductClassificationSubclassesResult.class),
            "classification", below(classification, (Boolean) InMemoryStore.member(params, "includeSelf"))));
        return store.create(AcoSegment.class, PRODUCTS);
    }

    /** A classification at the path, below the superclass if one is given. */
    public AcoProductClassification classification(Path path, AcoProductClassification superclass) {
        AcoProductClassification classification = InMemoryStore.set(store.create(AcoProductClassification.class, path), "name", path.getLastSegment().toString());
        if (superclass != null) {
            ProductClassificationRelationship relationship = store.create(ProductClassificationRelationship.class, path.getDescendant("relationship", "R"));
            InMemoryStore.set(relationship, "relationshipType", ProductClassRelation.SUPERCLASS.code());
            InMemoryStore.set(relationship, "relationshipTo", superclass);
        }
        return classification;
    }

    private List<AcoProductClassification> below(Object classification, boolean includeSelf) {
        List<AcoProductClassification> result = new ArrayList<>();
        if (includeSelf) {
            result.add((AcoProductClassification) classification);
        }
        AcoProductClassificationQuery all = (AcoProductClassificationQuery) pm.newQuery(AcoProductClassification.class);
        for (AcoProductClassification candidate : pm.getObjectById(AcoSegment.class, PRODUCTS).<AcoProductClassification>getProductClassification(all)) {
            ProductClassificationRelationshipQuery superclasses = (ProductClassificationRelationshipQuery) pm.newQuery(ProductClassificationRelationship.class);
            superclasses.relationshipType().equalTo(ProductClassRelation.SUPERCLASS.code());
            if (candidate.getRelationship(superclasses).stream().anyMatch(r -> r.getRelationshipTo() == classification)) {
                result.addAll(below(candidate, true));
            }
        }
        return result;
    }

    public PrincipalGroup group(String name) {
        PrincipalGroup group = realm.getPrincipal(name) instanceof PrincipalGroup existing ? existing
            : store.create(PrincipalGroup.class, REALM + "/principal/" + name);
        group.setName(name);
        return group;
    }
}
