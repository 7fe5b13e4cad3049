/*
 * Picks the sales contract creator that turns a source contract into an invoice, scheduled order
 * or sales order, and lists the candidates for a user to choose from. The strict and lenient entry
 * points share resolveCandidates. It reads the business's defaults document and resolves the
 * contract's business unit. It then takes candidates from exactly one source: the
 * per-business-unit mapping, the legacy key lists, or a query of all matching creators. Each
 * source filters by creator type for the mapping art, the contract currency, disabled and hidden
 * flags, the configured service creator and business-unit scope. Strict paths pass zero or several
 * results, and unusable configured entries, to ExpBuilder errors.
 */
package net.welvobex.model.contract1.cci;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import net.welvobex.base.ExpBuilder;
import net.welvobex.base.codes.Currency;
import net.welvobex.base.codes.DefaultContractCreator;
import net.welvobex.base.codes.ExceptionCode;
import net.welvobex.model.admin1.cci.WelvobexConfig;
import net.welvobex.model.admin1.cci.BusinessConfig;
import net.welvobex.model.cci.Segments;

import org.melmetra.kernel.contract1.cci2.ContractGroupAssignmentQuery;
import org.melmetra.kernel.contract1.jmi1.ContractCreator;
import org.melmetra.kernel.contract1.jmi1.ContractGroupAssignment;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.contract1.cci2.AcoContractGroupQuery;
import org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreatorQuery;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractGroup;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContract;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator;
import org.melmetra.lifestock.kernel.contract1.jmi1.InvoiceCreator;
import org.melmetra.lifestock.kernel.contract1.jmi1.SalesOrderCreator;
import org.melmetra.lifestock.kernel.contract1.jmi1.ScheduledOrderCreator;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;
import org.openmdx.base.persistence.cci.PersistenceHelper;

/**
 * Resolves the default {@link AcoSalesContractCreator} for contract conversions and recurring invoices.
 */
public class ContractCreatorResolver {

    /**
     * Legacy list key used by resolveForRecurringInvoice in place of the key that legacyKeyForArt
     * gives for invoices.
     */
    static final String RECURRING_INVOICE_LEGACY_KEY = DefaultContractCreator.RECURRING_INVOICES.name();

    /**
     * Returns the single creator of the given class that is flagged as the default, or empty when
     * none or several are flagged. Two flagged defaults give empty, not an error.
     */
    public Optional<AcoSalesContractCreator> resolveDefaultWithoutPredecessor(
            Business business,
            Class<? extends AcoSalesContractCreator> creatorClass) throws ServiceException {
        Objects.requireNonNull(business, "business");
        Objects.requireNonNull(creatorClass, "creatorType");
        // With business units enabled, no business-wide default is chosen and the query is
        // skipped.
        if (BusinessConfig.get(business).hasBusinessUnits()) return Optional.empty();
        final PersistenceManager manager = JDOHelper.getPersistenceManager(business);
        final AcoSalesContractCreatorQuery creatorQuery = (AcoSalesContractCreatorQuery) manager.newQuery(AcoSalesContractCreator.class);
        creatorQuery.forAllDisabled().isFalse();
        creatorQuery.hidden().isFalse();
        creatorQuery.orderByName().ascending();
        excludeServiceCreator(manager, creatorQuery);
        final List<AcoSalesContractCreator> defaults = new ArrayList<>();
        for (final ContractCreator contractCreator : Segments.welvobex(manager).contracts()
                .getContractCreator(creatorQuery)) {
            if (!(contractCreator instanceof AcoSalesContractCreator creator)) continue;
            // A null default flag counts as not default.
            if (creatorClass.isInstance(creator) && Boolean.TRUE.equals(creator.isDefaultCreator())) {
                defaults.add(creator);
            }
        }
        return selectUnique(defaults);
    }

    /**
     * Strict lookup for contract conversions.
     *
     * When the mapping config is present it is authoritative: there is no fallback to the
     * legacy key. Finding no candidate or more than one candidate is a configuration error.
     */
    public AcoSalesContractCreator resolveForConversion(
            Business business,
            ContractCreatorMappingArt art,
            AcoSalesContract sourceContract
    ) throws ServiceException {
        // For SALES_ORDER_FROM_QUOTE the legacy key is null, so only the mapping can yield a
        // creator and the strict lookup then falls to NONE.
        return resolveStrict(business, art, legacyKeyForArt(art), sourceContract);
    }

