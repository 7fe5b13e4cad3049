/*
 * Wraps one Business and reads and writes its worktime settings as named properties in the
 * business's "worktime" property set, which is fetched again on every call. Each getter goes
 * through the private getProperty helper. That helper queries the set for a property of a given
 * class and name and returns any match as an Optional, which the getter maps to a reference,
 * string or integer value; two getters fall back to a default. Each setter updates the matching
 * property, or else creates one through the business's persistence manager, names it and adds it
 * to the set. The TOTP secret setter runs its own query and keys a new property by its fixed name
 * instead of a fresh UID.
 */
package net.welvobex.model.admin1.cci;

import java.util.Optional;

import javax.jdo.JDOHelper;

import net.welvobex.model.product1.cci.WorktimeProduct;

import org.melmetra.kernel.base.cci2.IntegerProperty;
import org.melmetra.kernel.base.cci2.PropertyQuery;
import org.melmetra.kernel.base.cci2.StringProperty;
import org.melmetra.kernel.base.cci2.StringPropertyQuery;
import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.depot1.jmi1.DepotContract;
import org.melmetra.kernel.depot1.jmi1.DepotEntity;
import org.melmetra.kernel.depot1.jmi1.DepotGroup;
import org.melmetra.kernel.depot1.jmi1.DepotHolder;
import org.melmetra.kernel.generic.jmi1.PropertySet;
import net.welvobex.utils.Utils;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProduct;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.persistence.cci.PersistenceHelper;

/**
 * Reads and writes worktime settings kept as properties in the business's "worktime" property set,
 * each looked up by property name.
 */
public final class WorktimeConfig {

    /**
     * The owner of the "worktime" property set; its persistence manager also builds every query
     * and every new property here.
     */
    private final Business business;

    private WorktimeConfig(final Business business) {
        this.business = business;
    }

    /**
     * The only way to get an instance; each wrapper holds nothing but the business, so a new one
     * per call costs little.
     */
    public static WorktimeConfig get(final Business business) {
        return new WorktimeConfig(business);
    }

    /**
     * Looked up again on every access; no property set is cached.
     */
    private PropertySet getBusinessConfig() {
        return business.getPropertySet("worktime");
    }

