/*
 * Wraps one business and reads or writes entries of its "accounting" property set: two
 * depot-holder references (one for accounting, one for cost accounting) and a flag for summarizing
 * invoice bookings. Each accessor fetches the property set anew through the business and queries
 * it by property name and class through the private getProperty helper. Setters first delete every
 * reference property with the same name and then add one new entry, so a later get sees only that
 * entry. Depot entities are not stored; they are derived from the stored holder's object path.
 */
package net.welvobex.model.admin1.cci;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.jdo.JDOHelper;

import org.melmetra.kernel.base.cci2.BooleanProperty;
import org.melmetra.kernel.base.cci2.PropertyQuery;
import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.depot1.jmi1.DepotContract;
import org.melmetra.kernel.depot1.jmi1.DepotEntity;
import org.melmetra.kernel.depot1.jmi1.DepotHolder;
import org.melmetra.kernel.generic.jmi1.PropertySet;
import net.welvobex.utils.Utils;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.openmdx.base.persistence.cci.PersistenceHelper;

public final class AccountingConfig {

  private final Business business;

  private AccountingConfig(Business business) {
    this.business = business;
  }

  public static AccountingConfig get(Business business) {
    return new AccountingConfig(business);
  }

  /**
   * Looked up on every call; the instance keeps no copy of the property set.
   */
  private PropertySet getBusinessConfig() {
    return this.business.getPropertySet("accounting");
  }

  public Optional<DepotHolder> getAccountingDepotHolder() {
    return getProperty(getBusinessConfig(), "depotHolder", ReferenceProperty.class)
        .map(ReferenceProperty::getReferenceValue).map(DepotHolder.class::cast);
  }

  /**
   * Each call removes existing "depotHolder" entries and adds a new one under a fresh UID, so the
   * getter returns the holder set last.
   */
  public void setAccountingDepotHolder(DepotContract depotContract) {
    removeReferenceProperties("depotHolder");
    ReferenceProperty depotHolder = JDOHelper.getPersistenceManager(this.business)
        .newInstance(ReferenceProperty.class);
    depotHolder.setName("depotHolder");
    depotHolder.setReferenceValue(depotContract);
    getBusinessConfig().addProperty(Utils.getUidAsString(), depotHolder);
  }

  /**
   * Finds the entity by dropping the last two segments of the holder's path, so the holder must
   * sit two levels below its depot entity. The result is empty when no accounting holder is
   * stored.
   */
  public Optional<DepotEntity> getAccountingDepotEntity() {
    return getAccountingDepotHolder()
        .map(h ->
            JDOHelper.getPersistenceManager(this.business)
                .getObjectById(DepotEntity.class, h.refGetPath().getParent().getParent()));
  }

  public Optional<DepotHolder> getCostingDepotHolder() {
    return getProperty(getBusinessConfig(), "depotHolderCostAccounting",ReferenceProperty.class)
        .map(ReferenceProperty::getReferenceValue)
        .map(DepotHolder.class::cast);
  }

  public void setCostingDepotHolder(DepotContract depotContract) {
    var depotHolder = JDOHelper.getPersistenceManager(this.business)
            .newInstance(ReferenceProperty.class);
    // Only ReferenceProperty entries named "depotHolderCostAccounting" are deleted. The instance
    // created above is not in the set yet, so the removal does not touch it.
    removeReferenceProperties("depotHolderCostAccounting");
    depotHolder.setName("depotHolderCostAccounting");
    depotHolder.setReferenceValue(depotContract);

    getBusinessConfig().addProperty(Utils.getUidAsString(), depotHolder);
  }

  public Optional<DepotEntity> getCostingDepotEntity() {
    return getCostingDepotHolder()
        .map(h ->
            JDOHelper.getPersistenceManager(this.business)
                .getObjectById(DepotEntity.class, h.refGetPath().getParent().getParent())
        );
  }

  /**
   * A missing entry yields true, so bookings are summarized unless a boolean property says
   * otherwise.
   */
  public boolean isSummarizeInvoiceBookings() {
    return getProperty(getBusinessConfig(), "summarizeInvoiceBookings", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(true);
  }

  private void removeReferenceProperties(String name) {
    final PropertyQuery query = (PropertyQuery) JDOHelper.getPersistenceManager(this.business).newQuery(Property.class);
    PersistenceHelper.setClasses(query, ReferenceProperty.class);
    query.name().equalTo(name);
    // The query result is copied first so that deleting entries does not change the collection
    // being iterated.
    final List<Property> existing = new ArrayList<Property>(getBusinessConfig().getProperty(query));
    for (Property p : existing) {
      JDOHelper.getPersistenceManager(this.business).deletePersistent(p);
    }
  }

  /**
   * Filters by both name and concrete property class. If several entries match, findAny returns an
   * unspecified one; an empty Optional means none matched.
   */
  private <C extends Property> Optional<C> getProperty(org.melmetra.kernel.base.jmi1.PropertySet propertySet, String name, Class<C> clazz) {
    final PropertyQuery query = (PropertyQuery) JDOHelper.getPersistenceManager(this.business).newQuery(Property.class);
    PersistenceHelper.setClasses(query, clazz);
    query.name().equalTo(name);
    return propertySet.getProperty(query).stream().findAny();
  }
}