    /**
     * Resolves the RecurringInvoices default for {@link #RECURRING_INVOICE_LEGACY_KEY}.
     */
    public AcoSalesContractCreator resolveForRecurringInvoice(
            Business business,
            AcoSalesContract sourceContract
    ) throws ServiceException {
        // Uses the invoice art, so the mappings and the InvoiceCreator type apply, but reads the
        // recurring-invoice legacy list instead of the order-process one.
        return resolveStrict(
                business,
                ContractCreatorMappingArt.INVOICE_FROM_SALES_ORDER,
                RECURRING_INVOICE_LEGACY_KEY,
                sourceContract);
    }

    private AcoSalesContractCreator resolveStrict(
            Business business,
            ContractCreatorMappingArt art,
            String legacyKey,
            AcoSalesContract sourceContract
    ) throws ServiceException {
        // Strict mode never reaches the ALL fallback, so the list comes from the mapping, the
        // legacy ids, or is empty.
        final List<AcoSalesContractCreator> creators = resolveCandidates(business, art, legacyKey, sourceContract, true);
        if (creators.isEmpty()) {
            // The business unit name is resolved only here, to fill the error message. It is "*"
            // when there is no unit or the lookup fails.
            fireNoDefaultCreatorFound(art, sourceContract, resolveBusinessUnitName(business, sourceContract));
        }
        if (creators.size() > 1) fireMappingAmbiguous(art, sourceContract, creators);
        return creators.get(0);
    }

    /**
     * Lenient candidate lookup.
     * Returns the mapped candidate set when present; otherwise returns all currency-matching
     * contract creators for the resolved Business Unit, or all currency-matching contract creators
     * when no Business Unit applies.
     */
    public List<AcoSalesContractCreator> listCandidatesForConversion(
            Business business,
            ContractCreatorMappingArt art,
            AcoSalesContract sourceContract
    ) throws ServiceException {
        return resolveCandidates(business, art, legacyKeyForArt(art), sourceContract, false);
    }

    /**
     * Shared by the strict and lenient paths. The business-unit checks in resolveBusinessUnitId
     * run in both modes, so a contract assigned to no business unit or to several reaches those
     * errors before any source is chosen.
     */
    private List<AcoSalesContractCreator> resolveCandidates(
            Business business,
            ContractCreatorMappingArt art,
            String legacyKey,
            AcoSalesContract sourceContract,
            boolean strict
    ) throws ServiceException {
        Objects.requireNonNull(business, "business");
        Objects.requireNonNull(art, "art");
        Objects.requireNonNull(sourceContract, "sourceContract");

        // Queries and object loads use the source contract's persistence manager, not the
        // business's.
        final PersistenceManager manager = JDOHelper.getPersistenceManager(sourceContract);
        final ContractCreatorDefaultsDocument document = ContractCreatorDefaultsJson.readDocument(business);
        final String businessUnitId = resolveBusinessUnitId(business, sourceContract);

        final boolean newMappingPresent = document != null
                && (document.hasNewConfig());

        // Mapped creators are collected only when the document carries the new config. Legacy ids
        // are read only in strict mode and only when that config is absent.
        final List<AcoSalesContractCreator> mapped = newMappingPresent
                ? resolveMappedConfigCreators(document, art, sourceContract, businessUnitId, strict)
                : Collections.emptyList();
        final List<AcoSalesContractCreator> legacy = !newMappingPresent && strict
                ? resolveLegacyCreators(document, art, legacyKey, sourceContract, businessUnitId)
                : Collections.emptyList();

        // Exactly one source resolves contract creator candidates: the mapping config when it
        // yields candidates, otherwise the legacy defaults model (strict lookups only, and only
        // when no mapping config is present), otherwise the fallback or nothing.
        final CandidateSource source = candidateSource(!mapped.isEmpty(), !legacy.isEmpty(), strict);

        switch (source) {
            case MAPPING -> {
                // This check also runs for lenient lookups. Two mapped creators raise the
                // ambiguity error instead of being listed.
                if (mapped.size() > 1) fireMappingAmbiguous(art, sourceContract, mapped);
                return mapped;
            }
            case LEGACY -> {
                if (legacy.size() > 1) {
                    // The legacy default must be unambiguous.
                    fireMappingAmbiguous(art, sourceContract, legacy);
                }
                return legacy;
            }
            case ALL -> {
                return listFallbackCandidates(manager, art, sourceContract, businessUnitId);
            }
            case NONE -> {
                return Collections.emptyList();
            }
        }
        // Reached only if a CandidateSource constant has no case above.
        return Collections.emptyList();
    }