    /**
     * Empty when no reference property "depotHolderWorktime" exists, or when its reference value
     * is null, since Optional.map turns null into empty. A referenced object that is not a
     * DepotHolder throws ClassCastException from the cast.
     */
    public Optional<DepotHolder> getWorktimeDepotHolder() {
        return getProperty(getBusinessConfig(), "depotHolderWorktime", ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(DepotHolder.class::cast);
    }

    /**
     * Updates an existing property in place. Only when none exists is one added under a fresh UID.
     */
    public void setWorktimeDepotHolder(DepotContract depotContract) {
        // An existing property is changed in place, so its key stays the same; only the empty
        // branch creates a property.
        getProperty(getBusinessConfig(), "depotHolderWorktime", ReferenceProperty.class)
                .ifPresentOrElse(existing -> existing.setReferenceValue(depotContract), () -> {
                    // The new property is made by the same persistence manager as the business
                    // before it is added to the set.
                    final var prp = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                    prp.setReferenceValue(depotContract);
                    prp.setName("depotHolderWorktime");
                    // The key is a new UID each time, so later lookups must match on the name set
                    // just above, never on this key.
                    getBusinessConfig().addProperty(Utils.getUidAsString(), prp);
                });
    }

    /**
     * Two getParent steps go from the holder's path past its containing reference to the depot
     * entity that owns it. Empty when no holder is configured.
     */
    public Optional<DepotEntity> getWorktimeDepotEntity() {
        return getWorktimeDepotHolder()
                .map(holder -> JDOHelper.getPersistenceManager(this.business)
                        .getObjectById(DepotEntity.class, holder.refGetPath().getParent().getParent()));
    }

    /**
     * Same lookup pattern as the depot holder, under the name "depotGroupWorktime"; a referenced
     * object of another type fails the DepotGroup cast.
     */
    public Optional<DepotGroup> getWorktimeDepotgroup() {
        return getProperty(getBusinessConfig(), "depotGroupWorktime", ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(DepotGroup.class::cast);
    }

    /**
     * Passing null sets an existing reference to null, or adds a property whose value is null;
     * either way the getter then returns empty.
     */
    public void setWorktimeDepotgroup(DepotGroup depotGroup) {
        getProperty(getBusinessConfig(), "depotGroupWorktime", ReferenceProperty.class)
                .ifPresentOrElse(existing -> existing.setReferenceValue(depotGroup), () -> {
                    final var prp = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                    prp.setReferenceValue(depotGroup);
                    prp.setName("depotGroupWorktime");
                    getBusinessConfig().addProperty(Utils.getUidAsString(), prp);
                });
    }

    /**
     * Same lookup as the other depot groups, under the name "depotGroupAbsence".
     */
    public Optional<DepotGroup> getAbsenceDepotgroup() {
        return getProperty(getBusinessConfig(), "depotGroupAbsence", ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(DepotGroup.class::cast);
    }

    /**
     * Update-or-create under "depotGroupAbsence"; a new property gets a fresh UID key.
     */
    public void setAbsenceDepotgroup(DepotGroup depotGroup) {
        getProperty(getBusinessConfig(), "depotGroupAbsence", ReferenceProperty.class)
                .ifPresentOrElse(existing -> existing.setReferenceValue(depotGroup), () -> {
                    final var prp = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                    prp.setReferenceValue(depotGroup);
                    prp.setName("depotGroupAbsence");
                    getBusinessConfig().addProperty(Utils.getUidAsString(), prp);
                });
    }

    /**
     * Same lookup, under the name "depotGroupCostunits".
     */
    public Optional<DepotGroup> getCostunitDepotgroup() {
        return getProperty(getBusinessConfig(), "depotGroupCostunits", ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(DepotGroup.class::cast);
    }

    /**
     * Update-or-create under "depotGroupCostunits", following the same steps as the other depot
     * group setters.
     */
    public void setCostunitDepotgroup(DepotGroup depotGroup) {
        getProperty(getBusinessConfig(), "depotGroupCostunits", ReferenceProperty.class)
                .ifPresentOrElse(existing -> existing.setReferenceValue(depotGroup), () -> {
                    final var prp = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                    prp.setReferenceValue(depotGroup);
                    prp.setName("depotGroupCostunits");
                    getBusinessConfig().addProperty(Utils.getUidAsString(), prp);
                });
    }

    /**
     * Same lookup, under the name "depotGroupExpenses".
     */
    public Optional<DepotGroup> getExpensesDepotgroup() {
        return getProperty(getBusinessConfig(), "depotGroupExpenses", ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(DepotGroup.class::cast);
    }

    /**
     * Update-or-create under "depotGroupExpenses", following the same steps as the other depot
     * group setters.
     */
    public void setExpensesDepotgroup(DepotGroup depotGroup) {
        getProperty(getBusinessConfig(), "depotGroupExpenses", ReferenceProperty.class)
                .ifPresentOrElse(existing -> existing.setReferenceValue(depotGroup), () -> {
                    final var prp = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                    prp.setReferenceValue(depotGroup);
                    prp.setName("depotGroupExpenses");
                    getBusinessConfig().addProperty(Utils.getUidAsString(), prp);
                });
    }

    /**
     * Empty when no "timeclockTotpSecret" string property exists.
     */
    public Optional<String> getTimeclockTotpSecret() {
        return getProperty(getBusinessConfig(), "timeclockTotpSecret", org.melmetra.kernel.base.jmi1.StringProperty.class)
                .map(StringProperty::getStringValue);
    }

    /**
     * Updates an existing property in place. Only when none exists is one created, under the fixed
     * id "timeclockTotpSecret".
     */
    public void setTimeclockTotpSecret(final String secret) {
        // This setter queries the StringProperty class by name directly instead of using
        // getProperty; the result is the same filter by class and name.
        final var propertyQuery = (StringPropertyQuery) JDOHelper.getPersistenceManager(this.business).newQuery(org.melmetra.kernel.base.jmi1.StringProperty.class);
        propertyQuery.name().equalTo("timeclockTotpSecret");
        // findAny picks one match if several share the name; only that one is updated.
        getBusinessConfig().getProperty(propertyQuery)
                .stream().findAny()
                .ifPresentOrElse(prp -> {
                    prp.setStringValue(secret);
                }, () -> {
                    final var prp = JDOHelper.getPersistenceManager(this.business).newInstance(org.melmetra.kernel.base.jmi1.StringProperty.class);
                    prp.setName("timeclockTotpSecret");
                    prp.setStringValue(secret);
                    // Unlike the other setters, the key is the fixed name and not a UID.
                    getBusinessConfig().addProperty("timeclockTotpSecret", prp);
                });
    }

    /**
     * Falls back to WorktimeProduct.HOLIDAY when no "ferientage" property is set. A referenced
     * object that is not an AcoProduct throws ClassCastException.
     */
    public AcoProduct getHolydayProduct() throws ServiceException {
        // The cast applies to both branches, so the stored reference and the HOLIDAY fallback must
        // both be AcoProduct objects.
        return (AcoProduct) getProperty(getBusinessConfig(), "ferientage", ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .orElseGet(() -> WorktimeProduct.HOLIDAY.get(JDOHelper.getPersistenceManager(this.business)));
    }

    /**
     * Hour at which the day changes. With no "tageswechsel" integer property this returns 23.
     */
    public int getDayEndHr() {
        // For example, a stored value of 5 returns 5, while a missing property, or a null integer
        // value that map turns into empty, returns 23.
        return getProperty(getBusinessConfig(), "tageswechsel", org.melmetra.kernel.base.jmi1.IntegerProperty.class)
                .map(IntegerProperty::getIntegerValue)
                .orElse(23);
    }

    /**
     * The query is restricted to the class C, so a property with the right name but another type
     * is not matched and gives empty. If several match, any one of them is returned.
     */
    private <C extends Property> Optional<C> getProperty(final org.melmetra.kernel.base.jmi1.PropertySet propertySet, final String name, final Class<C> contraints) {
        // The query starts over Property and is narrowed by setClasses, so one helper serves
        // reference, string and integer lookups alike.
        final var propertyQuery = (PropertyQuery ) JDOHelper.getPersistenceManager(this.business).newQuery(Property.class);
        PersistenceHelper.setClasses(propertyQuery, contraints);
        propertyQuery.name().equalTo(name);
        // An empty set or no match gives Optional.empty(); callers either map that to empty or
        // apply a default.
        return propertySet.getProperty(propertyQuery).stream().findAny();
    }
}
