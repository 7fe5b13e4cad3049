/*
 * Reads and writes animal-related settings stored as named properties, mostly in the business's
 * "animals" property set and, for fixed pig limits, in one global component configuration fetched
 * by a fixed identifier. Every lookup goes through the private getProperty helper, which builds a
 * query on the business's persistence manager, narrows it to a property class and a name, and
 * returns any one match. Single-valued settings are updated in place if a property with that name
 * exists, or else added under their name as key. List-valued settings (filters, import
 * configurations) are stored as several same-named properties, each added under a fresh unique key
 * so they do not overwrite each other.
 */
package net.welvobex.model.admin1.cci;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import javax.jdo.JDOHelper;

import net.welvobex.base.ExpBuilder;
import net.welvobex.base.codes.ExceptionCode;
import net.welvobex.model.cci.Segments;

import org.melmetra.kernel.activity1.jmi1.AbstractFilterActivity;
import org.melmetra.kernel.activity1.jmi1.ActivityCreator;
import org.melmetra.kernel.activity1.jmi1.ActivityTracker;
import org.melmetra.kernel.admin1.cci2.ComponentConfigurationQuery;
import org.melmetra.kernel.admin1.jmi1.ComponentConfiguration;
import org.melmetra.kernel.base.cci2.BooleanPropertyQuery;
import org.melmetra.kernel.base.cci2.DecimalPropertyQuery;
import org.melmetra.kernel.base.cci2.IntegerPropertyQuery;
import org.melmetra.kernel.base.cci2.PropertyQuery;
import org.melmetra.kernel.base.cci2.ReferencePropertyQuery;
import org.melmetra.kernel.base.cci2.StringProperty;
import org.melmetra.kernel.base.cci2.StringPropertyQuery;
import org.melmetra.kernel.base.jmi1.DecimalProperty;
import org.melmetra.kernel.base.jmi1.IntegerProperty;
import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.generic.jmi1.PropertySet;
import org.melmetra.kernel.product1.jmi1.AbstractFilterProduct;
import org.melmetra.kernel.product1.jmi1.ProductClassification;
import net.welvobex.utils.Utils;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractGroup;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractType;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.jmi1.BasicObject;
import org.openmdx.base.jmi1.ContextCapable;
import org.openmdx.base.persistence.cci.PersistenceHelper;

/**
 * Stateless wrapper around a Business: each call re-reads the property set or global configuration
 * through the business's persistence manager, so nothing is cached between calls and changes
 * become visible at once.
 */
public final class AnimalConfig {
	private static final Logger logger = Logger.getLogger(AnimalConfig.class.getName());
	/**
	 * Source of both the "animals" property set and the persistence manager used for every query,
	 * new instance and deletion in this class.
	 */
	private final Business business;

	private AnimalConfig(Business business) {
		this.business = business;
	}

	/**
	 * Creates a new wrapper on each call; instances hold no state beyond the business, so building
	 * one per use costs only the object.
	 */
	public static AnimalConfig get(Business business) {
		return new AnimalConfig(business);
	}

	/**
	 * Resolves the shared configuration object by its fixed object id on every call; the integer
	 * limit getters below read their values only from here.
	 */
	private ComponentConfiguration getGlobalConfig() {
		return JDOHelper.getPersistenceManager(business).getObjectById(ComponentConfiguration.class,
				"xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock/configuration/L2AAAF4UQBXT1KS7FWDENZRWZ");
	}

	private PropertySet getBusinessConfig() {
		// May yield null if the business has no "animals" set; getProperty then returns empty, so
		// getters fall back to their defaults or throw from Optional.get.
		return business.getPropertySet("animals");
	}

	/**
	 * Empty when no property named "activityTracker" exists; the stored reference value is cast to
	 * ActivityTracker, so a different object type there fails with ClassCastException.
	 */
	public Optional<ActivityTracker> getBusinessTracker() {
		return getProperty(getBusinessConfig(), "activityTracker", ReferenceProperty.class)
				.map(ReferenceProperty::getReferenceValue)
				.map(c -> (ActivityTracker) c);
	}