    /**
     * Which source resolves contract creator candidates: the mapping config, the legacy
     * defaults model, the fallback of all matching creators, or none. Exactly one applies.
     * The interactive (non-strict) caller passes {@code includeLegacy = false}, bypassing the
     * legacy source so stale legacy entries cannot mask an absent mapping.
     */
    static CandidateSource candidateSource(boolean newMappingPresent, boolean hasLegacy, boolean includeLegacy) {
        if (newMappingPresent) return CandidateSource.MAPPING;
        if (!includeLegacy) return CandidateSource.ALL;
        if (hasLegacy) return CandidateSource.LEGACY;
        return CandidateSource.NONE;
    }

    enum CandidateSource { MAPPING, LEGACY, ALL, NONE }

    /**
     * Matches the document's entries for this business unit and art against every group the
     * contract is assigned to. It then loads those creator ids, filtered by currency and target
     * type. In strict mode, any unusable configured id is a configuration error.
     */
    private List<AcoSalesContractCreator> resolveMappedConfigCreators(
            ContractCreatorDefaultsDocument document,
            ContractCreatorMappingArt art,
            AcoSalesContract sourceContract,
            String businessUnitId,
            boolean strict) throws ServiceException {
        final PersistenceManager manager = JDOHelper.getPersistenceManager(sourceContract);
        final Set<String> contractGroupIds = sourceContractGroupIds(sourceContract);
        final Set<String> creatorIds = collectConfiguredCreatorIds(document, art, contractGroupIds, businessUnitId);
        return toCreators(manager, creatorIds, sourceContract.getContractCurrency(), targetCreatorType(art), businessUnitId, art, strict);
    }

    private List<AcoSalesContractCreator> resolveLegacyCreators(
            ContractCreatorDefaultsDocument document,
            ContractCreatorMappingArt art,
            String legacyKey,
            AcoSalesContract sourceContract,
            String businessUnitId) throws ServiceException {
        // A null legacy key, missing legacy section or absent list yields no ids and no source.
        final List<String> ids = legacyCreatorIds(document, legacyKey);
        if (ids.isEmpty()) return Collections.emptyList();
        final PersistenceManager manager = JDOHelper.getPersistenceManager(sourceContract);
        // Duplicate ids collapse in first-seen order. Strict is false here, so legacy entries that
        // cannot be loaded or are out of scope are skipped silently rather than raised.
        return toCreators(manager, new LinkedHashSet<>(ids), sourceContract.getContractCurrency(), targetCreatorType(art), businessUnitId, art, false);
    }

    /**
     * Lists all visible creators in the contract currency, ordered by name. It does not require
     * the default flag. Type filtering happens in memory after the query.
     */
    private List<AcoSalesContractCreator> listFallbackCandidates(
            PersistenceManager manager,
            ContractCreatorMappingArt art,
            AcoSalesContract sourceContract,
            String businessUnitId) throws ServiceException {
        final AcoSalesContractCreatorQuery creatorQuery = (AcoSalesContractCreatorQuery) manager.newQuery(AcoSalesContractCreator.class);
        creatorQuery.forAllDisabled().isFalse();
        creatorQuery.hidden().isFalse();
        creatorQuery.contractCurrency().equalTo(sourceContract.getContractCurrency());
        creatorQuery.orderByName().ascending();
        excludeServiceCreator(manager, creatorQuery);
        if (businessUnitId != null) {
            // Only creators assigned to the contract's business-unit group qualify.
            creatorQuery.thereExistsContractGroup().equalTo(
                    manager.getObjectById(AcoContractGroup.class, businessUnitId));
        }
        final Class<? extends AcoSalesContractCreator> targetType = targetCreatorType(art);
        final List<AcoSalesContractCreator> result = new ArrayList<>();
        for (final ContractCreator contractCreator : Segments.welvobex(manager).contracts()
                .getContractCreator(creatorQuery)) {
            if (!(contractCreator instanceof AcoSalesContractCreator creator)) continue;
            if (targetType.isInstance(creator)) result.add(creator);
        }
        return result;
    }

