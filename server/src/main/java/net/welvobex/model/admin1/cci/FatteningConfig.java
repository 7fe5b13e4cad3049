/*
 * Reads the fattening settings for one business from two property sources, and writes back the
 * ones kept per business. Values shared across businesses come from the component configuration
 * named "Mast", which getFatteningConfigGlobal fetches again on each call of a global getter.
 * Per-business values come from the business's "fattening" property set via getBusinessConfig.
 * Each getter passes a source, a property name and a property subtype to getProperty and unwraps
 * the result. Each setter looks up its named property in the business set and either overwrites
 * its value or creates and attaches a new property.
 */
package net.welvobex.model.admin1.cci;

import java.util.Optional;

import javax.jdo.JDOHelper;

import net.welvobex.model.cci.Segments;

import org.melmetra.kernel.account1.jmi1.AbstractGroup;
import org.melmetra.kernel.activity1.jmi1.ActivityCreator;
import org.melmetra.kernel.admin1.cci2.ComponentConfigurationQuery;
import org.melmetra.kernel.admin1.jmi1.ComponentConfiguration;
import org.melmetra.kernel.base.cci2.IntegerProperty;
import org.melmetra.kernel.base.cci2.IntegerPropertyQuery;
import org.melmetra.kernel.base.cci2.PropertyQuery;
import org.melmetra.kernel.base.cci2.ReferencePropertyQuery;
import org.melmetra.kernel.base.jmi1.DecimalProperty;
import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.base.jmi1.PropertySet;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.depot1.jmi1.DepotContract;
import org.melmetra.kernel.depot1.jmi1.DepotEntity;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.openmdx.base.persistence.cci.PersistenceHelper;

/**
 * Caches no values: each accessor queries through the persistence manager of the wrapped business,
 * so results reflect whatever is stored at the moment of the call.
 */
public final class FatteningConfig {

    /**
     * Returns a fresh wrapper on each call; instances share nothing except the business they
     * query.
     */
    public static FatteningConfig get(Business business) {
        return new FatteningConfig(business);
    }

    /**
     * Supplies the persistence manager for every query and instance creation, and owns the
     * "fattening" property set that the per-business accessors read and write.
     */
    private final Business business;

    private FatteningConfig(Business business) {
        this.business = business;
    }

    /**
     * Looks up the component configuration named "Mast" in the admin segment reached from the
     * business's persistence manager. findAny().get() throws NoSuchElementException when no such
     * configuration exists, and picks an arbitrary one if several share the name. Reading ten
     * global values runs this lookup ten times.
     */
    private ComponentConfiguration getFatteningConfigGlobal() {
        ComponentConfigurationQuery componentConfigurationQuery = (ComponentConfigurationQuery) JDOHelper
                .getPersistenceManager(business)
                .newQuery(ComponentConfiguration.class);
        componentConfigurationQuery.name().equalTo("Mast");

        return Segments.welvobex(JDOHelper.getPersistenceManager(business))
                .admin().getConfiguration(componentConfigurationQuery)
                .stream()
                .findAny()
                .get();
    }

    /**
     * Returns one property with the given name from propertySet, or an empty Optional if none
     * matches. The untyped Property query is restricted to type through setClasses, which is what
     * the element type C of the returned Optional relies on. If several properties share name and
     * type, findAny may return any of them.
     */
    private <C extends Property> Optional<C> getProperty(PropertySet propertySet, String name, Class<C> type) {
        PropertyQuery propertyQuery = (PropertyQuery) JDOHelper.getPersistenceManager(business)
                .newQuery(Property.class);
        PersistenceHelper.setClasses(propertyQuery, type);
        propertyQuery.name().equalTo(name);
        return propertySet.getProperty(propertyQuery)
                .stream()
                .findAny();
    }

    /**
     * Fetches the per-business set again on each call, so getters and setters that call it twice
     * do two lookups. This set holds getMaxLotOverlap, the ActivityCreator references and the
     * depot contract.
     */
    private PropertySet getBusinessConfig() {
        return business.getPropertySet("fattening");
    }