	/**
	 * Same update-or-create logic as setReference, written out: the first property found with this
	 * name gets the new value, otherwise a new one is added keyed by the name.
	 */
	public void setBusinessTracker(ActivityTracker activityTracker) {
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		query.name().equalTo("activityTracker");
		getBusinessConfig().getProperty(query).stream().findAny().ifPresentOrElse(
				p -> p.setReferenceValue(activityTracker),
				() -> {
					ReferenceProperty newProperty = JDOHelper.getPersistenceManager(business).newInstance(ReferenceProperty.class);
					newProperty.setName("activityTracker");
					newProperty.setReferenceValue(activityTracker);
					getBusinessConfig().addProperty("activityTracker", newProperty);
				});
	}

	/**
	 * The business value overrides the global one: if the business set has "singlePigLifetime" it
	 * wins, otherwise the global configuration is read, and get() throws NoSuchElementException
	 * when neither has it.
	 */
	public int getSinglePigLifetime() {
		return getProperty(getBusinessConfig(), "singlePigLifetime", IntegerProperty.class).orElseGet(() ->
						getProperty(getGlobalConfig(), "singlePigLifetime", IntegerProperty.class).get())
				.getIntegerValue();
	}

	/**
	 * Read only from the global configuration with no business override; get() throws
	 * NoSuchElementException if the property is missing, and unboxing the Integer would throw
	 * NullPointerException if its value is null. The other min/max pig getters below follow the
	 * same pattern.
	 */
	public int getMinFirstServingAgePigs() {
		return getProperty(getGlobalConfig(), "minFirstServingAgePigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	public int getMaxFirstServingAgePigs() {
		return getProperty(getGlobalConfig(), "maxFirstServingAgePigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	public int getMinHeatDurationPigs() {
		return getProperty(getGlobalConfig(), "minHeatDurationPigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	public int getMaxHeatDurationPigs() {
		return getProperty(getGlobalConfig(), "maxHeatDurationPigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	public int getMinPregnancyDurationPigs() {
		return getProperty(getGlobalConfig(), "minPregnancyDurationPigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	public int getMaxPregnancyDurationPigs() {
		return getProperty(getGlobalConfig(), "maxPregnancyDurationPigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	public int getMaxLitterSizePigs() {
		return getProperty(getGlobalConfig(), "maxLitterSizePigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	/**
	 * Builds a name-to-value map of every decimal property in the chosen forecast configuration.
	 * The configuration is the one referenced by the business property "werteSchlachtprognose",
	 * or, when that is absent, the first configuration in the segment named "Schlachtprognose
	 * Standard".
	 */
	public Map<String, BigDecimal> getSlaughterForecast() {
		ComponentConfiguration slaughterForecastConfig = (ComponentConfiguration) getProperty(getBusinessConfig(), "werteSchlachtprognose", ReferenceProperty.class)
				.map(ReferenceProperty::getReferenceValue).orElse(null);
		if (slaughterForecastConfig == null) {
			ComponentConfigurationQuery slaughterForecastConfigQuery = (ComponentConfigurationQuery) JDOHelper.getPersistenceManager(business).newQuery(ComponentConfiguration.class);
			slaughterForecastConfigQuery.name().equalTo("Schlachtprognose Standard");
			// List.getFirst throws NoSuchElementException when no configuration with that name
			// exists, so a business without its own reference needs the standard one present.
			slaughterForecastConfig = Segments.welvobex(JDOHelper.getPersistenceManager(business)).admin().getConfiguration(slaughterForecastConfigQuery).getFirst();
		}

		// The query has no name filter, so it matches every DecimalProperty of the configuration;
		// each is put into the map under its own name.
		DecimalPropertyQuery query = (DecimalPropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(DecimalProperty.class);
		Map<String, BigDecimal> result = new HashMap<>();
		for (DecimalProperty p: slaughterForecastConfig.<DecimalProperty>getProperty(query)) {
			// If two properties share a name, the one iterated later replaces the earlier value in
			// the map.
			result.put(p.getName(), p.getDecimalValue());
		}
		return result;
	}


	public int getMinLactationDurationPigs() {
		return getProperty(getGlobalConfig(), "minLactationDurationPigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	public int getMaxLactationDurationPigs() throws ServiceException {
		return getProperty(getGlobalConfig(), "maxLactationDurationPigs", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get();
	}

	/**
	 * Unlike the other global limits, a missing property does not throw but yields 200.
	 */
	public int getCountTuppedAsReturnedAfter() throws ServiceException {
		return getProperty(getGlobalConfig(), "countTuppedAsReturnedAfter", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).orElse(200);
	}

	public Optional<ActivityTracker> getRegistryReplicationTracker() {
		return getReference("registryReplicationTracker", ActivityTracker.class);
	}

	public void setRegistryReplicationTracker(ActivityTracker activityTracker) {
		setReference(activityTracker, "registryReplicationTracker");
	}

	/**
	 * integer will be cast into short -> throws NoSuchElementException when missing
	 */
	public short getCattleRegistry() {
		// The stored int is narrowed to short by dropping high bits: 70000 becomes 4464 (70000 −
		// 65536), so values must fit in −32768..32767 to round-trip.
		return getProperty(getBusinessConfig(), "cattleRegistry", IntegerProperty.class)
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).get().shortValue();
	}

	/**
	 * Widened back to int for storage; updates the first "cattleRegistry" property found, or adds
	 * one keyed by the name.
	 */
	public void setCattleRegistry(short cattleRegistry) {
		IntegerPropertyQuery query = (IntegerPropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(IntegerProperty.class);
		query.name().equalTo("cattleRegistry");
		getBusinessConfig().getProperty(query).stream().findAny().ifPresentOrElse(
				p -> p.setIntegerValue((int) cattleRegistry),
				() -> {
					IntegerProperty newProperty = JDOHelper.getPersistenceManager(business).newInstance(IntegerProperty.class);
					newProperty.setName("cattleRegistry");
					newProperty.setIntegerValue((int) cattleRegistry);
					getBusinessConfig().addProperty("cattleRegistry", newProperty);
				});
	}

	/**
	 * An absent property means true, so sending is on until a false value is stored explicitly.
	 */
	public boolean isSendReproToEbj() {
		return getProperty(getBusinessConfig(), "sendReproToEbj", org.melmetra.kernel.base.jmi1.BooleanProperty.class)
				.map(org.melmetra.kernel.base.cci2.BooleanProperty::isBooleanValue)
				.orElse(true);
	}

	/**
	 * Update-or-create on a BooleanProperty named "sendReproToEbj", the same pattern as
	 * setReference but for a boolean value.
	 */
	public void setSendReproToEbj(boolean sendReproToEbj) {
		BooleanPropertyQuery query = (BooleanPropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(org.melmetra.kernel.base.jmi1.BooleanProperty.class);
		query.name().equalTo("sendReproToEbj");
		getBusinessConfig().getProperty(query).stream().findAny().ifPresentOrElse(
				p -> p.setBooleanValue(sendReproToEbj),
				() -> {
					org.melmetra.kernel.base.jmi1.BooleanProperty newProperty = JDOHelper.getPersistenceManager(business).newInstance(org.melmetra.kernel.base.jmi1.BooleanProperty.class);
					newProperty.setName("sendReproToEbj");
					newProperty.setBooleanValue(sendReproToEbj);
					getBusinessConfig().addProperty("sendReproToEbj", newProperty);
				});
	}

	/**
	 * No fallback: get() throws NoSuchElementException when the business has no "tvdConfiguration"
	 * reference.
	 */
	public ComponentConfiguration getTvdConfiguration() {
		return (ComponentConfiguration) getProperty(getBusinessConfig(), "tvdConfiguration", ReferenceProperty.class)
				.map(ReferenceProperty::getReferenceValue).get();
	}

	/**
	 * The caller supplies the value used when the property is absent, so different call sites can
	 * choose different defaults.
	 */
	public boolean isRetrieveAnimalDetails(boolean defaultValue) {
		return getProperty(getBusinessConfig(), "retrieveAnimalDetails", org.melmetra.kernel.base.jmi1.BooleanProperty.class)
				.map(org.melmetra.kernel.base.cci2.BooleanProperty::isBooleanValue).orElse(defaultValue);
	}

	public Optional<ActivityCreator> getWeightingCreator() {
		return getReference("animalWeightingCreator", ActivityCreator.class);
	}

	public void setWeightingCreator(ActivityCreator animalWeightingCreator) {
		setReference(animalWeightingCreator, "animalWeightingCreator");
	}

	/**
	 * Returns null rather than an empty Optional when unset; type.cast in getReference throws
	 * ClassCastException if the stored classification is not an AcoProductClassification, even
	 * though the setter accepts any ProductClassification.
	 */
	public AcoProductClassification getCattleClass() {
		return getReference("cattleClass", AcoProductClassification.class).orElse(null);
	}

	public void setCattleClass(ProductClassification cattleClass) {
		setReference(cattleClass, "cattleClass");
	}

	public Optional<ActivityCreator> getSlaughterWeightingCreator() {
		return getReference("slaughterWeightingCreator", ActivityCreator.class);
	}

	public void setSlaughterWeightingCreator(ActivityCreator slaughterWeightingCreator) {
		setReference(slaughterWeightingCreator, "slaughterWeightingCreator");
	}


	public Optional<ActivityCreator> getSlaughterReportCreator() {
		return getReference("slaughterReportCreator", ActivityCreator.class);
	}

	public void setSlaughterReportCreator(ActivityCreator slaughterReportCreator) {
		setReference(slaughterReportCreator, "slaughterReportCreator");
	}

	public Optional<ActivityCreator> getMovementCreator() {
		return getReference("animalMovementCreator", ActivityCreator.class);
	}

	public void setMovementCreator(ActivityCreator animalMovementCreator) {
		setReference(animalMovementCreator, "animalMovementCreator");
	}

	public Optional<ActivityCreator> getBirthCreator() {
		return getReference("animalBirthCreator", ActivityCreator.class);
	}

	public void setBirthCreator(ActivityCreator animalBirthCreator) {
		setReference(animalBirthCreator, "animalBirthCreator");
	}

	public Optional<ActivityCreator> getPairingCreator() {
		return getReference("animalPairingCreator", ActivityCreator.class);
	}

	public void setPairingCreator(ActivityCreator animalPairingCreator) {
		setReference(animalPairingCreator, "animalPairingCreator");
	}

	public Optional<ActivityCreator> getLitterBirthCreator() {
		return getReference("litterBirthCreator", ActivityCreator.class);
	}

	public void setLitterBirthCreator(ActivityCreator litterBirthCreator) {
		setReference(litterBirthCreator, "litterBirthCreator");
	}

	public Optional<ActivityCreator> getAbortionCreator() {
		return getReference("abortionCreator", ActivityCreator.class);
	}

	public void setAbortionCreator(ActivityCreator abortionCreator) {
		setReference(abortionCreator, "abortionCreator");
	}

	public Optional<ActivityCreator> getLitterTransferCreator() {
		return getReference("litterTransferCreator", ActivityCreator.class);
	}

	public void setLitterTransferCreator(ActivityCreator litterTransferCreator) {
		setReference(litterTransferCreator, "litterTransferCreator");
	}

	public Optional<ActivityCreator> getLitterExitCreator() {
		return getReference("litterExitCreator", ActivityCreator.class);
	}

	public void setLitterExitCreator(ActivityCreator litterExitCreator) {
		setReference(litterExitCreator, "litterExitCreator");
	}

	public Optional<ActivityCreator> getLitterWeaningCreator() {
		return getReference("litterWeaningCreator", ActivityCreator.class);
	}

	public void setLitterWeaningCreator(ActivityCreator litterWeaningCreator) {
		setReference(litterWeaningCreator, "litterWeaningCreator");
	}

	public Optional<ActivityCreator> getMalformationReportCreator() {
		return getReference("malformationReportCreator", ActivityCreator.class);
	}

	public void setMalformationReportCreator(ActivityCreator malformationReportCreator) {
		setReference(malformationReportCreator, "malformationReportCreator");
	}

	public Optional<ActivityCreator> getAnimalCastrationCreator() {
		return getReference("animalCastrationCreator", ActivityCreator.class);
	}

	public void setAnimalCastrationCreator(ActivityCreator animalCastrationCreator) {
		setReference(animalCastrationCreator, "animalCastrationCreator");
	}

	public Optional<ActivityCreator> getConstitutionReportCreator() {
		return getReference("constitutionReportCreator", ActivityCreator.class);
	}

	public void setConstitutionReportCreator(ActivityCreator constitutionReportCreator) {
		setReference(constitutionReportCreator, "constitutionReportCreator");
	}

	public Optional<ActivityCreator> getLactationReportCreator() {
		return getReference("lactationReportCreator", ActivityCreator.class);
	}

	public void setLactationReportCreator(ActivityCreator lactationReportCreator) {
		setReference(lactationReportCreator, "lactationReportCreator");
	}

	public Optional<ActivityCreator> getAnimalEntranceCreator() {
		return getReference("animalEntranceCreator", ActivityCreator.class);
	}

	public void setAnimalEntranceCreator(ActivityCreator entrances) {
		setReference(entrances, "animalEntranceCreator");
	}

	/**
	 * The accessor name and the stored property name differ: this pair reads and writes
	 * "excrementProbeCreator".
	 */
	public Optional<ActivityCreator> getProbeAndAnalysisCreator() {
		return getReference("excrementProbeCreator", ActivityCreator.class);
	}

	public void setProbeAndAnalysisCreator(ActivityCreator probeCreator) {
		setReference(probeCreator, "excrementProbeCreator");
	}

	/**
	 * Stored under "animalLossCreator", shared with getExitLossCreator below.
	 */
	public void setExitLossCreator(ActivityCreator creator) {
		setReference(creator, "animalLossCreator");
	}

	public Optional<ActivityCreator> getExitLossCreator() {
		return getReference("animalLossCreator", ActivityCreator.class);
	}

	public Optional<ActivityCreator> getExitSlaughterCreator() {
		return getReference("animalSlaughterCreator", ActivityCreator.class);
	}

	public void setExitSlaughterCreator(ActivityCreator creator) {
		setReference(creator, "animalSlaughterCreator");
	}

	public Optional<ActivityCreator> getAnimalOffspringCreator() {
		return getReference("animalOffspringCreator", ActivityCreator.class);
	}

	public void setAnimalOffspringCreator(ActivityCreator creator) {
		setReference(creator, "animalOffspringCreator");
	}

	public Optional<ActivityCreator> getAnimalRelocationCreator() {
		return getReference("animalRelocationCreator", ActivityCreator.class);
	}

	public void setAnimalRelocationCreator(ActivityCreator creator) {
		setReference(creator, "animalRelocationCreator");
	}

	public Optional<ActivityCreator> getAnimalTreatmentCreator() {
		return getReference("animalTreatmentCreator", ActivityCreator.class);
	}

	public void setAnimalTreatmentCreator(ActivityCreator creator) {
		setReference(creator, "animalTreatmentCreator");
	}

	public Optional<ActivityCreator> getExitCreator() {
		return getReference("animalExitCreator", ActivityCreator.class);
	}

	public void setExitCreator(ActivityCreator creator) {
		setReference(creator, "animalExitCreator");
	}

	/**
	 * A missing "earTagPig" property is treated as a broken assumption and raises the exception
	 * built with ASSERTION_FAILURE instead of returning a default.
	 */
	public String getEarTagPig() throws ServiceException {
		return getProperty(getBusinessConfig(), "earTagPig", org.melmetra.kernel.base.jmi1.StringProperty.class).map(StringProperty::getStringValue)
				.orElseThrow(() -> ExpBuilder.inst(ExceptionCode.ASSERTION_FAILURE).text("no Ear-Tag (Zeichen) in Business").build());
	}

	/**
	 * Update-or-create on a StringProperty; the first matching property is overwritten, otherwise
	 * a new one keyed by "earTagPig" is added.
	 */
	public void setEarTagPig(String earTagPig) {
		StringPropertyQuery query = (StringPropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(org.melmetra.kernel.base.jmi1.StringProperty.class);
		query.name().equalTo("earTagPig");
		getBusinessConfig().getProperty(query).stream().findAny().ifPresentOrElse(
				p -> p.setStringValue(earTagPig),
				() -> {
					org.melmetra.kernel.base.jmi1.StringProperty newProperty = JDOHelper.getPersistenceManager(business).newInstance(org.melmetra.kernel.base.jmi1.StringProperty.class);
					newProperty.setName("earTagPig");
					newProperty.setStringValue(earTagPig);
					getBusinessConfig().addProperty("earTagPig", newProperty);
				});
	}

	/**
	 * Contract types are stored as several same-named reference properties; this and the following
	 * getters differ only in the property name handed to getContractTypes.
	 */
	public List<AcoContractType> getAnimalPurchaseTypes() {
		return this.getContractTypes("contractTypeAnimalPurchase");
	}

	public List<AcoContractType> getAnimalSaleTypes() {
		return this.getContractTypes("contractTypeAnimalSale");
	}

	public List<AcoContractType> getAnimalSaleSlaughterTypes() {
		return this.getContractTypes("contractTypeAnimalSaleSlaughter");
	}

	public List<AcoContractType> getFeedBuyTypes() {
		return this.getContractTypes("contractTypeFeedBuy");
	}

	public List<AcoContractType> getFeedInventoryTypes() {
		return this.getContractTypes("contractTypeFeedInventory");
	}

	/**
	 * Scans all properties of the business set and keeps those named "fatteningInvoicesGroup";
	 * each such property must be a ReferenceProperty pointing to an AcoContractGroup, or the casts
	 * throw ClassCastException.
	 */
	public List<AcoContractGroup> getFatteningInvoiceGroups() {
		List<AcoContractGroup> result = new ArrayList<>();
		for (Property p: getBusinessConfig().getProperty()) {
			if ("fatteningInvoicesGroup".equals(p.getName())) {
				result.add((AcoContractGroup) ((ReferenceProperty) p).getReferenceValue());
			}
		}
		return result;
	}

	/**
	 * Collects every property whose name equals propName, in the set's iteration order, so
	 * repeated entries with one name produce a list; an empty list means none are configured.
	 */
	private List<AcoContractType> getContractTypes(String propName) {
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);

		List<AcoContractType> result = new ArrayList<>();
		for (Property p: getBusinessConfig().getProperty()) {
			if (propName.equals(p.getName())) {
				// Each matching property is cast to ReferenceProperty and its target to
				// AcoContractType; a property of another type under this name throws
				// ClassCastException.
				result.add((AcoContractType) ((ReferenceProperty) p).getReferenceValue());
			}
		}
		return result;
	}

	/**
	 * Returns every product filter stored under "productFilterPig"; there can be several because
	 * addPigFilter never reuses a key.
	 */
	public Collection<AbstractFilterProduct> getPigFilters() {
		List<AbstractFilterProduct> set = new ArrayList<>();
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		query.name().equalTo("productFilterPig");
		for (ReferenceProperty property : getBusinessConfig().<ReferenceProperty>getProperty(query)) {
			set.add((AbstractFilterProduct) property.getReferenceValue());
		}
		return set;
	}

	/**
	 * Adds a new entry each call under a fresh unique key, so the same filter added twice yields
	 * two properties pointing to it; removeFilter deletes all of them.
	 */
	public void addPigFilter(AbstractFilterProduct productFilter) {
		ReferenceProperty property = JDOHelper.getPersistenceManager(business).newInstance(ReferenceProperty.class);
		property.setName("productFilterPig");
		property.setReferenceValue(productFilter);
		getBusinessConfig().addProperty(Utils.getUidAsString(), property);
	}

	/**
	 * Same as getPigFilters but for properties named "productFilterLitter".
	 */
	public Collection<AbstractFilterProduct> getLitterFilters() {
		List<AbstractFilterProduct> set = new ArrayList<>();
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		query.name().equalTo("productFilterLitter");
		for (ReferenceProperty property : getBusinessConfig().<ReferenceProperty>getProperty(query)) {
			set.add((AbstractFilterProduct) property.getReferenceValue());
		}
		return set;
	}

	/**
	 * Same as addPigFilter but stores the filter under the name "productFilterLitter".
	 */
	public void addLitterFilter(AbstractFilterProduct productFilter) {
		ReferenceProperty property = JDOHelper.getPersistenceManager(business).newInstance(ReferenceProperty.class);
		property.setName("productFilterLitter");
		property.setReferenceValue(productFilter);
		getBusinessConfig().addProperty(Utils.getUidAsString(), property);
	}

	/**
	 * Collects activity filters from properties named "activityFilter", each cast to
	 * AbstractFilterActivity.
	 */
	public Collection<AbstractFilterActivity> getEventFilters() {
		List<AbstractFilterActivity> set = new ArrayList<>();
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		query.name().equalTo("activityFilter");
		for (ReferenceProperty property : getBusinessConfig().<ReferenceProperty>getProperty(query)) {
			set.add((AbstractFilterActivity) property.getReferenceValue());
		}
		return set;
	}

	/**
	 * Each event filter gets its own property under a fresh unique key, allowing any number of
	 * them.
	 */
	public void addEventFilter(AbstractFilterActivity activityFilter) {
		ReferenceProperty property = JDOHelper.getPersistenceManager(business).newInstance(ReferenceProperty.class);
		property.setName("activityFilter");
		property.setReferenceValue(activityFilter);
		getBusinessConfig().addProperty(Utils.getUidAsString(), property);
	}

	/**
	 * Works for pig, litter and event filters alike, since it matches on the referenced object
	 * rather than the property name.
	 */
	public void removeFilter(BasicObject pigFilter) {
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		// Matches every reference property whose value is the given object, whatever its name, so
		// all entries pointing to it are found.
		query.thereExistsReferenceValue().equalTo(pigFilter);
		List<ReferenceProperty> properties = getBusinessConfig().getProperty(query);
		// The referring properties are deleted before the object itself so that no property is
		// left pointing at a deleted object.
		JDOHelper.getPersistenceManager(business).deletePersistentAll(properties);
		JDOHelper.getPersistenceManager(business).deletePersistent(pigFilter);
	}

	public Optional<ActivityTracker> getBreedingPigTracker() {
		return getReference("breedingPigTracker", ActivityTracker.class);
	}

	public void setBreedingPigTracker(ActivityTracker tracker) {
		setReference(tracker, "breedingPigTracker");
	}

	/**
	 * The accessor name and the stored property name differ: this pair reads and writes
	 * "fatteningPigTracker".
	 */
	public Optional<ActivityTracker> getSingleIdPigTracker() {
		return getReference("fatteningPigTracker", ActivityTracker.class);
	}

	public void setSingleIdPigTracker(ActivityTracker tracker) {
		setReference(tracker, "fatteningPigTracker");
	}

	/**
	 * Central lookup used by every getter: returns empty for a null set, otherwise queries the set
	 * for properties of exactly the requested class with the given name and returns any one match
	 * when several exist.
	 */
	private <C extends Property> Optional<C> getProperty(org.melmetra.kernel.base.jmi1.PropertySet propertySet, String name, Class<C> clazz) {
		if (propertySet == null) return Optional.empty();
		PropertyQuery query = (PropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(Property.class);
		// Restricting the query to clazz means a property with the right name but a different
		// property type is not returned, so the caller sees empty instead of a ClassCastException.
		PersistenceHelper.setClasses(query, clazz);
		query.name().equalTo(name);
		return propertySet.getProperty(query).stream().findAny();
	}

	/**
	 * Update-or-create for single-valued references: the first property with this name gets the
	 * new value; if none exists, a new ReferenceProperty is added with the name used both as
	 * property name and as key in the set.
	 */
	private void setReference(ContextCapable referenceValue, String name) {
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		query.name().equalTo(name);
		getBusinessConfig().getProperty(query).stream()
				.findAny()
				.ifPresentOrElse(
						p -> p.setReferenceValue(referenceValue),
						() -> {
							ReferenceProperty property = JDOHelper.getPersistenceManager(business).newInstance(ReferenceProperty.class);
							property.setName(name);
							property.setReferenceValue(referenceValue);
							getBusinessConfig().addProperty(name, property);
						});
	}

	@SuppressWarnings("unchecked")
	private <T extends ContextCapable> Optional<T> getReference(String name, Class<T> type) {
		// type.cast throws ClassCastException if the stored reference is not of the requested
		// type; a null reference value stays null and map turns it into an empty Optional.
		return getProperty(getBusinessConfig(), name, ReferenceProperty.class).map(prop -> type.cast(prop.getReferenceValue()));
	}

	public Optional<ActivityCreator> getMdcTransferCreator() {
		return getReference("mdcTransferCreator", ActivityCreator.class);
	}

	/**
	 * Same update-or-create as setReference, written out for "mdcTransferCreator".
	 */
	public void setMdcTransferCreator(ActivityCreator creator) {
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		query.name().equalTo("mdcTransferCreator");
		getBusinessConfig().getProperty(query).stream().findAny().ifPresentOrElse(
				p -> p.setReferenceValue(creator),
				() -> {
					ReferenceProperty newProperty = JDOHelper.getPersistenceManager(business).newInstance(ReferenceProperty.class);
					newProperty.setName("mdcTransferCreator");
					newProperty.setReferenceValue(creator);
					getBusinessConfig().addProperty("mdcTransferCreator", newProperty);
				});
	}

	public Optional<ActivityTracker> getMdcTransferTracker() {
		return getReference("mdcTransferTracker", ActivityTracker.class);
	}

	/**
	 * Same update-or-create as setReference, written out for "mdcTransferTracker".
	 */
	public void setMdcTransferTracker(ActivityTracker tracker) {
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		query.name().equalTo("mdcTransferTracker");
		getBusinessConfig().getProperty(query).stream().findAny().ifPresentOrElse(
				p -> p.setReferenceValue(tracker),
				() -> {
					ReferenceProperty newProperty = JDOHelper.getPersistenceManager(business).newInstance(ReferenceProperty.class);
					newProperty.setName("mdcTransferTracker");
					newProperty.setReferenceValue(tracker);
					getBusinessConfig().addProperty("mdcTransferTracker", newProperty);
				});
	}

	/**
	 * @return ComponentConfigurations which contain all information for an importJob.
	 * The entries are sorted by their "order" property.
	 */
	public List<ComponentConfiguration> getPigImportCfg() {
		// get all importCfg entries
		List<ComponentConfiguration> configurations = new ArrayList<>();
		// Import configurations are stored as several reference properties named "pigImport", each
		// pointing to one ComponentConfiguration.
		ReferencePropertyQuery rpQuery = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		rpQuery.name().equalTo("pigImport");
		for (ReferenceProperty rp: getBusinessConfig().<ReferenceProperty>getProperty(rpQuery)) {
			configurations.add((ComponentConfiguration) rp.getReferenceValue());
		}
		// sort by order property
		IntegerPropertyQuery query = (IntegerPropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(IntegerProperty.class);
		// One query object is reused for every comparison; it selects each configuration's integer
		// property named "order".
		query.name().equalTo("order");
		// Ascending by "order": a config with order 2 sorts before one with order 5 because
		// 2.compareTo(5) is negative. A configuration without an "order" property makes getFirst
		// throw NoSuchElementException during the sort.
		configurations.sort((ComponentConfiguration a, ComponentConfiguration b) -> {
			IntegerProperty aProp = a.<IntegerProperty>getProperty(query).getFirst();
			IntegerProperty bProp = b.<IntegerProperty>getProperty(query).getFirst();
			return aProp.getIntegerValue().compareTo(bProp.getIntegerValue());
		});
		return configurations;
	}

	/**
	 * Replaces the whole list: every existing "pigImport" entry is deleted first, then one new
	 * entry per given configuration is added, so an empty set clears the import configuration.
	 */
	public void setPigImportCfg(Set<ComponentConfiguration> configs) {
		// delete old cfgs
		ReferencePropertyQuery query = (ReferencePropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(ReferenceProperty.class);
		query.name().equalTo("pigImport");
		// Deleting before adding is needed because entries are added under fresh unique keys;
		// without this step, old and new configurations would both remain and getPigImportCfg
		// would return both.
		JDOHelper.getPersistenceManager(business).deletePersistentAll(getBusinessConfig().<ReferenceProperty>getProperty(query));
		// persist new cfgs
		for (ComponentConfiguration cfg: configs) {
			ReferenceProperty newProperty = JDOHelper.getPersistenceManager(business).newInstance(ReferenceProperty.class);
			newProperty.setReferenceValue(cfg);
			newProperty.setName("pigImport");
			// Each entry gets a fresh unique key so the same-named properties do not overwrite one
			// another in the set.
			getBusinessConfig().addProperty(Utils.getUidAsString(), newProperty);
		}
	}

	/**
	 * Per-business counter: returns the next stable number and stores it back. With no "stableNr"
	 * property it creates one holding 1 and returns 1; with a stored 7 it stores and returns 8.
	 */
	public int nextStableNr() {
		int newStableNr = 1;
		IntegerPropertyQuery query = (IntegerPropertyQuery) JDOHelper.getPersistenceManager(business).newQuery(IntegerProperty.class);
		query.name().equalTo("stableNr");
		// If several "stableNr" properties exist, only the first in the returned list is read and
		// updated.
		List<IntegerProperty> property = getBusinessConfig().getProperty(query);
		if (!property.isEmpty()) {
			newStableNr = property.getFirst().getIntegerValue() + 1;
		}
		if (property.isEmpty()) {
			IntegerProperty newProperty = JDOHelper.getPersistenceManager(business).newInstance(IntegerProperty.class);
			newProperty.setName("stableNr");
			newProperty.setIntegerValue(newStableNr);
			// The counter property is keyed by a fresh unique id but found again by its name
			// "stableNr", so later calls update it in place instead of adding more.
			getBusinessConfig().addProperty(Utils.getUidAsString(), newProperty);
		} else {
			property.getFirst().setIntegerValue(newStableNr);
		}
		return newStableNr;
	}
}