    /**
     * If the service creator cannot be read from config for any reason, the query stays
     * unrestricted.
     */
    private void excludeServiceCreator(
            PersistenceManager manager,
            AcoSalesContractCreatorQuery creatorQuery) {
        try {
            final Path serviceCreatorId = WelvobexConfig.get(manager).getServiceContractCreator().refGetPath();
            creatorQuery.identity().notAnElementOf(serviceCreatorId);
        } catch (Exception ignore) {
            // missing or broken config: no service creator to exclude
        }
    }

    /**
     * Returns null when the business does not use business units. Otherwise it returns the XRI of
     * the one business-unit group the contract is assigned to, counting only groups flagged as
     * business unit and not disabled for all.
     */
    private String resolveBusinessUnitId(
            Business business,
            AcoSalesContract sourceContract) throws ServiceException {
        if (!BusinessConfig.get(business).hasBusinessUnits()) return null;
        final PersistenceManager manager = JDOHelper.getPersistenceManager(sourceContract);
        final AcoContractGroupQuery businessUnitQuery = (AcoContractGroupQuery) manager.newQuery(AcoContractGroup.class);
        businessUnitQuery.businessUnit().isTrue();
        businessUnitQuery.forAllDisabled().isFalse();
        final ContractGroupAssignmentQuery assignmentQuery = (ContractGroupAssignmentQuery) manager.newQuery(ContractGroupAssignment.class);
        assignmentQuery.thereExistsContractGroup().elementOf(PersistenceHelper.asSubquery(businessUnitQuery));
        final Collection<ContractGroupAssignment> assignments = sourceContract.getGroupAssignment(assignmentQuery);
        if (assignments.isEmpty()) {
            ExpBuilder.inst(ExceptionCode.NO_BUSINESS_UNIT)
                .param("contractNumber", sourceContract.getContractNumber())
                .fire();
        }
        if (assignments.size() > 1) {
            // The group names are joined with ", " for the message.
            ExpBuilder.inst(ExceptionCode.MULTIPLE_BUSINESS_UNITS)
                .param("contractNumber", sourceContract.getContractNumber())
                .param("businessUnits", assignments.stream()
                    .map(assignment -> assignment.getContractGroup().getName())
                    .toList().stream()
                    .reduce((left, right) -> left + ", " + right)
                    .orElse(""))
                .fire();
        }
        // Takes the first assignment; the two checks above cover the empty and multiple cases.
        return assignments.iterator().next().getContractGroup().refGetPath().toXRI();
    }

    /**
     * Repeats the business-unit queries solely for error text. Every failure, including the
     * business-unit errors themselves, becomes "*".
     */
    private String resolveBusinessUnitName(
            Business business,
            AcoSalesContract sourceContract) {
        try {
            final String businessUnitId = resolveBusinessUnitId(business, sourceContract);
            if (businessUnitId == null) return "*";
            final PersistenceManager manager = JDOHelper.getPersistenceManager(sourceContract);
            return manager.getObjectById(AcoContractGroup.class, businessUnitId).getName();
        } catch (Exception ignore) {
            return "*";
        }
    }

    // ─── Fire helpers ───────────────────────────────────────────────────────

