/*
 * Reads and writes per-business settings kept as typed properties in a property set named
 * "lifestock" that is attached to a Business. Instances are cheap wrappers: get wraps an existing
 * set, while create first builds and attaches one. Most getters go through the private getProperty
 * lookup and turn a missing property into a fixed default. Setters query by name and either update
 * the match in place or add a new property. Booking numbers come from a static per-business cache
 * that is refilled in blocks of 50 from a counter committed in its own transaction.
 */
package net.welvobex.model.admin1.cci;

import jakarta.transaction.Transaction;
import jakarta.transaction.TransactionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jmi.reflect.RefObject;

import net.welvobex.base.codes.Currency;
import net.welvobex.base.codes.SyncTopic;
import net.welvobex.kernel.backend.sync.mobileReports.contacts.CustomerReportType;
import net.welvobex.kernel.backend.sync.mobileReports.products.ProductReportType;
import net.welvobex.model.base.cci.SecureObject;
import net.welvobex.model.product1.cci.SalesTaxTypeGroups;

import org.melmetra.kernel.activity1.jmi1.ActivityCreator;
import org.melmetra.kernel.activity1.jmi1.ActivityProcess;
import org.melmetra.kernel.activity1.jmi1.ActivityProcessTransition;
import org.melmetra.kernel.base.cci2.BooleanProperty;
import org.melmetra.kernel.base.cci2.DateTimePropertyQuery;
import org.melmetra.kernel.base.cci2.DecimalProperty;
import org.melmetra.kernel.base.cci2.IntegerPropertyQuery;
import org.melmetra.kernel.base.cci2.PropertyQuery;
import org.melmetra.kernel.base.cci2.ReferencePropertyQuery;
import org.melmetra.kernel.base.cci2.StringPropertyQuery;
import org.melmetra.kernel.base.jmi1.DateTimeProperty;
import org.melmetra.kernel.base.jmi1.IntegerProperty;
import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.base.jmi1.StringProperty;
import org.melmetra.kernel.depot1.jmi1.DepotContract;
import org.melmetra.kernel.depot1.jmi1.DepotEntity;
import org.melmetra.kernel.depot1.jmi1.DepotHolder;
import org.melmetra.kernel.generic.cci2.PropertySetQuery;
import org.melmetra.kernel.generic.jmi1.PropertySet;
import org.melmetra.kernel.product1.jmi1.AbstractFilterProduct;
import net.welvobex.utils.Utils;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoSalesTaxTypeGroup;
import org.openmdx.base.cci2.ContextCapable;
import org.openmdx.base.naming.Path;
import org.openmdx.base.persistence.cci.PersistenceHelper;
import org.openmdx.kernel.naming.ComponentEnvironment;

public final class BusinessConfig {
	/**
	 * Name suffix used for sync-feed properties when the topic is null. The delete methods map
	 * this suffix back to a null topic before calling the predicate.
	 */
	private static final String defaultTopic = "DEFAULT";
	/**
	 * Unused booking numbers, keyed by business path. The map is static, so every BusinessConfig
	 * for the same business shares one list across threads. Each list is also the lock object in
	 * getNextBookingNumber.
	 */
	private static final ConcurrentHashMap<Path, List<Integer>> cachedBookingNumbers = new ConcurrentHashMap<>();
	private static final Logger logger= Logger.getLogger(BusinessConfig.class.getName());

	private final Business business;

	/**
	 * Does not check that the "lifestock" property set exists. Use create for a business that has
	 * no configuration yet.
	 */
	public static BusinessConfig get(final Business business) {
		return new BusinessConfig(business);
	}

	/**
	 * The set is keyed and named "lifestock", which is the key getBusinessConfig reads back.
	 * Business groups are applied to it before the wrapper is returned.
	 */
	public static BusinessConfig create(final Business business) {
		final PropertySet config = JDOHelper.getPersistenceManager(business).newInstance(PropertySet.class);
		config.setName("lifestock");
		config.setDescription("lifestock Configuration");
		business.addPropertySet("lifestock", config);
		SecureObject.setBusinessGroups(config, business, false, false);
		return new BusinessConfig(business);
	}