    /**
     * Reads the global reference "depotEntity" and casts its target to DepotEntity. Optional.map
     * turns a null reference into an empty Optional, so get() throws NoSuchElementException both
     * when the property is missing and when it holds no reference. A target of another type throws
     * ClassCastException.
     */
    public DepotEntity getDepotEntity() {
        return (DepotEntity) this.getProperty(
                this.getFatteningConfigGlobal(),
                "depotEntity",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .get();
    }

    /**
     * Reads the global decimal "minGrowingRateDay" and narrows it to float, so any digits beyond
     * float precision are rounded away. Throws NoSuchElementException if the property is missing.
     */
    public float getMinGrowingRatePerDay() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "minGrowingRateDay",
                DecimalProperty.class)
                .map(property -> property.getDecimalValue().floatValue())
                .get();
    }

    /**
     * Same lookup and float narrowing as getMinGrowingRatePerDay, but on "maxGrowingRateDay".
     * Minimum and maximum are read by separate queries and are not compared here.
     */
    public float getMaxGrowingRatePerDay() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "maxGrowingRateDay",
                DecimalProperty.class)
                .map(property -> property.getDecimalValue().floatValue())
                .get();
    }

    /**
     * Global decimal "minFeedConversionRate", narrowed to float. Throws NoSuchElementException if
     * the property is absent.
     */
    public float getMinFeedConversionRate() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "minFeedConversionRate",
                DecimalProperty.class)
                .map(property -> property.getDecimalValue().floatValue())
                .get();
    }

    /**
     * Global decimal "maxFeedConversionRate", handled the same way as its minimum counterpart.
     */
    public float getMaxFeedConversionRate() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "maxFeedConversionRate",
                DecimalProperty.class)
                .map(property -> property.getDecimalValue().floatValue())
                .get();
    }

    /**
     * Reads the global integer "minPufa" and returns it as int. The query asks for the jmi1
     * IntegerProperty subtype, and the value is taken through the cci2 getIntegerValue accessor. A
     * missing property makes get() throw NoSuchElementException.
     */
    public int getMinPufa() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "minPufa",
                org.melmetra.kernel.base.jmi1.IntegerProperty.class)
                .map(IntegerProperty::getIntegerValue)
                .get();
    }

    /**
     * Global integer "maxPufa", read the same way as getMinPufa.
     */
    public int getMaxPufa() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "maxPufa",
                org.melmetra.kernel.base.jmi1.IntegerProperty.class)
                .map(IntegerProperty::getIntegerValue)
                .get();
    }

    /**
     * Global integer "minJz"; throws NoSuchElementException when absent.
     */
    public int getMinJz() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "minJz",
                org.melmetra.kernel.base.jmi1.IntegerProperty.class)
                .map(IntegerProperty::getIntegerValue)
                .get();
    }

    /**
     * Global integer "maxJz"; throws NoSuchElementException when absent.
     */
    public int getMaxJz() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "maxJz",
                org.melmetra.kernel.base.jmi1.IntegerProperty.class)
                .map(IntegerProperty::getIntegerValue)
                .get();
    }

    /**
     * Global integer "minFatlessMeatQuota"; throws NoSuchElementException when absent.
     */
    public int getMinFatlessMeatQuota() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "minFatlessMeatQuota",
                org.melmetra.kernel.base.jmi1.IntegerProperty.class)
                .map(IntegerProperty::getIntegerValue)
                .get();
    }

    /**
     * Global integer "maxFatlessMeatQuota"; throws NoSuchElementException when absent.
     */
    public int getMaxFatlessMeatQuota() {
        return this.getProperty(
                this.getFatteningConfigGlobal(),
                "maxFatlessMeatQuota",
                org.melmetra.kernel.base.jmi1.IntegerProperty.class)
                .map(IntegerProperty::getIntegerValue)
                .get();
    }

    /**
     * Unlike the other integer limits, this one is read from the business's own "fattening" set,
     * so it can differ per business and can be written through setMaxLotOverlap. Until a value has
     * been stored, get() throws NoSuchElementException.
     */
    public int getMaxLotOverlap() {
        return this.getProperty(
                this.getBusinessConfig(),
                "maxLotOverlap",
                org.melmetra.kernel.base.jmi1.IntegerProperty.class)
                .map(IntegerProperty::getIntegerValue)
                .get();
    }

    /**
     * Upserts limit under "maxLotOverlap". Example: on a business without the property,
     * setMaxLotOverlap(3) creates an IntegerProperty with value 3. A later setMaxLotOverlap(5)
     * finds that property and overwrites it instead of adding a second one, so getMaxLotOverlap
     * then returns 5.
     */
    public void setMaxLotOverlap(int limit) {
        IntegerPropertyQuery query = (IntegerPropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(org.melmetra.kernel.base.jmi1.IntegerProperty.class);

        query.name().equalTo("maxLotOverlap");

        // If several properties carry the name, findAny picks one and only that one is updated.
        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        p -> p.setIntegerValue(limit),
                        () -> {
                            // The new property is created through the business's persistence
                            // manager.
                            org.melmetra.kernel.base.jmi1.IntegerProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(org.melmetra.kernel.base.jmi1.IntegerProperty.class);
                            // Setting the name is what lets later name queries, here and in
                            // getMaxLotOverlap, match this instance.
                            instance.setName("maxLotOverlap");
                            instance.setIntegerValue(limit);
                            // Attaches the new property to the fattening set under the same string
                            // it was named with.
                            this.getBusinessConfig().addProperty("maxLotOverlap", instance);
                        }
                );
    }

    /**
     * Returns the ActivityCreator referenced by "initialInventoryCreatorAnimal" in the business
     * set. The result is empty when the property is absent or holds no reference. Optional.map
     * runs the cast immediately, so a reference to another type throws ClassCastException right
     * here.
     */
    public Optional<ActivityCreator> getInitialInventoryCreatorAnimal() {
        return this.getProperty(
                this.getBusinessConfig(),
                "initialInventoryCreatorAnimal",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Update-or-create on the reference "initialInventoryCreatorAnimal". The key must match the
     * getter's string exactly, because both sides find the property by name only.
     */
    public void setInitialInventoryCreatorAnimal(ActivityCreator value) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("initialInventoryCreatorAnimal");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(value),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("initialInventoryCreatorAnimal");
                            instance.setReferenceValue(value);
                            this.getBusinessConfig().addProperty("initialInventoryCreatorAnimal", instance);
                        }
                );
    }

    /**
     * Business-level reference "initialInventoryCreatorFeed"; returns empty when unset.
     */
    public Optional<ActivityCreator> getInitialInventoryCreatorFeed() {
        return this.getProperty(
                this.getBusinessConfig(),
                "initialInventoryCreatorFeed",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Upsert counterpart of getInitialInventoryCreatorFeed, on the same key.
     */
    public void setInitialInventoryCreatorFeed(ActivityCreator value) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("initialInventoryCreatorFeed");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(value),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("initialInventoryCreatorFeed");
                            instance.setReferenceValue(value);
                            this.getBusinessConfig().addProperty("initialInventoryCreatorFeed", instance);
                        }
                );
    }

    /**
     * Business-level reference "miscCostCreator"; returns empty when unset.
     */
    public Optional<ActivityCreator> getMiscCostCreator() {
        return this.getProperty(
                this.getBusinessConfig(),
                "miscCostCreator",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Stores creator under "miscCostCreator", overwriting any existing reference property of that
     * name.
     */
    public void setMiscCostCreator(ActivityCreator creator) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("miscCostCreator");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(creator),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("miscCostCreator");
                            instance.setReferenceValue(creator);
                            this.getBusinessConfig().addProperty("miscCostCreator", instance);
                        }
                );
    }

    /**
     * Business-level reference "buyFeedCreator"; returns empty when unset.
     */
    public Optional<ActivityCreator> getBuyFeedCreator() {
        return this.getProperty(
                this.getBusinessConfig(),
                "buyFeedCreator",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Upsert on "buyFeedCreator", the key that getBuyFeedCreator reads.
     */
    public void setBuyFeedCreator(ActivityCreator creator) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("buyFeedCreator");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(creator),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("buyFeedCreator");
                            instance.setReferenceValue(creator);
                            this.getBusinessConfig().addProperty("buyFeedCreator", instance);
                        }
                );
    }

    /**
     * The stored key is the singular "buyAnimalCreator", although the method name is plural.
     * Getter and setter both use the singular form, so changing one without the other would
     * separate reads from writes.
     */
    public Optional<ActivityCreator> getBuyAnimalsCreator() {
        return this.getProperty(
                this.getBusinessConfig(),
                "buyAnimalCreator",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Writes under the singular key "buyAnimalCreator", the same one getBuyAnimalsCreator reads.
     */
    public void setBuyAnimalsCreator(ActivityCreator creator) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("buyAnimalCreator");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(creator),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("buyAnimalCreator");
                            instance.setReferenceValue(creator);
                            this.getBusinessConfig().addProperty("buyAnimalCreator", instance);
                        }
                );
    }

    /**
     * Reads the singular key "sellAnimalCreator"; returns empty when unset.
     */
    public Optional<ActivityCreator> getSellAnimalsCreator() {
        return this.getProperty(
                this.getBusinessConfig(),
                "sellAnimalCreator",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Upsert on "sellAnimalCreator", the key that getSellAnimalsCreator reads.
     */
    public void setSellAnimalsCreator(ActivityCreator creator) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("sellAnimalCreator");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(creator),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("sellAnimalCreator");
                            instance.setReferenceValue(creator);
                            this.getBusinessConfig().addProperty("sellAnimalCreator", instance);
                        }
                );
    }

    /**
     * Business-level reference "finalInventoryCreatorAnimal"; returns empty when unset.
     */
    public Optional<ActivityCreator> getFinalInventoryCreatorAnimal() {
        return this.getProperty(
                this.getBusinessConfig(),
                "finalInventoryCreatorAnimal",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Upsert on "finalInventoryCreatorAnimal".
     */
    public void setFinalInventoryCreatorAnimal(ActivityCreator value) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("finalInventoryCreatorAnimal");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(value),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("finalInventoryCreatorAnimal");
                            instance.setReferenceValue(value);
                            this.getBusinessConfig().addProperty("finalInventoryCreatorAnimal", instance);
                        }
                );
    }

    /**
     * Business-level reference "finalInventoryCreatorFeed"; returns empty when unset.
     */
    public Optional<ActivityCreator> getFinalInventoryCreatorFeed() {
        return this.getProperty(
                this.getBusinessConfig(),
                "finalInventoryCreatorFeed",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Upsert on "finalInventoryCreatorFeed".
     */
    public void setFinalInventoryCreatorFeed(ActivityCreator value) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("finalInventoryCreatorFeed");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(value),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("finalInventoryCreatorFeed");
                            instance.setReferenceValue(value);
                            this.getBusinessConfig().addProperty("finalInventoryCreatorFeed", instance);
                        }
                );
    }

    /**
     * Business-level reference "animalExitCreator"; returns empty when unset.
     */
    public Optional<ActivityCreator> getAnimalExitCreator() {
        return this.getProperty(
                this.getBusinessConfig(),
                "animalExitCreator",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Upsert on "animalExitCreator".
     */
    public void setAnimalExitCreator(ActivityCreator value) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("animalExitCreator");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(value),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("animalExitCreator");
                            instance.setReferenceValue(value);
                            this.getBusinessConfig().addProperty("animalExitCreator", instance);
                        }
                );
    }

    /**
     * Business-level reference "finalizeLotCreator"; returns empty when unset.
     */
    public Optional<ActivityCreator> getFinalizeLotCreator() {
        return this.getProperty(
                this.getBusinessConfig(),
                "finalizeLotCreator",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Upsert on "finalizeLotCreator".
     */
    public void setFinalizeLotCreator(ActivityCreator value) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("finalizeLotCreator");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(value),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("finalizeLotCreator");
                            instance.setReferenceValue(value);
                            this.getBusinessConfig().addProperty("finalizeLotCreator", instance);
                        }
                );
    }

    /**
     * Global, read-only reference "defaultFeedSupplier", cast to AbstractGroup. Throws
     * NoSuchElementException if it is missing or holds no reference.
     */
    public AbstractGroup getDefaultFeedSupplier() {
        return (AbstractGroup) this.getProperty(
                this.getFatteningConfigGlobal(),
                "defaultFeedSupplier",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .get();
    }

    /**
     * Global reference "defaultAnimalSupplier", read and cast the same way as
     * getDefaultFeedSupplier.
     */
    public AbstractGroup getDefaultAnimalSupplier() {
        return (AbstractGroup) this.getProperty(
                this.getFatteningConfigGlobal(),
                "defaultAnimalSupplier",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .get();
    }

    /**
     * Global reference "defaultSlaughterCustomer", read and cast the same way as the supplier
     * defaults.
     */
    public AbstractGroup getDefaultSlaughterCustomer() {
        return (AbstractGroup) this.getProperty(
                this.getFatteningConfigGlobal(),
                "defaultSlaughterCustomer",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .get();
    }

    /**
     * Business-level reference "depotContract". It returns empty when unset, whereas
     * getDepotEntity reads a global value and throws when absent.
     */
    public Optional<DepotContract> getDepotContract() {
        return this.getProperty(
                this.getBusinessConfig(),
                "depotContract",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (DepotContract) c);
    }

    /**
     * Upsert on "depotContract". The method takes a DepotContract, which matches the cast that
     * getDepotContract applies on read.
     */
    public void setDepotContract(DepotContract contract) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("depotContract");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(contract),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("depotContract");
                            instance.setReferenceValue(contract);
                            this.getBusinessConfig().addProperty("depotContract", instance);
                        }
                );
    }

    /**
     * Reads the key "initialInventoryAnimalCreator". This is a separate property from
     * "initialInventoryCreatorAnimal", which getInitialInventoryCreatorAnimal uses, and the two
     * are stored and set independently.
     */
    public Optional<ActivityCreator> getInitialInventoryAnimalStableCreator() {
        return this.getProperty(
                this.getBusinessConfig(),
                "initialInventoryAnimalCreator",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Writes "initialInventoryAnimalCreator" only; the property read by
     * getInitialInventoryCreatorAnimal is left untouched.
     */
    public void setInitialInventoryAnimalStableCreator(ActivityCreator creator) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("initialInventoryAnimalCreator");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(creator),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("initialInventoryAnimalCreator");
                            instance.setReferenceValue(creator);
                            this.getBusinessConfig().addProperty("initialInventoryAnimalCreator", instance);
                        }
                );
    }

    /**
     * Reads the key "initialInventoryFeedCreator", which is distinct from the
     * "initialInventoryCreatorFeed" used by getInitialInventoryCreatorFeed.
     */
    public Optional<ActivityCreator> getInitialInventoryFeedStableCreator() {
        return this.getProperty(
                this.getBusinessConfig(),
                "initialInventoryFeedCreator",
                ReferenceProperty.class)
                .map(ReferenceProperty::getReferenceValue)
                .map(c -> (ActivityCreator) c);
    }

    /**
     * Upsert on "initialInventoryFeedCreator", independent of setInitialInventoryCreatorFeed.
     */
    public void setInitialInventoryFeedStableCreator(ActivityCreator creator) {
        ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper
                .getPersistenceManager(this.business)
                .newQuery(ReferenceProperty.class);

        query.name().equalTo("initialInventoryFeedCreator");

        this.getBusinessConfig().getProperty(query)
                .stream()
                .findAny()
                .ifPresentOrElse(
                        referenceProperty -> referenceProperty.setReferenceValue(creator),
                        () -> {
                            ReferenceProperty instance = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
                            instance.setName("initialInventoryFeedCreator");
                            instance.setReferenceValue(creator);
                            this.getBusinessConfig().addProperty("initialInventoryFeedCreator", instance);
                        }
                );
    }
}