    private static void fireNoDefaultCreatorFound(
            ContractCreatorMappingArt art,
            AcoSalesContract sourceContract,
            String businessUnitName) throws ServiceException {
        // Converts the short currency code of the contract to the Currency constant's name for the
        // message.
        final String currencyName = Currency.fromCode(sourceContract.getContractCurrency()).name();
        ExpBuilder.inst(ExceptionCode.NO_DEFAULTCREATOR_FOUND)
            .param("type", art.name())
            .param("businessUnit", businessUnitName)
            .param("currency", currencyName)
            .fire();
    }

    private static void fireMappingAmbiguous(
            ContractCreatorMappingArt art,
            AcoSalesContract sourceContract,
            List<AcoSalesContractCreator> candidates) throws ServiceException {
        // The candidate XRIs are joined with "," and no space.
        ExpBuilder.inst(ExceptionCode.CONTRACT_CREATOR_MAPPING_AMBIGUOUS)
            .param("type", art.name())
            .param("contractNumber", sourceContract.getContractNumber())
            .param("creatorIds", candidates.stream()
                .map(creator -> creator.refGetPath().toXRI())
                .toList().stream()
                .reduce((left, right) -> left + "," + right)
                .orElse(""))
            .fire();
    }

    /**
     * Walks the ids in their given order. Each id must load, have readable groups and pass
     * isSelectableCreator, or strict mode raises INVALID_CONFIGURATION. A currency mismatch is
     * never an error, even when strict. For example, a configured EUR creator for a CHF contract
     * simply drops out, which can leave the result empty.
     */
    private static List<AcoSalesContractCreator> toCreators(
            PersistenceManager manager,
            Set<String> creatorIds,
            short currency,
            Class<? extends AcoSalesContractCreator> targetType,
            String businessUnitId,
            ContractCreatorMappingArt art,
            boolean strict
    ) throws ServiceException {
        final List<AcoSalesContractCreator> result = new ArrayList<>();
        // Looked up once per call. Null means no creator is treated as the service creator.
        final String serviceCreatorId = serviceCreatorId(manager);
        for (final String creatorId : creatorIds) {
            final AcoSalesContractCreator creator;
            try {
                creator = manager.getObjectById(AcoSalesContractCreator.class, new Path(creatorId));
            } catch (Exception ignore) {
                if (strict) fireInvalidConfiguredCreator(art, "creator cannot be loaded");
                continue;
            }
            final Set<String> groupIds;
            try {
                groupIds = creatorContractGroupIds(creator);
            } catch (Exception ignore) {
                if (strict) fireInvalidConfiguredCreator(art, "creator scope cannot be read");
                continue;
            }
            if (!isSelectableCreator(
                    targetType.isInstance(creator),
                    Boolean.TRUE.equals(creator.isDisabled()),
                    Boolean.TRUE.equals(creator.isHidden()),
                    Objects.equals(serviceCreatorId, creator.refGetPath().toXRI()),
                    groupIds,
                    businessUnitId)) {
                if (strict) fireInvalidConfiguredCreator(art, "creator is disabled, hidden, service-owned, or out of scope");
                continue;
            }
            if (creator.getContractCurrency() == currency) {
                result.add(creator);
            }
        }
        return result;
    }