	private PropertySet getBusinessConfig() {
		return business.getPropertySet("lifestock");
	}

	/**
	 * Registering an empty list here means getNextBookingNumber always finds a non-null list to
	 * synchronize on for this business.
	 */
	private BusinessConfig(final Business business) {
		cachedBookingNumbers.putIfAbsent(business.refGetPath(), new ArrayList<>());
		this.business = business;
	}

	public String[] getHiddenTabs() {
		final PropertySet config = getBusinessConfig();
		// Splits on commas and trims surrounding whitespace, so "a , b" gives ["a","b"]. If the
		// stored value is empty, the result is one empty string, not an empty array. With no
		// property at all, the result is an empty array.
		return this.getProperty(config, "hiddenTabs", StringProperty.class)
				.map(p -> p.getStringValue().split("\\s*,\\s*"))
				.orElse(new String[0]);
	}

	public boolean isLockMobileOrderPositions() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "lockMobileOrderPositions", org.melmetra.kernel.base.jmi1.BooleanProperty.class)
				.map(BooleanProperty::isBooleanValue).orElse(false);
	}

	/**
	 * Joins with bare commas, so ["a","b"] is stored as "a,b". An empty array stores "". Other
	 * setters in this class follow the same pattern: update any match found by name, otherwise add
	 * a property keyed by that name.
	 */
	public void setHiddenTabs(final String[] tabs) {
		final StringBuilder sb = new StringBuilder();
		String sep = "";
		for (final String tab : tabs) {
			sb.append(sep + tab);
			sep = ",";
		}
		final StringPropertyQuery q = (StringPropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(StringProperty.class);
		q.name().equalTo("hiddenTabs");
		final PropertySet config = getBusinessConfig();
		config.getProperty(q).stream().findAny().ifPresentOrElse(p -> p.setStringValue(sb.toString()),
				() -> {
					final StringProperty p = JDOHelper.getPersistenceManager(this.business)
							.newInstance(StringProperty.class);
					p.setName("hiddenTabs");
					p.setStringValue(sb.toString());
					config.addProperty("hiddenTabs", p);
				});
	}

	/**
	 * Returns a number that is unique per business and not gap-free. Numbers cached in memory but
	 * never handed out are skipped once the cache is lost, because the stored counter has already
	 * moved past them.
	 */
	public int getNextBookingNumber() {
		final List<Integer> cached=cachedBookingNumbers.get(business.refGetPath());
		// Locking the per-business list lets two threads refill the block for the same business
		// only one after the other. Different businesses do not block each other.
		synchronized (cached) {
			if(cached.isEmpty()) {
				final PersistenceManagerFactory pmf=JDOHelper.getPersistenceManager(business).getPersistenceManagerFactory();
				// The admin segment name is built from the fifth segment of the business path. A
				// separate persistence manager on that segment lets the counter be committed on
				// its own.
				final String adminSegmentName="admin-"+business.refGetPath().getSegment(4).toClassicRepresentation();
				final PersistenceManager pm = pmf.getPersistenceManager(adminSegmentName, null);
				// Reloads the config set through the new manager, so the counter change belongs to
				// that manager's transaction and not to the caller's.
				final PropertySet ps= pm.getObjectById(PropertySet.class, this.getBusinessConfig().refGetPath());
				IntegerProperty idHigh;
				try {
					idHigh = (IntegerProperty) ps.getProperty("bookingNr");
				} catch (final Exception e) {
					idHigh = null;
				}
				TransactionManager tm = null;
				Transaction transaction=null;
				try {
					tm = ComponentEnvironment.lookup(TransactionManager.class);
					// Suspends the caller's container transaction so the counter commit is
					// independent of it. If the lookup or suspend fails, the method only logs and
					// goes on with the transaction left as it is.
					transaction=tm.suspend();
				}
				catch (final Exception e) {
					 logger.log(Level.WARNING, "could not suspend Transaction",e);
				}
				try {
					pm.currentTransaction().begin();
					int idLow;
					if (idHigh==null) {
						// Initialize and use lowest id
						idHigh=pm.newInstance(IntegerProperty.class);
						idHigh.setName("bookingNr");
						ps.addProperty(false, "bookingNr", idHigh);
						// On first use the counter starts at 1. It is stored as 51, and numbers 1
						// to 50 are cached.
						idLow = 1;
					} else {
						// Get lowest id
						idLow = idHigh.getIntegerValue();
					}
					// The stored counter always holds the first number of the next block. For
					// example, a stored 101 caches 101 to 150 and saves 151.
					idHigh.setIntegerValue(idLow + 50);
					pm.currentTransaction().commit();
					// The cache is filled only after the commit succeeds. If the commit throws,
					// the list stays empty and the next call tries again.
					for(int i=idLow;i<idLow + 50;i++){
						cached.add(i);
					}
				} finally {
					// Rolls back only when the commit was not reached. The manager is closed and
					// the caller's transaction is resumed in every case.
					if (pm.currentTransaction().isActive()) {
						pm.currentTransaction().rollback();
					}
					pm.close();
					if(transaction!=null) {
						try {
							tm.resume(transaction);
						} catch (final Exception e2) {
							 logger.log(Level.WARNING, "could not resume Transaction",e2);
						}
					}
				}
			}
			// Hands out the lowest cached number first, so numbers leave each block in ascending
			// order.
			return cached.removeFirst();
		}
	}

	public ActivityCreator getDefaultActivityCreator() {
		final PropertySet config = getBusinessConfig();
		// The referenced object is cast to ActivityCreator. Null is returned when nothing is
		// configured.
		return (ActivityCreator) this.getProperty(config, "defaultActivityCreator", ReferenceProperty.class)
				.map(ReferenceProperty::getReferenceValue)
				.orElse(null);
	}

	public boolean isShowAllReports() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "showAllReports", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public String getInvoiceSenderEmail() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "invoiceSenderEmail", StringProperty.class).map(org.melmetra.kernel.base.cci2.StringProperty::getStringValue).orElse(null);
	}

	public String getInvoiceSenderName() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "invoiceSenderName", StringProperty.class).map(org.melmetra.kernel.base.cci2.StringProperty::getStringValue).orElse(null);
	}

	public String getInvoiceBccEmail() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "invoiceBccEmail", StringProperty.class).map(org.melmetra.kernel.base.cci2.StringProperty::getStringValue).orElse(null);
	}

	public boolean isMailInvoiceActive() {
		// Invoice mail counts as active whenever a sender email is configured. The sender name and
		// BCC address are not checked.
		return getInvoiceSenderEmail()!=null;
	}

	public CustomerReportType getCustomerReportType() {
		final PropertySet config = getBusinessConfig();
		// The stored integer is decoded with CustomerReportType.fromCode. The default is NONE.
		return this.getProperty(config, "customerReportType", IntegerProperty.class).map(p->CustomerReportType.fromCode(p.getIntegerValue())).orElse(CustomerReportType.NONE);
	}

	public void setCustomerReportType(final CustomerReportType reportType) {
		final IntegerPropertyQuery q = (IntegerPropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(IntegerProperty.class);
		q.name().equalTo("customerReportType");
		final PropertySet config = getBusinessConfig();
		// Stores the code of the report type, which the getter decodes again with fromCode.
		config.getProperty(q).stream().findAny().ifPresentOrElse(p -> p.setIntegerValue(reportType.getCode()),
				() -> {
					final IntegerProperty p = JDOHelper.getPersistenceManager(this.business)
							.newInstance(IntegerProperty.class);
					p.setName("customerReportType");
					p.setIntegerValue(reportType.getCode());
					config.addProperty("customerReportType", p);
				});
	}

	public BigDecimal getProfitMargin() {
		final PropertySet config = getBusinessConfig();
		// Defaults to BigDecimal.ONE, not zero, when no margin is stored.
		return this.getProperty(config, "profitMargin", org.melmetra.kernel.base.jmi1.DecimalProperty.class).map(DecimalProperty::getDecimalValue).orElse(BigDecimal.ONE);
	}

	public ProductReportType getProductReportType() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "productReportType", IntegerProperty.class).map(p->ProductReportType.fromCode(p.getIntegerValue())).orElse(ProductReportType.NONE);
	}

	public void setProductReportType(final ProductReportType reportType) {
		final IntegerPropertyQuery q = (IntegerPropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(IntegerProperty.class);
		q.name().equalTo("productReportType");
		final PropertySet config = getBusinessConfig();
		config.getProperty(q).stream().findAny().ifPresentOrElse(p -> p.setIntegerValue(reportType.getCode()),
				() -> {
					final IntegerProperty p = JDOHelper.getPersistenceManager(this.business)
							.newInstance(IntegerProperty.class);
					p.setName("productReportType");
					p.setIntegerValue(reportType.getCode());
					config.addProperty("productReportType", p);
				});
	}

	/**
	 * Null is returned when no filter is configured.
	 */
	public AbstractFilterProduct getProductReportFilter() {
		final PropertySet config = getBusinessConfig();
		return (AbstractFilterProduct) this.getProperty(config, "productReportFilter", ReferenceProperty.class).map(ReferenceProperty::getReferenceValue).orElse(null);
	}

	public void setProductReportFilter(final AbstractFilterProduct filter) {
		final ReferencePropertyQuery q = (ReferencePropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(ReferenceProperty.class);
		q.name().equalTo("productReportFilter");
		final PropertySet config = getBusinessConfig();
		// The filter is stored as a reference value, so it is cast to ContextCapable.
		config.getProperty(q).stream().findAny().ifPresentOrElse(p -> p.setReferenceValue((ContextCapable) filter),
				() -> {
					final ReferenceProperty p = JDOHelper.getPersistenceManager(this.business)
							.newInstance(ReferenceProperty.class);
					p.setName("productReportFilter");
					p.setReferenceValue((ContextCapable) filter);
					config.addProperty("productReportFilter", p);
				});
	}

	public int getReportMaxAge() {
		final PropertySet config = getBusinessConfig();
		// Read from the property "maxHistoryAgeMt". The default is 0.
		return this.getProperty(config, "maxHistoryAgeMt", IntegerProperty.class).map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).orElse(0);
	}

	public void setReportMaxAge(final int reportMaxAge) {
		final IntegerPropertyQuery q = (IntegerPropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(IntegerProperty.class);
		q.name().equalTo("maxHistoryAgeMt");
		final PropertySet config = getBusinessConfig();
		config.getProperty(q).stream().findAny().ifPresentOrElse(p -> p.setIntegerValue(reportMaxAge),
				() -> {
					final IntegerProperty p = JDOHelper.getPersistenceManager(this.business)
							.newInstance(IntegerProperty.class);
					p.setName("maxHistoryAgeMt");
					p.setIntegerValue(reportMaxAge);
					config.addProperty("maxHistoryAgeMt", p);
				});
	}

	public boolean hasBusinessUnits() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "hasBusinessUnits", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public boolean isSynchronizePrices() {
		final PropertySet config = getBusinessConfig();
		// Unlike the other boolean flags here, this one defaults to true when no property exists.
		return this.getProperty(config, "synchronizePrices", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(true);
	}

	public boolean isZugFerd() {
		final PropertySet config = getBusinessConfig();
		// Read from the property "hybridrechnung". The default is false.
		return this.getProperty(config, "hybridrechnung", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public boolean isQrBillOnNewPage() {
		// Returns true whenever qrSeparate is set, whatever qrBillOnNewPage holds.
		return (isQrSeparate()) || this.getProperty(getBusinessConfig(), "qrBillOnNewPage", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public boolean isQrSeparate() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "qrSeparate", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public boolean isTransportationPricesEnabled() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "transportationPricesEnabled", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public boolean isInvoiceWithRecordOfAchievementEnabled() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "invoiceWithRecordOfAchievementEnabled", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public boolean isProductGroupsInInvoiceExportEnabled(){
		final PropertySet config=getBusinessConfig();
		return this.getProperty(config, "productGroupsEnabled", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public int activateTransportationLoadBeforeBeginMinutes() {
		final PropertySet config = getBusinessConfig();
		// Defaults to 30 when no property is stored.
		return this.getProperty(config, "activateTransportationLoadBeforeBeginMinutes", IntegerProperty.class).map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).orElse(30);
	}

	public boolean isCreditsOnInvoice() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "creditsOnInvoice", org.melmetra.kernel.base.jmi1.BooleanProperty.class).map(BooleanProperty::isBooleanValue).orElse(false);
	}

	public int closeExpiredDispoAfter() {
		final PropertySet config = getBusinessConfig();
		// Defaults to 5 when no property is stored.
		return this.getProperty(config, "closeExpiredDispoAfter", IntegerProperty.class).map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue).orElse(5);
	}

	public DepotEntity getInventoryDepotEntity() {
		getInventoryDepotHolder().refGetPath().getParent().getParent();
		// The depot entity is found by taking two parent steps up from the inventory depot
		// holder's path.
		return JDOHelper.getPersistenceManager(this.business).getObjectById(DepotEntity.class, getInventoryDepotHolder().refGetPath().getParent().getParent());
	}

	public DepotHolder getInventoryDepotHolder() {
		final PropertySet config = getBusinessConfig();
		// Calls Optional.get, so it throws NoSuchElementException when "depotHolderInventory" is
		// not configured.
		return (DepotHolder) this.getProperty(config, "depotHolderInventory", ReferenceProperty.class).map(ReferenceProperty::getReferenceValue).get();
	}

	/**
	 * Updates every existing entry in place. Only when none exists does it add a new property
	 * under a fresh uid.
	 */
	public void setInventoryDepotHolder(final DepotContract dc) {
		final ReferencePropertyQuery q = (ReferencePropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(ReferenceProperty.class);
		q.name().equalTo("depotHolderInventory");
		final List<ReferenceProperty> existing = this.getBusinessConfig().getProperty(q);
		if (!existing.isEmpty()) {
			existing.forEach(e -> e.setReferenceValue(dc));
			return;
		}
		final ReferenceProperty p = JDOHelper.getPersistenceManager(this.business).newInstance(ReferenceProperty.class);
		p.setName("depotHolderInventory");
		p.setReferenceValue(dc);
		// The new property is keyed by a fresh uid, not by its name. It is found again only
		// through the name query above.
		this.getBusinessConfig().addProperty(Utils.getUidAsString(), p);
	}

	public List<Date> getSyncfeedCreationTimes(final SyncTopic topic) {
		final DateTimePropertyQuery q = (DateTimePropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(DateTimeProperty.class);
		// Returns every stored time for the topic, because addSyncfeedCreationTime adds a new
		// entry on each call. A null topic maps to the "DEFAULT" suffix.
		q.name().equalTo("creationTime_" + (topic != null ? topic.name() : BusinessConfig.defaultTopic));
		return this.getBusinessConfig().getProperty(q).stream()
				.map(org.melmetra.kernel.base.cci2.DateTimeProperty::getDateTimeValue)
				.toList();
	}

	public void deleteSyncfeedCreationTimes(final BiPredicate<SyncTopic, Date> predicate) {
		final DateTimePropertyQuery q = (DateTimePropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(DateTimeProperty.class);
		q.name().startsWith("creationTime_");
		this.getBusinessConfig().getProperty(q).stream()
				.filter(p -> {
					// Skips the 13 characters of "creationTime_" to get the topic suffix.
					// "DEFAULT" is passed to the predicate as null, and any other suffix is
					// resolved with SyncTopic.valueOf.
					final String topicName = p.getName().substring(13);
					return predicate.test(
							BusinessConfig.defaultTopic.equals(topicName) ? null
									: SyncTopic.valueOf(topicName),
							p.getDateTimeValue());
				})
				.forEach(RefObject::refDelete);
	}

	public void addSyncfeedCreationTime(final SyncTopic topic, final Date date) {
		final DateTimeProperty p = JDOHelper.getPersistenceManager(this.business).newInstance(DateTimeProperty.class);
		p.setName("creationTime_" + (topic != null ? topic.name() : BusinessConfig.defaultTopic));
		p.setDateTimeValue(date);
		// Always adds a new property under a fresh uid and never replaces an existing one. Several
		// times can therefore build up for one topic.
		this.getBusinessConfig().addProperty(Utils.getUidAsString(), p);
	}

	public Optional<Integer> getSyncfeedCreationInterval(final SyncTopic topic) {
		final IntegerPropertyQuery q = (IntegerPropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(IntegerProperty.class);
		q.name().equalTo("creationInterval_" + (topic != null ? topic.name() : BusinessConfig.defaultTopic));
		// If several intervals are stored for the topic, an arbitrary one is returned. The result
		// is empty when none is stored.
		return this.getBusinessConfig().getProperty(q).stream()
				.map(org.melmetra.kernel.base.cci2.IntegerProperty::getIntegerValue)
				.findAny();
	}

	public void deleteSyncfeedCreationInterval(final Predicate<SyncTopic> predicate) {
		final IntegerPropertyQuery q = (IntegerPropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(IntegerProperty.class);
		q.name().startsWith("creationInterval_");
		this.getBusinessConfig().getProperty(q).stream()
				.filter(p -> {
					// Skips the 17 characters of "creationInterval_" to get the topic suffix.
					// "DEFAULT" becomes a null topic for the predicate.
					final String topicName = p.getName().substring(17);
					return predicate.test(BusinessConfig.defaultTopic.equals(topicName) ? null : SyncTopic.valueOf(topicName));
				})
				.forEach(RefObject::refDelete);
	}

	public void addSyncfeedCreationInterval(final SyncTopic topic, final int interval) {
		final IntegerProperty p = JDOHelper.getPersistenceManager(this.business).newInstance(IntegerProperty.class);
		p.setName("creationInterval_" + (topic != null ? topic.name() : BusinessConfig.defaultTopic));
		p.setIntegerValue(interval);
		// Like the creation times, this adds a new property each time. Remove old intervals with
		// deleteSyncfeedCreationInterval before adding.
		this.getBusinessConfig().addProperty(Utils.getUidAsString(), p);
	}

	public String getMobileSettingsProtection() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "mdcSettingsProtection", StringProperty.class).map(org.melmetra.kernel.base.cci2.StringProperty::getStringValue).orElse(null);
	}

	public Currency getMobileCurrency() {
		final PropertySet config = getBusinessConfig();
		// Falls back to CHF both when no property exists and when the stored code matches no
		// currency.
		return this.getProperty(config, "mdcCurrency", StringProperty.class).map(p -> Currency.fromAlpha(p.getStringValue()).stream().findAny().orElse(Currency.CHF)).orElse(Currency.CHF);
	}

	public AcoSalesTaxTypeGroup getMobileTaxGroup() {
		final PropertySet config = getBusinessConfig();
		// The CH_STANDARD group is looked up only when no group is configured.
		return this.getProperty(config, "mdcSalesTaxTypeGroup", ReferenceProperty.class).map(p -> (AcoSalesTaxTypeGroup) p.getReferenceValue()).orElseGet(() -> SalesTaxTypeGroups.CH_STANDARD.get(JDOHelper.getPersistenceManager(this.business)));
	}

	public String getSbbUploadConfig() {
		final PropertySet config = getBusinessConfig();
		// Calls Optional.get, so it throws NoSuchElementException when "sbbExport" is not
		// configured.
		return this.getProperty(config, "sbbExport", StringProperty.class).map(org.melmetra.kernel.base.cci2.StringProperty::getStringValue).get();
	}

	public String getContractCreatorDefaults() {
		final PropertySet config = getBusinessConfig();
		return this.getProperty(config, "contractCreatorDefaults", StringProperty.class).map(org.melmetra.kernel.base.cci2.StringProperty::getStringValue).orElse(null);
	}

	public void setContractCreatorDefaults(final String defaults) {
		final StringPropertyQuery q = (StringPropertyQuery) JDOHelper
				.getPersistenceManager(this.business)
				.newQuery(StringProperty.class);
		q.name().equalTo("contractCreatorDefaults");
		// A null argument is stored as an empty string. The getter then returns "" rather than
		// null.
		final String defaultsToSet = defaults == null ? "" : defaults;
		final PropertySet config = getBusinessConfig();
		config.getProperty(q).stream().findAny().ifPresentOrElse(p -> p.setStringValue(defaultsToSet),
				() -> {
					final StringProperty p = JDOHelper.getPersistenceManager(this.business)
							.newInstance(StringProperty.class);
					p.setName("contractCreatorDefaults");
					p.setStringValue(defaultsToSet);
					config.addProperty("contractCreatorDefaults", p);
				});
	}

	/**
	 * Works out which transitions of the process to hide for the given option. Restrictions in the
	 * follow-up set take precedence over each transition's own userBoolean1 flag.
	 */
	public Set<ActivityProcessTransition> getHiddenTransitions(final ActivityProcess activityProcess, final String optionName) {
		final PersistenceManager pm = JDOHelper.getPersistenceManager(activityProcess);
		// Passes false so that reading never creates the restrictions set. A missing set means
		// there are no restrictions.
		final PropertySet followupRestrictions = getContractFollowUpRestrictions(false);
		final Set<ActivityProcessTransition> hide = new HashSet<>();
		final Set<ActivityProcessTransition> inFollowupRestrictions = new HashSet<>();
		final ReferencePropertyQuery q = (ReferencePropertyQuery) pm
				.newQuery(ReferenceProperty.class);
		final List<ReferenceProperty> followupRestrictionsProps = followupRestrictions != null
				? followupRestrictions.getProperty(q) : Collections.emptyList();
		// The pattern matches any transition path directly below this process. Restrictions that
		// point to other processes are ignored.
		final Path pathPart = activityProcess.refGetPath().getDescendant("transition",":*");
		for(final ReferenceProperty followupRestriction: followupRestrictionsProps) {
			final ActivityProcessTransition transition = (ActivityProcessTransition) followupRestriction.getReferenceValue();
			if(transition.refGetPath().isLike(pathPart)) {
				inFollowupRestrictions.add(transition);
				// Each restriction's name is a comma-separated list of options that allow the
				// transition. With the name "a,b", the transition stays visible for option "b" and
				// is hidden for "c". A blank name hides it for every option. Parts are not
				// trimmed, so "a, b" allows " b" but not "b".
				if(followupRestriction.getName() == null
						|| followupRestriction.getName().trim().isEmpty()
						|| !Arrays.asList(followupRestriction.getName().split(",")).contains(optionName)) {
					hide.add(transition);
				}
			}
		}
		for (final ActivityProcessTransition transition: activityProcess.getTransition()) {
			// Hide transition only if not included in global followup restrictions and explicitly hidden
			if(!inFollowupRestrictions.contains(transition) && transition.isUserBoolean1() != null && transition.isUserBoolean1().booleanValue()) {
				hide.add(transition);
			}
		}
		return hide;
	}

	/**
	 * Looks the set up by its name, not by its key. When create is true and none exists, a new set
	 * is added under a fresh uid. Otherwise the result is null when missing, or the first match.
	 */
	public PropertySet getContractFollowUpRestrictions(final boolean create) {
		final PersistenceManager pm = JDOHelper.getPersistenceManager(business);
		final PropertySetQuery q = (PropertySetQuery)pm.newQuery(PropertySet.class);
		q.name().equalTo("contractFollowUpRestrictions");
		final List<PropertySet> result = business.getPropertySet(q);
		if (result.isEmpty() && create) {
			final PropertySet propertySet = JDOHelper.getPersistenceManager(business).newInstance(PropertySet.class);
			propertySet.setName("contractFollowUpRestrictions");
			business.addPropertySet(Utils.getUidAsString(), propertySet);
			return propertySet;
		}
		if (result.isEmpty()) {
			return null;
		}
		return result.getFirst();
	}

	/**
	 * Restricts the query to the given property class as well as the name. A property with the
	 * right name but a different type is therefore not found. If duplicates exist, any one of them
	 * is returned.
	 */
	private <C extends Property> Optional<C> getProperty(final PropertySet config, final String name, final Class<C> cls) {
		final PropertyQuery q = (PropertyQuery) JDOHelper.getPersistenceManager(this.business).newQuery(Property.class);
		PersistenceHelper.setClasses(q,cls);
		q.name().equalTo(name);
		return config.getProperty(q).stream().findAny();
	}
}