    private static String serviceCreatorId(PersistenceManager manager) {
        try {
            return WelvobexConfig.get(manager).getServiceContractCreator().refGetPath().toXRI();
        } catch (Exception ignore) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<String> creatorContractGroupIds(AcoSalesContractCreator creator) {
        final Set<String> ids = new LinkedHashSet<>();
        // The double cast through List<?> reads the creator's groups as AcoContractGroup, which is
        // why the unchecked warning is suppressed.
        for (final AcoContractGroup group : (List<AcoContractGroup>) (List<?>) creator.getContractGroup()) {
            ids.add(group.refGetPath().toXRI());
        }
        return ids;
    }

    /**
     * All five conditions must hold. A null businessUnitId skips the scope check. Otherwise the
     * unit must be among the creator's groups: for example, unit "X" with groups {"Y"} is not
     * selectable.
     */
    static boolean isSelectableCreator(
            boolean targetTypeMatches,
            boolean disabled,
            boolean hidden,
            boolean serviceCreator,
            Set<String> contractGroupIds,
            String businessUnitId
    ) {
        return targetTypeMatches
                && !disabled
                && !hidden
                && !serviceCreator
                && (businessUnitId == null || contractGroupIds.contains(businessUnitId));
    }

    /**
     * Only a list of exactly one yields a value; both empty and multiple yield empty.
     */
    static <T> Optional<T> selectUnique(List<T> values) {
        if (values.size() == 1) return Optional.of(values.get(0));
        return Optional.empty();
    }

    private static void fireInvalidConfiguredCreator(
            ContractCreatorMappingArt art,
            String reason) throws ServiceException {
        ExpBuilder.inst(ExceptionCode.INVALID_CONFIGURATION)
            .text("Contract creator defaults contain an unavailable or out-of-scope creator")
            .param("type", art.name())
            .param("reason", reason)
            .fire();
    }

    /**
     * Collects every group the contract is assigned to, not only business units, because mapping
     * entries are keyed by any contract group.
     */
    private static Set<String> sourceContractGroupIds(AcoSalesContract contract) {
        final Set<String> ids = new LinkedHashSet<>();
        for (final ContractGroupAssignment assignment : contract.getGroupAssignment()) {
            ids.add(assignment.getContractGroup().refGetPath().toXRI());
        }
        return ids;
    }

    /**
     * Returns the creator ids from every mapping that sits under an entry whose id equals
     * businessUnitId, has this art, and names a group the contract belongs to. Objects.equals lets
     * a null unit id select entries without one. For example, g1→[c1,c2] and g2→[c2,c3] give
     * {c1,c2,c3}. Only the keys' first-seen order reaches the result; the owner values do not.
     */
    static Set<String> collectConfiguredCreatorIds(
            ContractCreatorDefaultsDocument document,
            ContractCreatorMappingArt art,
            Set<String> contractGroupIds,
            String businessUnitId) {
        if (document == null || document.config() == null) return Collections.emptySet();
        final Map<String, String> candidateOwners = new LinkedHashMap<>();
        for (final ContractCreatorDefaultsDocument.BusinessUnit businessUnit : document.config().byBusinessUnit()) {
            if (!Objects.equals(businessUnit.businessUnitId(), businessUnitId)) continue;
            for (final ContractCreatorDefaultsDocument.Mapping mapping : businessUnit.mappings()) {
                if (mapping.art() != art || !contractGroupIds.contains(mapping.contractGroupId())) continue;
                for (final String creatorId : mapping.creatorIds()) {
                    final String owner = candidateOwners.putIfAbsent(creatorId, mapping.contractGroupId());
                    if (owner != null && !owner.equals(mapping.contractGroupId())) {
                        // A creator mapped from several groups keeps its first owning group.
                        candidateOwners.put(creatorId, owner);
                    }
                }
            }
        }
        return new LinkedHashSet<>(candidateOwners.keySet());
    }

    static List<String> legacyCreatorIds(
            ContractCreatorDefaultsDocument document,
            String legacyKey) {
        if (document == null || document.legacy() == null || legacyKey == null) return Collections.emptyList();
        final List<String> ids = document.legacy().get(legacyKey);
        return ids == null ? Collections.emptyList() : ids;
    }

    /**
     * Quote conversions have no legacy list, hence null.
     */
    static String legacyKeyForArt(ContractCreatorMappingArt art) {
        return switch (art) {
            case INVOICE_FROM_SALES_ORDER -> DefaultContractCreator.INVOICES_IN_ORDER_PROCESS.name();
            case SCHEDULED_ORDER_FROM_SALES_ORDER -> DefaultContractCreator.RECURRING_DISPO.name();
            case SALES_ORDER_FROM_QUOTE -> null;
        };
    }

    /**
     * Each mapping art fixes the creator subclass that may serve it, used in both the queries and
     * the loaded-id checks.
     */
    public static Class<? extends AcoSalesContractCreator> targetCreatorType(ContractCreatorMappingArt art) {
        return switch (art) {
            case INVOICE_FROM_SALES_ORDER -> InvoiceCreator.class;
            case SCHEDULED_ORDER_FROM_SALES_ORDER -> ScheduledOrderCreator.class;
            case SALES_ORDER_FROM_QUOTE -> SalesOrderCreator.class;
        };
    }
}
